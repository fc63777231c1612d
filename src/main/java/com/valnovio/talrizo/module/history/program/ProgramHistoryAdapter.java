/*
 * Shows a user's training history as a list of rows, each with a program and/or video title and
 * photo, a duration and a calorie count. Setting or appending rows recomputes which positions
 * begin a new day, then asks VideoManager and ProgramManager for any video or program not yet in
 * their caches. A successful reply rebinds the whole list on the UI thread. Binding reads titles
 * and photos only from those caches, so a row whose program and video are both uncached gets an
 * empty title until the queries return. The date header appears only at day starts, and only when
 * setShowDateAsSection is on.
 */
package com.valnovio.talrizo.module.history.program;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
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
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProgramHistoryAdapter extends ItemAdapter<ProgramHistoryAdapter.ProgramHistoryViewHolder> {
    static class ProgramHistoryViewHolder extends BaseViewHolder {
        TextView dayTimeView;
        LazyLoadingImageView photoView;
        TextView titleView;
        TextView durationView;
        TextView kcalView;


        public ProgramHistoryViewHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);


            dayTimeView = (TextView)findViewById(R.id.dayTime);
            photoView= (LazyLoadingImageView)findViewById(R.id.photo);
            titleView = (TextView)findViewById(R.id.itemTitle);
            durationView=(TextView)findViewById(R.id.duration);
            kcalView=(TextView)findViewById(R.id.kcal);

        }
    }
    List<UserTrainingHistoryBean> histories = new ArrayList<>();
    /**
     * Holds the total exactly as the caller passed it, so it can differ from getRowCount, which
     * counts only the rows held here.
     */
    int totalCount;
    boolean showDateAsSection = false;

    /**
     * A null list leaves the rows unchanged, but the total is still replaced and the section and
     * cache steps still run over the existing rows.
     */
    public void addHistories(List<UserTrainingHistoryBean> list, int total) {
        if (list!=null) histories.addAll(list);
        totalCount = total;

        computeSectionStarts();
        loadMissingData();
    }



    /**
     * Holds the positions whose row begins a new day; it is rebuilt from scratch on each change to
     * the rows.
     */
    Set<Integer> sectionStarts = new HashSet<>();

    /**
     * Collects the ids of every row's video and program that the managers have not cached; an id
     * of 0 means the row has none and is skipped. The lists are not de-duplicated, so an id shared
     * by several rows is requested once per row.
     */
    private void loadMissingData() {
        List<Integer> videoIds = new ArrayList<>();
        List<Integer> programIds = new ArrayList<>();
        for(UserTrainingHistoryBean b : histories) {
            if (b.getVideoId() != 0 && VideoManager.getInstance().getCachedVideo(b.getVideoId()) == null){
                videoIds.add(b.getVideoId());
            }
            if (b.getProgramId() != 0 && ProgramManager.getInstance().getCachedProgram(b.getProgramId()) == null) {
                programIds.add(b.getProgramId());
            }
        }
        if (videoIds.size()> 0) {
            VideoManager.getInstance().queryVideos(AppManager.getInstance().getAppContext(), videoIds, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean))  {
                        // The refresh is posted to the UI thread, so it runs there whatever thread
                        // delivers this callback; a failed reply triggers no refresh.
                        notifyDataSetChangedOnUi();
                    }
                }
            });
        }
        if (programIds.size() > 0) {
            ProgramManager.getInstance().queryPrograms(AppManager.getInstance().getAppContext(), programIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean))  {
                        notifyDataSetChangedOnUi();
                    }
                }
            });
        }
    }

    private void notifyDataSetChangedOnUi() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Walks the rows in order and marks a position whenever its day key differs from the previous
     * marked key. For day keys A, A, B, B, C the starts are 0, 2 and 4.
     */
    private void computeSectionStarts() {
        sectionStarts.clear();

        String lastDayKey = null;
        for (int i = 0; i < histories.size(); i++) {
            UserTrainingHistoryBean b = histories.get(i);
            String d = b.getDayKey();

            // A null or blank previous key always starts a new section, so rows with empty day
            // keys each get their own header. For keys "", "", "x" all three positions are starts.
            if (lastDayKey == null || lastDayKey.trim().length() == 0 || !lastDayKey.equals(d) ) {
                sectionStarts.add(i);
                lastDayKey = d;
            }
        }

    }

    @Override
    public int getRowCount() {
        return histories.size();
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Clears the rows before appending, so the new list replaces the old one instead of adding to
     * it.
     */
    public void setHistories(List<UserTrainingHistoryBean> list, int total) {
        histories.clear();
        addHistories(list, total);

        computeSectionStarts();
        loadMissingData();
    }

    public void setShowDateAsSection(boolean show) {
        this.showDateAsSection = show;
    }

    @Override
    public UserTrainingHistoryBean getItem(int position) {
        return histories.get(position);
    }

    @Override
    public void onBindViewHolder(ProgramHistoryViewHolder vh, int position) {
        UserTrainingHistoryBean bean = getItem(position);

        vh.dayTimeView.setText(DateFormat.format("MM月dd日", bean.getCreateTime()));
        // The date text is set on every row so recycled views never keep another row's date, but
        // it is only visible at a day start.
        vh.dayTimeView.setVisibility(showDateAsSection && sectionStarts.contains(position) ? View.VISIBLE : View.GONE);

        VideoBean video = VideoManager.getInstance().getCachedVideo(bean.getVideoId());

        ProgramBean program = ProgramManager.getInstance().getCachedProgram(bean.getProgramId());
        // Prefers the program's photo and falls back to the video's photo only when the program
        // has none or is uncached.
        String imageId = program == null ? null : program.getPhoto();
        if ((imageId == null || imageId.length()==0) && video != null) {
            imageId = video.getPhoto();
        }
        vh.photoView.setImageMedium(imageId);
        String t = "";
        // Gives "program title" followed by two spaces and then the video title, or just one of
        // them when the other is uncached.
        if (program != null) t = t + (program.getTitle() + "  ");
        if (video != null) t = t + (video.getTitle());

        vh.titleView.setText(t);
        // The cost time is in seconds and is multiplied by 1000 for the formatter, so 90 becomes
        // 90000 milliseconds.
        vh.durationView.setText( TimeUtils.timeDuration2(bean.getCostTime().intValue() * 1000));
        vh.kcalView.setText(bean.getKcal() + "大卡");

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row with a program opens the program detail and never falls back to the video.
                // The program is looked up again at click time, while the video is the one cached
                // when the row was bound.
                if (bean.getProgramId() != 0) {
                    ProgramBean program = ProgramManager.getInstance().getCachedProgram(bean.getProgramId());
                    if (program != null) {
                        FlowUtil.startProgramDetail(AppUtil.getIContext(view.getContext()), program.getId(), bean.getProgramDailyId(), null);
                    }
                }
                else if (video != null) {
                    FlowUtil.startPlayVideo(AppUtil.getIContext(view.getContext()), video, null, 0 );
                }
            }
        });
    }

    @Override
    public ProgramHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramHistoryViewHolder(parent, R.layout.history_program_item);
    }
}
