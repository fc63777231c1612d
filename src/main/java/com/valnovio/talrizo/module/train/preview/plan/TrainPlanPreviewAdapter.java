/*
 * Adapts a program's daily entries into rows, each drawn from the video that VideoManager has
 * cached under the entry's video id. setProgramBean stores the program and requests all uncached
 * videos in one query, then redraws on success. Tapping a row records it in selected, redraws the
 * list so only that row opens its info panel, and reports the index to the listener. The panel
 * shows difficulty, the row's place in the list, calories and equipment, and it stays hidden while
 * a row's video is uncached.
 */
package com.valnovio.talrizo.module.train.preview.plan;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.progressbar.CircleProgressBar;
import com.valnovio.talrizo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrainPlanPreviewAdapter extends ViewHolderAdapter<TrainPlanPreviewAdapter.XViewHolder> {

    /**
     * Receives the zero-based index of the tapped row, after the selection has already been
     * redrawn.
     */
    public static interface ITrianPlanListener {
        public void onItemClicked(int trainIndex);
    }

    ITrianPlanListener listener;
    private ProgramBean programBean;

    @Override
    public XViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeString) {
        return new XViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.train_preview_item, parent, false));
    }

    public static final class XViewHolder extends AdapterViewHolder {
        TextView indexTextView;
        TextView titleTextView;
        TextView timeTextView;
        View infoContainer;

        public XViewHolder(View itemView) {
            super(itemView);
            indexTextView = (TextView) findViewById(R.id.indexTextView);
            titleTextView = (TextView) findViewById(R.id.titleTextView);
            timeTextView = (TextView) findViewById(R.id.timeTextView);
            infoContainer = findViewById(R.id.infoContainer);
        }
    }

    /**
     * Held weakly so the adapter does not keep the Activity alive; once it is collected,
     * checkVideos does nothing.
     */
    WeakReference<Activity> activityRef;

    public TrainPlanPreviewAdapter(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public void setListener(ITrianPlanListener listener) {
        this.listener = listener;
    }

    /**
     * Can be called again with a new program; the selection index is not reset by it.
     */
    public void setProgramBean(ProgramBean programBean) {
        this.programBean = programBean;
        checkVideos(programBean);
    }

    // Requests videos missing from the cache and refreshes the list once they arrive.
    private void checkVideos(ProgramBean programBean) {
        final Activity activity = activityRef.get();
        if (activity == null || programBean == null || programBean.getProgramDailyList() == null) {
            return;
        }

        // Example: three entries, one of them cached, give a list of the two other video ids and a
        // single query.
        List<Integer> unexist = new ArrayList<Integer>();
        for (ProgramDailyBean p : programBean.getProgramDailyList()) {
            VideoBean videoBean = VideoManager.getInstance().getCachedVideo(p.getVideoId());
            if (videoBean == null) {
                unexist.add(p.getVideoId());
            }
        }
        if (!unexist.isEmpty()) {
            VideoManager.getInstance().queryVideos(activity, unexist, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean result) {
                    // Nothing is redrawn on a failed or empty reply, so rows for missing videos
                    // keep blank titles and times.
                    if (result != null && result.isSuccess()) {
                        // The Activity was captured strongly in a final local, so the callback can
                        // still post to it even if the weak reference has since cleared.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(XViewHolder holder, final int position) {
        final ProgramDailyBean dailyBean = getItem(position);
        // Rows stay blank until the fetch started in setProgramBean fills the cache and triggers a
        // redraw.
        VideoBean videoBean = VideoManager.getInstance().getCachedVideo(dailyBean.getVideoId());
        // The label counts from one: position 0 shows 1 inside the literal text.
        holder.indexTextView.setText("第" + (position + 1) + "次");
        holder.titleTextView.setText(videoBean != null ? videoBean.getTitle() : null);

        // Duration is in seconds and is shown as an elapsed time.
        holder.timeTextView.setText(videoBean != null ? DateUtils.formatElapsedTime(videoBean.getTime()) : null);
        updateTrainInfo(position, holder.infoContainer, videoBean);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list is redrawn, so the previously selected row closes its panel and
                // this row opens its own.
                selected = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClicked(position);
                }
            }
        });
        // An empty listener makes the panel take taps itself, so tapping inside it does not reach
        // the row's listener and re-select the row.
        holder.infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getCount() {
        // Yields 0 rather than failing when no program or no daily list is set.
        return programBean == null || programBean.getProgramDailyList() == null ? 0 : programBean.getProgramDailyList().size();
    }

    @Override
    public ProgramDailyBean getItem(int position) {
        // Expects the program and its list to be non-null, so it is only valid for positions below
        // getCount.
        return (ProgramDailyBean) programBean.getProgramDailyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Index of the open row; -1 matches no position, so every panel starts hidden.
     */
    private int selected = -1;

    private void updateTrainInfo(final int position, final View view, VideoBean videoBean) {
        if (videoBean == null || position != selected) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            TextView diffTextView = (TextView) view.findViewById(R.id.diff);
            CircleProgressBar diffProgressBar = (CircleProgressBar) view.findViewById(R.id.diffProgress);
            TextView countTextView = (TextView) view.findViewById(R.id.count);
            CircleProgressBar countProgressBar = (CircleProgressBar) view.findViewById(R.id.countProgress);
            TextView energyTextView = (TextView) view.findViewById(R.id.energy);
            TextView instrumentTextView = (TextView) view.findViewById(R.id.tool);

            int diff = videoBean.getDifficulty();
            diffTextView.setText("" + diff);
            // Difficulty is scaled against 4: a difficulty of 2 gives 50 percent, and 4 fills the
            // ring.
            diffProgressBar.setProgress((float)diff / 4f * 100);

            int count = getCount();
            countTextView.setText((position + 1) + "/" + count);
            // Example: position 2 in a five-entry list shows 3/5 and a 60 percent ring.
            countProgressBar.setProgress(((float) (position + 1)) / count * 100);

            energyTextView.setText(videoBean != null ? ("" + videoBean.getKcal()) : "00");
            // The calorie label shows only when the value is positive, so 0 hides it.
            energyTextView.setVisibility(videoBean != null && videoBean.getKcal() > 0 ? View.VISIBLE : View.GONE);
            instrumentTextView.setText(videoBean != null ? videoBean.getInstrument() : null);
            // Hide the equipment label when no equipment is needed
            instrumentTextView.setVisibility(instrumentTextView.getText().toString().equals("无器械") ? View.GONE : View.VISIBLE);
        }
    }

}
