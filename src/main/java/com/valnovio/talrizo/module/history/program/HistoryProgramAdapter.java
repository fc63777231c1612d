/*
 * Binds a user's training-history records to list rows, each showing the entry's date, the program
 * or video photo and title, duration and calories. Records arrive through setData or
 * appendHistory. Both recompute which positions start a new day and ask VideoManager and
 * ProgramManager to fetch any video or program not yet cached, so rows first bound without those
 * details are redrawn once the loads succeed. Binding reads videos and programs from those
 * managers at bind time instead of storing them. A tap opens the program detail when the record
 * has a program id, otherwise the video detail.
 */
package com.valnovio.talrizo.module.history.program;

import androidx.recyclerview.widget.RecyclerView;
import com.talrizo.core.network.action.ActionTask;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FeedNavigator;
import com.valnovio.talrizo.util.ActivityHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryProgramAdapter extends ViewHolderAdapter {

   /**
    * Row views, looked up per holder from the history_program_item layout.
    */
   static class XViewHolder extends ViewHolder {

      TextView dayTime = (TextView)findView(R.id.dayTime);
      LazyLoadingImageView photo = (LazyLoadingImageView) findView(R.id.photo);
      TextView title = (TextView) findView(R.id.itemTitle);
      TextView duration = (TextView) findView(R.id.duration);
      TextView kcal = (TextView) findView(R.id.kcal);

      public XViewHolder(ViewGroup parent, int layoutResId) {
         super(parent, layoutResId);
      }
   }

   /**
    * Records in display order; appended pages go to the end, and positions index this list for
    * counting, binding and header lookup.
    */
   List<UserTrainingHistoryBean> historyList = new ArrayList<>();
   /**
    * Page number passed with the last setData or appendHistory call, returned unchanged by
    * getPage.
    */
   int page;

   /**
    * Collects the ids whose beans are not yet in the managers' caches and requests them in at most
    * two batches, one for videos and one for programs. An id of 0 means the record has no such
    * item, so it is skipped. The lists can hold the same id more than once when several records
    * share it.
    */
   private void loadMissingData() {
      List<Integer> videoIds = new ArrayList<>();
      List<Integer> programIds = new ArrayList<>();
      for (UserTrainingHistoryBean historyBean : this.historyList) {
         if (historyBean.getVideoId() != 0) {
            VideoBean videoBean = VideoManager.getInstance().getVideo(historyBean.getVideoId());
            if (videoBean == null) {
               videoIds.add(historyBean.getVideoId());
            }
         }
         if (historyBean.getProgramId() != 0) {
            ProgramBean programBean = ProgramManager.getInstance().getProgram(historyBean.getProgramId());
            if (programBean == null) {
               programIds.add(historyBean.getProgramId());
            }
         }
      }


      // The two requests run independently and each successful one triggers a full redraw, so a
      // row may be rebound twice. A failed response leaves rows without those details until the
      // next load.
      if (videoIds.size() > 0) {
         VideoManager.getInstance().loadVideos(App.currentApp().getApplicationContext(), videoIds, new ActionTask.ResultCallback<VideosResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, VideosResponseBean responseBean) {
               if (ResponseBean.isSuccess(responseBean)) {
                  refresh();
               }

            }
         });
      }

      if (programIds.size() > 0) {
         ProgramManager.getInstance().loadPrograms(App.currentApp().getApplicationContext(), programIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramResponseBean programResponseBean) {
               if (ResponseBean.isSuccess(programResponseBean)) {
                  refresh();
               }
            }
         });
      }
   }

   /**
    * Goes through MainThreadUtil so the redraw happens on the UI thread, whatever thread the load
    * callback arrives on.
    */
   private void refresh() {
      MainThreadUtil.post(new Runnable() {
         @Override
         public void run() {
            notifyDataSetChanged();
         }
      });
   }

   @Override
   public int getCount() {
      return historyList.size();
   }

   public XViewHolder createHolder(ViewGroup parent, int viewType) {
      XViewHolder holder = new XViewHolder(parent, R.layout.history_program_item);
      return holder;
   }

   @Override
   public Object getItem(int position) {
      return getHistory(position);
   }

   /**
    * Positions whose record starts a new day, rebuilt from historyList by updateSectionHeaders.
    */
   Set<Integer> sectionStarts = new HashSet<Integer>();
   /**
    * Headers stay hidden unless setShowSection(true) is called; changing it does not redraw by
    * itself.
    */
   boolean showSection = false;

   // Marks the first item of each day so its date header is shown
   private void updateSectionHeaders() {
      sectionStarts.clear();
      String lastSectionKey = null;
      // Example: day keys [A, A, B] give starts {0, 2}. A null or blank previous key counts as a
      // change, so a run of records with blank keys puts a header on each one.
      for (int i=0; i<this.historyList.size(); i++) {
         String key = this.historyList.get(i).getDayKey();
         if (lastSectionKey==null || lastSectionKey.trim().length()==0 || !lastSectionKey.equals(key)) {
            sectionStarts.add(i);
            lastSectionKey = key;
         }
      }
   }

   public void bindHolder(final XViewHolder holder, int position) {
      final UserTrainingHistoryBean history = getHistory(position);

      // The two-digit month/day text is set on every row, but only section-start rows make it
      // visible, which also hides it again on recycled holders.
      holder.dayTime.setText(DateFormat.format("MM月dd日", history.getCreateTime()));
      holder.dayTime.setVisibility(showSection && sectionStarts.contains(position) ? View.VISIBLE : View.GONE);

      final VideoBean videoBean = VideoManager.getInstance().getVideo(history.getVideoId());
      ProgramBean programBean = ProgramManager.getInstance().getProgram(history.getProgramId());

      // The program photo is preferred. The video photo is used only when there is no cached
      // program or its photo is null or empty, and photo stays null when neither is cached.
      String photo = programBean == null ? null : programBean.getPhoto();
      if (photo==null || photo.length()==0) {
         if (videoBean!=null) {
            photo = videoBean.getPhoto();
         }
      }

      holder.photo.setImageMedium(photo);

      // The title joins the program title, two spaces, then the video title; an uncached item
      // simply leaves its part out.
      String title = "";
      if (programBean != null) {
         title += programBean.getTitle()+"  ";
      }
      if (videoBean != null) {
         title += videoBean.getTitle();
      }
      holder.title.setText(title);

      // costTime is treated as seconds and scaled to milliseconds for formatting, e.g. 90 becomes
      // 90000.
      holder.duration.setText(FormatUtil.formatDuration(history.getCostTime().intValue()*1000));
      holder.kcal.setText(history.getKcal()+"大卡");

      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The program is looked up again at click time, so a program loaded after binding
            // still opens. If the record has a program id that is still not cached, the tap does
            // nothing. videoBean is the one captured at bind time.
            if (history.getProgramId() != 0) {
               ProgramBean program = ProgramManager.getInstance().getProgram(history.getProgramId());
               if (program != null) {
                  FeedNavigator.startProgramDetail(ActivityHelper.getActivity(v.getContext()), program.getId(),
                        history.getProgramDailyId(), null);
               }
            } else if (videoBean != null) {
               FeedNavigator.startVideoDetail(ActivityHelper.getActivity(v.getContext()), videoBean, null, 0);
            }
         }
      });


   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindHolder((XViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
   }

   /**
    * Replaces the list: clearing first makes appendHistory's header scan and missing-data load run
    * over the new records only.
    */
   public void setData(List<UserTrainingHistoryBean> history, int page) {
      this.historyList.clear();
      appendHistory(history, page);

      updateSectionHeaders();

      loadMissingData();
   }

   public void setShowSection(boolean showSection) {
      this.showSection = showSection;
   }

   public int getPage() {
      return page;
   }

   public UserTrainingHistoryBean getHistory(int position) {
      return this.historyList.get(position);
   }

   /**
    * A null list only updates the page. Headers and missing-data loads are recomputed over the
    * whole list, not just the new records, and no redraw is posted here.
    */
   public void appendHistory(List<UserTrainingHistoryBean> history, int page) {
      if (history != null) {
         this.historyList.addAll(history);
      }
      this.page = page;

      updateSectionHeaders();

      loadMissingData();
   }

}
