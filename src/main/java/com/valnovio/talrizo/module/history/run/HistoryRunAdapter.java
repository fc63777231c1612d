/*
 * Binds a user's run history to list rows showing mode, date, duration, pace, distance and
 * calories, with optional per-day or per-month header blocks. Records come in through setData or
 * appendHistory. These recompute the header positions for the current DisplayMode and ask
 * TrainManager for monthly totals missing from its history cache, and a successful load redraws
 * the list so Month headers can show those totals. Tapping a row opens either the run detail by id
 * or a locally stored run record. A long press on a local record offers to delete it and updates
 * the list in place.
 */
package com.valnovio.talrizo.module.history.run;

import android.app.AlertDialog;
import com.talrizo.core.network.action.ActionTask;
import android.content.DialogInterface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.RouteBean;
import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserMonthlyTrainingStatsResponseBean;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryRunAdapter extends ViewHolderAdapter {

   /**
    * Each row carries its own header block (sectionContainer) that is shown or hidden per
    * position, and the header text views are looked up inside that container.
    */
   static class XViewHolder extends ViewHolder {

      View sectionContainer = findViewById(R.id.sectionContainer);
      TextView sectionDayTime = (TextView) sectionContainer.findViewById(R.id.dayTime);
      TextView sectionTotalCount = (TextView)sectionContainer.findViewById(R.id.itemTotalCount);
      TextView sectionTotalKcal = (TextView)sectionContainer.findViewById(R.id.itemTotalKcal);
      TextView sectionTotalDistance = (TextView)sectionContainer.findViewById(R.id.itemTotalDistance);

      LazyLoadingImageView photo = (LazyLoadingImageView) findViewById(R.id.photo);
      TextView title = (TextView) findViewById(R.id.itemTitle);
      TextView subTitle = (TextView) findViewById(R.id.itemSubTitle);
      TextView time = (TextView) findViewById(R.id.time);
      TextView speed = (TextView) findViewById(R.id.speed);
      TextView distance = (TextView) findViewById(R.id.distance);
      TextView kcal = (TextView) findViewById(R.id.kcal);

      public XViewHolder(ViewGroup parent, int layoutResId) {
         super(parent, layoutResId);
      }
   }

   /**
    * Chooses the grouping key for headers: Day groups by getDayKey, while Month groups by
    * getMonthKey and also shows that month's totals.
    */
   public static enum DisplayMode {
      Day,
      Month,
   }

   /**
    * Set through setItemClickListener; header positions use the mode in force when records are set
    * or appended.
    */
   DisplayMode mode = DisplayMode.Day;

   /**
    * When true, rows show the full year-month-day date instead of the weekday form.
    */
   boolean showFullDate = false;

   List<UserTrainingHistoryBean> historyList = new ArrayList<UserTrainingHistoryBean>();
   int page;

   /**
    * Gathers the month keys of loaded records whose totals are absent from TrainManager's history
    * cache and requests them in one call; the Set drops duplicates, since many records share a
    * month. Any exception while scanning or requesting is caught and ignored, which leaves header
    * totals blank.
    */
   private void loadMissingMonthlyStats() {
      try {
         Set<String> monthKeys = new HashSet<String>();
         for (UserTrainingHistoryBean historyBean : this.historyList) {
            final UserMonthlyTrainingStatBean monthRunStat = TrainManager.getInstance().getHistoryCache().getAllMonthlyStats().get(historyBean.getMonthKey());
            if (monthRunStat==null) {
               monthKeys.add(historyBean.getMonthKey());
            }
         }
         if (monthKeys.size()>0) {
            TrainManager.getInstance().queryLoadMonthlyTrainingStatByKeys(App.currentApp().getApplicationContext(), monthKeys, new ActionTask.ResultCallback<UserMonthlyTrainingStatsResponseBean>() {
               @Override
               public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserMonthlyTrainingStatsResponseBean statsResponseBean) {
                  if (ResponseBean.isSuccess(statsResponseBean)) {
                     refresh();
                  }
               }
            });
         }
      } catch (Exception e) {}

   }

   /**
    * Positions that start a new day or month group, depending on mode.
    */
   Set<Integer> sectionStarts = new HashSet<Integer>();
   /**
    * Unless this is true, the header block is hidden on every row; it also switches Day-mode
    * titles to weekday only.
    */
   boolean showSectionHeader = false;

   // Marks the first item of each day or month (depending on the mode) so its header is shown
   private void updateSectionHeaders() {
      sectionStarts.clear();
      String lastSectionKey = null;
      for (int i=0; i<this.historyList.size(); i++) {
         String key = null;
         // If mode is null, neither branch runs and no header is marked. Example in Month mode:
         // month keys [M1, M1, M2, M2] give starts {0, 2}; a null or blank previous key counts as
         // a change.
         if (mode==DisplayMode.Day) {
            key = this.historyList.get(i).getDayKey();
            if (lastSectionKey==null || lastSectionKey.trim().length()==0 || !lastSectionKey.equals(key)) {
               sectionStarts.add(i);
               lastSectionKey = key;
            }
         } else if (mode==DisplayMode.Month) {
            key = this.historyList.get(i).getMonthKey();
            if (lastSectionKey==null || lastSectionKey.trim().length()==0 || !lastSectionKey.equals(key)) {
               sectionStarts.add(i);
               lastSectionKey = key;
            }
         }
      }
   }

   /**
    * Runs notifyDataSetChanged on the UI thread whichever thread the stats callback arrives on.
    */
   private void refresh() {
      MainThreadUtil.runOnUiThread(new Runnable() {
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
      XViewHolder holder = new XViewHolder(parent, R.layout.history_run_item);

      return holder;
   }

   @Override
   public Object getItem(int position) {
      return getHistory(position);
   }

   public void bindHolder(final XViewHolder holder, int position) {
      final UserTrainingHistoryBean history = getHistory(position);

      // Each branch sets or clears every header view, because recycled holders keep the text and
      // visibility of rows they showed before.
      boolean show = showSectionHeader && sectionStarts.contains(position);
      if (show) {
         holder.sectionContainer.setVisibility(View.VISIBLE);
         holder.sectionDayTime.setText(DateFormat.format(mode==DisplayMode.Month ? "yyyy年M月" : "M月d日", history.getCreateTime()));


         // Totals exist only in Month mode and only once that month's stats are cached; otherwise
         // the three fields are cleared.
         UserMonthlyTrainingStatBean monthRunStat = mode!=DisplayMode.Month ? null: TrainManager.getInstance().getHistoryCache().getAllMonthlyStats().get(history.getMonthKey());

         if (monthRunStat != null) {
            holder.sectionTotalCount.setText(monthRunStat.getRunTotalCounts() + "次跑步");
            holder.sectionTotalKcal.setText(monthRunStat.getRunTotalKcal() + "大卡");
            // The distance total is divided by 1000 and shown with one decimal, e.g. 12345 becomes
            // 12.3.
            holder.sectionTotalDistance.setText(String.format("%.1f", monthRunStat.getRunTotalDistance() / 1000.0f) + "公里");

         } else {
            holder.sectionTotalCount.setText(null);
            holder.sectionTotalKcal.setText(null);
            holder.sectionTotalDistance.setText(null);
         }

      } else {
         holder.sectionContainer.setVisibility(View.GONE);
      }

      if (this.showFullDate) {
         holder.title.setText(DateFormat.format("yyyy年M月d日", history.getCreateTime()).toString());
      } else {
         String fmt = "M月d日 E";
         // With Day headers visible the header already shows the date, so the title shows only the
         // weekday. In Month mode or without headers it shows month, day and weekday.
         holder.title.setText(FormatUtil.formatDate(showSectionHeader && mode != DisplayMode.Month ? "E" : fmt, history.getCreateTime()));
      }

      holder.subTitle.setText(RouteBean.getModelDesc(history.getRunMode()));
      // costTime is seconds here too, scaled to milliseconds for formatting.
      holder.time.setText(FormatUtil.formatDuration(history.getCostTime()*1000));

      // A recorded speed is scaled by 1000, and a zero or negative value counts as missing.
      long speed=history.getSpeed()>0?history.getSpeed()*1000:0;
      // Without a recorded speed, derive the pace from cost time and distance
      if(speed==0){
         if(history.getDistance()>0){
            // Example: costTime 1800 and distance 5000 give 1800*1000*1000/5000 = 360000
            // milliseconds per 1000 distance units. A distance of 0 skips this and leaves speed 0.
            speed=history.getCostTime()*1000L*1000L/history.getDistance();
         }
      }
      holder.speed.setText(FormatUtil.formatSpeed(speed));

      holder.distance.setText(FormatUtil.formatDistance(history.getDistance()));
      holder.kcal.setText(history.getKcal() + "大卡");

      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Records without a local data file open the run detail by id; those with one open the
            // local record from its file.
            if(TextUtils.isEmpty(history.getLocalDataFile())) {
               FlowUtil.startRunDetail(AppUtil.getIContext(v.getContext()), history.getId(), (String)null);
            }
            else {
               FlowUtil.startRunLocalRecord(AppUtil.getIContext(v.getContext()), history.getLocalDataFile());
            }
         }
      });

      // Only local records can be deleted. The else branch clears the listener so that a holder
      // recycled from a local row does not keep offering deletion.
      if(!TextUtils.isEmpty(history.getLocalDataFile())) {
         holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               String modelDesc = RouteBean.getModelDesc(history.getRunMode());
               String distance = FormatUtil.formatDistance(history.getDistance());
               AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
               builder.setMessage("是否确定删除"+distance+modelDesc+"?");
               DialogInterface.OnClickListener onClickListener= new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // Deletes the run data and its history entry by file path, then drops the
                     // record from this list. Header positions are recomputed before the redraw,
                     // so a removed group start passes its header to the next record of the same
                     // group.
                     String file=history.getLocalDataFile();
                     LocationBusinessManager.getInstance().deleteLocalRunData(file);
                     LocationBusinessManager.getInstance().deleteLocalRunHistory(file);
                     historyList.remove(history);
                     updateSectionHeaders();
                     notifyDataSetChanged();
                  }
               };
               builder.setPositiveButton("确定",onClickListener);
               // The negative button does nothing beyond letting the dialog close.
               builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
               });
               AlertDialog alert=builder.create();
               alert.show();
               // Returning true consumes the long press, so no click follows it.
               return true;
            }
         });
      } else {
         holder.itemView.setOnLongClickListener(null);
      }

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
    * Stores the display mode only; header positions are not recomputed until records are set or
    * appended.
    */
   public void setItemClickListener(DisplayMode mode) {
      this.mode = mode;
   }

   /**
    * Clears the list, then appendHistory adds the records, recomputes headers and requests missing
    * monthly stats.
    */
   public void setData(List<UserTrainingHistoryBean> history, int page) {
      this.historyList.clear();
      appendHistory(history, page);

      updateSectionHeaders();
   }

   public void setShowFullDate(boolean showFullDate) {
      this.showFullDate = showFullDate;
   }

   public int getPage() {
      return page;
   }

   public UserTrainingHistoryBean getHistory(int position) {
      return this.historyList.get(position);
   }

   /**
    * A null list only updates the page, and no redraw is posted here.
    */
   public void appendHistory(List<UserTrainingHistoryBean> history, int page) {
      if (history != null) {
         this.historyList.addAll(history);
      }
      this.page = page;

      updateSectionHeaders();

      loadMissingMonthlyStats();
   }

   /**
    * Takes effect on the next bind, not immediately.
    */
   public void setShowSectionHeader(boolean showSectionHeader) {
      this.showSectionHeader = showSectionHeader;
   }

}
