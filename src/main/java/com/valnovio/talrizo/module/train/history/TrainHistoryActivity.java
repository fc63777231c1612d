/*
 * Lists videos the user has trained with, showing for each one the number of sessions and how long
 * ago it was last practised. reloadUi copies the cached stats from ProgramManager into the
 * adapter, which keeps only stats whose video is already cached. checkVideos then queries the
 * missing videos and redraws the list on success, so those rows can appear. refresh asks
 * ProgramManager to recover the stats on pull-to-refresh or at start when rows exist, then reloads
 * and toggles the empty-state text. Tapping a row logs an event and opens video playback.
 */
package com.valnovio.talrizo.module.train.history;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserVideoHistoryStatBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserVideoHistoryStatResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.DownloadProgressBarRound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainHistoryActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    HistoryAdapter adapter = new HistoryAdapter();

    private void checkVideos(List<UserVideoHistoryStatBean> statList) {
        if (statList == null) {
            return;
        }

        List<Integer> ids = new ArrayList<Integer>();
        for (UserVideoHistoryStatBean stat : statList) {
            // Stats whose video is already cached need no query.
            if (VideoManager.getInstance().getCachedVideo(stat.getVideoId()) == null) {
                ids.add(stat.getVideoId());
            }
        }
        VideoManager.getInstance().queryVideos(getContext(), ids, new ActionTask.ResultCallback<VideosResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, VideosResponseBean videosResponseBean) {
                if (ResponseBean.isSuccess(videosResponseBean)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    private void refresh(final RecyclerView listView) {
        ProgramManager.getInstance().recoverUserVideoStats(getContext(), new ActionTask.ResultCallback<UserVideoHistoryStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final UserVideoHistoryStatResponseBean resp) {
                // Loading is turned off whatever the outcome; the list and the empty-state text
                // are updated only on success.
                listView.setLoading(false);
                if (ResponseBean.isSuccess(resp)) {
                    reloadUiNow();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Emptiness is judged from the returned stats, not from the adapter
                            // rows, so stats whose videos are uncached still count as results.
                            setNoResultVisibility(resp.getStats() == null || resp.getStats().size() == 0);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.train_history);

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(listView);
            }
        });

        listView.setAdapter(adapter);

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object value, View view) {
                // getItem returns VideoBean, so normally every row passes this check.
                if (value instanceof VideoBean) {
                    EventLogger.logEvent("3_22");
                    FlowUtil.startPlayVideo(getHostInterface(), (VideoBean) value, null, 0);
                }
            }
        });

        setNoResultText("最近训练过的视频显示在这里");

        reloadUiNow();
        // getRowCount counts only stats whose video is cached, so it can be zero even when stats
        // exist.
        if (adapter.getRowCount() == 0) {
            listView.setLoading(true);
        } else {
            refresh(listView);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // setItems only stores the list; the rows shown are derived from it in onDataPrepared.
        adapter.setItems(ProgramManager.getInstance().getAllVideoStat());
        adapter.notifyDataSetChanged();

        checkVideos(adapter.stats);
    }

    static class HistoryViewHolder extends BaseViewHolder {
        public HistoryViewHolder(ViewGroup parent) {
            super(parent, R.layout.train_history_item);
        }
    }

    class HistoryAdapter extends ItemAdapter<HistoryViewHolder> {
        private List<UserVideoHistoryStatBean> stats;
        private List<VideoBean> videos = new ArrayList<VideoBean>();
        /**
         * Maps a video id to its stat, so binding can find the count and the update time for a
         * row.
         */
        private Map<Integer, UserVideoHistoryStatBean> statsByVideoId = new HashMap<Integer, UserVideoHistoryStatBean>();

        @Override
        public int getRowCount() {
            return videos == null ? 0 : videos.size();
        }

        // Only stats whose video is already cached are shown
        @Override
        protected void onDataPrepared() {
            // Rows are rebuilt in the same order as the stats list.
            videos.clear();
            if (stats != null) {
                for (UserVideoHistoryStatBean stat : stats) {
                    VideoBean video = VideoManager.getInstance().getCachedVideo(stat.getVideoId());
                    if (video != null) {
                        videos.add(video);
                        statsByVideoId.put(stat.getVideoId(), stat);
                    }
                }
            }

        }

        @Override
        public long getItemId(int i) {
            // The item id is the video id, not the position.
            return getItem(i).getId();
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            View rootView = holder.itemView;
            VideoBean v = getItem(position);

            LazyLoadingImageView videoThumb = (LazyLoadingImageView) rootView.findViewById(R.id.imageView);
            TextView videoTitle = (TextView) rootView.findViewById(R.id.title);
            TextView videoTime = (TextView) rootView.findViewById(R.id.time);
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.diff);
            TextView toolText = (TextView) rootView.findViewById(R.id.tool);
            View toolPrefix = rootView.findViewById(R.id.toolPrefix);

            TextView part = (TextView) rootView.findViewById(R.id.part);
            TextView elapseHistoryTime = (TextView) rootView.findViewById(R.id.elapseTime);
            TextView count = (TextView) rootView.findViewById(R.id.count);

            DownloadProgressBarRound downloadButton = rootView.findViewById(R.id.downloadButton);

            ratingBar.setRating(v.getDifficulty());
            toolText.setText(v.getInstrument());
            // The prefix label is hidden when the video has no instrument text; the part label
            // below follows the same rule.
            toolPrefix.setVisibility(toolText.length() > 0 ? View.VISIBLE : View.GONE);
            part.setText(v.getPart());
            part.setVisibility(part.length() > 0 ? View.VISIBLE : View.GONE);
            videoTitle.setText(v.getTitle());
            videoThumb.setImageId(v.getPhoto(), "medium");

            // The time is taken in seconds. Above one hour it is shown as HH:MM:SS, so 3725
            // becomes 01:02:05. Otherwise it is shown as MM:SS, so 125 becomes 02:05, and exactly
            // 3600 becomes 60:00 because the comparison is strict. Zero or below gives an empty,
            // hidden label.
            videoTime.setText(v.getTime() <= 0 ? "" : (v.getTime() * 1000 > 60 * 60 * 1000 ? String.format("%02d:%02d:%02d", v.getTime() / 3600, v.getTime() / 60 % 60, v.getTime() % 60) : String.format("%02d:%02d", v.getTime() / 60, v.getTime() % 60)));
            videoTime.setVisibility(videoTime.length() > 0 ? View.VISIBLE : View.GONE);

            // onDataPrepared stores a stat for every video it adds, so this lookup finds one for
            // each row.
            UserVideoHistoryStatBean stat = statsByVideoId.get(v.getId());
            elapseHistoryTime.setText(FormatUtil.timeTillNow(rootView.getContext(), stat.getUpdateTime()) + "练过");
            // The count shown is at least 1, so a stored count of 0 shows as one session.
            count.setText("共训练" + Math.max(stat.getCount(), 1) + "次");

            // The download control in the shared item layout is always hidden in this list.
            downloadButton.setVisibility(View.GONE);

        }

        public void setItems(List<UserVideoHistoryStatBean> items) {
            this.stats = items;
        }

        @Override
        public VideoBean getItem(int position) {
            return videos.get(position);
        }
    }
}
