/*
 * Adapts a program's daily entries into detail rows with an image, a difficulty rating, a title,
 * equipment and a duration. setProgramBean stores the program and requests all videos missing from
 * VideoManager's cache, redrawing the list when the reply succeeds. When a row is bound, its video
 * is looked up through ProgramBean.getDailyVideoId using the entry's own id, and rows whose video
 * is not cached are cleared. Unlike TrainPlanPreviewAdapter, it has no selection or click
 * handling.
 */
package com.valnovio.talrizo.module.train.preview.plan;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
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
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.valnovio.talrizo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrainPlanPreviewAdapter2 extends ViewHolderAdapter<TrainPlanPreviewAdapter2.XViewHolder> {

    private ProgramBean programBean;

    /**
     * Weak, so a collected Activity makes checkVideos skip the fetch rather than keep it alive.
     */
    WeakReference<Activity> activityRef;

    /**
     * Package-private, so only code in this package, such as TrainPlanFragment, builds it.
     */
    TrainPlanPreviewAdapter2(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Must run before rows are drawn: until it does, getCount is 0.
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

        // The ids are gathered from each entry's getVideoId, and all of them go out in one query.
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
                    // Only a successful reply redraws; failures leave the affected rows cleared.
                    if (result != null && result.isSuccess()) {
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
    public XViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeString) {
        return new XViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.train_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(XViewHolder holder, int position) {
        ProgramDailyBean item = getItem(position);
        // The video id is resolved from the program and the entry's id, not read straight from the
        // entry.
        VideoBean videoBean = VideoManager.getInstance().getCachedVideo(ProgramBean.getDailyVideoId(programBean, item.getId()));

        // A recycled row may still show an earlier video, so the else branch resets every field
        // instead of leaving it stale.
        if (videoBean != null && item != null) {
            holder.imageView.setImageId(videoBean.getPhoto(), "small");
            holder.diff.setRating(videoBean.getDifficulty());
            holder.title.setText(videoBean.getTitle());
            holder.desc.setText(videoBean.getInstrument());
            // Duration is in seconds and is shown as an elapsed time.
            holder.duration.setText(DateUtils.formatElapsedTime(videoBean.getTime()));
            // Both lock indicators are hidden in either branch, so this list never shows them.
            holder.indicatorUnLock.setVisibility(View.GONE);
            holder.indicatorLocked.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
        } else {
            holder.imageView.setImageBitmap(null);
            holder.diff.setRating(0);
            holder.title.setText(null);
            holder.desc.setText(null);
            holder.duration.setText(null);
            holder.time.setText(null);
            holder.indicatorUnLock.setVisibility(View.GONE);
            holder.indicatorLocked.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Yields 0 when either the program or its daily list is missing, which keeps an unset
        // adapter empty.
        return programBean == null || programBean.getProgramDailyList() == null ? 0 : programBean.getProgramDailyList().size();
    }

    @Override
    public ProgramDailyBean getItem(int position) {
        // Valid only for positions below getCount, since it reads the program's list without
        // checks.
        return (ProgramDailyBean) programBean.getProgramDailyList().get(position);
    }

    /**
     * Caches each row's child views once, when the row is inflated, so binding does not look them
     * up again.
     */
    static class XViewHolder extends AdapterViewHolder {

        LazyLoadingImageView imageView;
        TextView title;
        TextView desc;
        RatingBar diff;
        TextView duration;
        TextView time;
        TextView indicatorUnLock;
        View indicatorLocked;

        public XViewHolder(View itemView) {
            super(itemView);
            imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
            title = (TextView) findViewById(R.id.title);
            desc = (TextView) findViewById(R.id.desc);
            diff = (RatingBar) findViewById(R.id.diff);
            duration = (TextView) findViewById(R.id.duration);
            time = (TextView) findViewById(R.id.time);
            indicatorUnLock = (TextView) findViewById(R.id.indicatorUnLock);
            indicatorLocked = findViewById(R.id.indicatorLocked);
        }
    }
}
