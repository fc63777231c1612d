/*
 * Shows every daily session of one program as a list, resolving each day's video details from the
 * VideoManager cache at bind time. init takes the program from the ProgramManager cache or, if it
 * is missing, shows a loading indicator and requests it, building the list only once the program
 * is available. A video-fetch notification and restarting the fragment both reload the list, so
 * rows fill in as video data reaches the cache. Selection is kept twice, in the fragment and in
 * the adapter, and setupListView and setSelect keep the two in step. Row taps and the close button
 * go to the host activity only if it implements DailyClickListener.
 */
package com.valnovio.talrizo.module.program.detail;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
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
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.Arrays;

@BindLayout(R.layout.program_daily_all)
public class ProgramDailyAllFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {
    @BindView(R.id.dailyListView)
    RecyclerView listView;
    @BindObj
    ProgramDailyAllFragment.DailyAdapter viewAdapter;

    public interface DailyClickListener {
        void onDailyAllCloseClicked(View view);

        void onDailyClicked(ProgramDailyBean programDailyBean);
    }

    /**
     * Holds its own program and selected-day references, set only by the enclosing fragment, and
     * draws one row per entry in the program's daily list.
     */
    public static class DailyAdapter extends ItemAdapter<ProgramDailyAllFragment.DailyViewHolder> {
        private ProgramBean program;
        private ProgramDailyBean selectedDaily;

        @Override
        public int getRowCount() {
            // Zero rows until a program with a daily list is assigned, so the list is empty while
            // the program is loading.
            return (this.program == null || this.program.getProgramDailyList() == null) ? 0 : this.program.getProgramDailyList().size();
        }

        @Override
        public ProgramDailyBean getItem(int position) {
            // Safe only while getRowCount is above zero, because that guarantees the program and
            // its daily list are present.
            return (ProgramDailyBean) this.program.getProgramDailyList().get(position);
        }

        @Override
        public void onBindViewHolder(ProgramDailyAllFragment.DailyViewHolder viewHolder, int position) {
            String photo;
            String durationText;
            ProgramDailyBean daily = getItem(position);
            // The video is looked up through the program's daily-to-video mapping; a cache miss
            // leaves the row's image, rating, title, description and duration empty until a fetch
            // notification rebinds it.
            VideoBean videoBean = VideoManager.getInstance().getCachedVideo(ProgramBean.getDailyVideoId(this.program, daily.getId()));
            // The bottom divider is hidden on the last row only; with 3 rows, rows 0 and 1 show it
            // and row 2 does not.
            viewHolder.borderBottom.setVisibility(position == getRowCount() - 1 ? View.GONE : View.VISIBLE);
            LazyLoadingImageView lazyLoadingImageView = viewHolder.imageView;
            if (videoBean != null) {
                photo = videoBean.getPhoto();
            } else {
                photo = null;
            }
            lazyLoadingImageView.setImageMedium(photo);
            RatingBar ratingBar = viewHolder.diff;
            float rating = videoBean != null ? (float) videoBean.getDifficulty() : 0.0f;
            ratingBar.setRating(rating);
            viewHolder.title.setText(videoBean != null ? videoBean.getTitle() : null);
            viewHolder.desc.setText(videoBean != null ? videoBean.getInstrument() : null);
            TextView textView = viewHolder.duration;
            if (videoBean != null) {
                // Video time is in seconds, shown as an elapsed time; from one hour on it includes the hours.
                durationText = DateUtils.formatElapsedTime(videoBean.getTime());
            } else {
                durationText = null;
            }
            textView.setText(durationText);
            // Labels are 1-based, so position 0 reads "Day 1".
            viewHolder.dayIndex.setText("Day " + (position + 1));
            // Selection is compared by reference, so a different instance with the same content is
            // not highlighted.
            boolean selected = daily == this.selectedDaily;
            viewHolder.title.setSelected(selected);
            viewHolder.dayIndex.setSelected(selected);
        }

        @Override
        public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DailyViewHolder(parent);
        }
    }

    static class DailyViewHolder extends BaseViewHolder {
        @BindView(R.id.borderBottom)
        View borderBottom;
        @BindView(R.id.dayIndex)
        TextView dayIndex;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(R.id.diff)
        RatingBar diff;
        @BindView(R.id.duration)
        TextView duration;
        @BindView(R.id.imageView)
        LazyLoadingImageView imageView;
        @BindView(R.id.title)
        TextView title;

        public DailyViewHolder(ViewGroup parent) {
            super(parent, R.layout.program_daily_item);
        }
    }
    /**
     * Null until the cache or the request in init supplies it; the adapter's program field is a
     * separate reference copied in setupListView.
     */
    private ProgramBean program;
    /**
     * Written by setSelect even before the list exists, so a selection made early is copied into
     * the adapter when the list is built.
     */
    ProgramDailyBean selectedDaily;

    public static final ProgramDailyAllFragment build(int programId) {
        ProgramDailyAllFragment f = new ProgramDailyAllFragment();
        f.setArguments(BundleBuilder.create().putInt("KEY_I_PROGRAM_ID", programId).getBundle());
        return f;
    }

    private void setupListView() {
        // Both fields are copied before setAdapter so the first bind already sees the program and
        // the selection.
        this.viewAdapter.program = this.program;
        this.viewAdapter.selectedDaily = this.selectedDaily;
        this.listView.setAdapter(this.viewAdapter);
        this.viewAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int idx, Object item, View view) {
                // Only ProgramDailyBean items are forwarded, and only when the host activity
                // implements DailyClickListener.
                if (item instanceof ProgramDailyBean) {
                    FragmentActivity activity = ProgramDailyAllFragment.this.getActivity();
                    if (activity instanceof DailyClickListener) {
                        ((DailyClickListener) activity).onDailyClicked((ProgramDailyBean) item);
                    }
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds rows in case video or program data reached the cache while the fragment was
        // stopped.
        reloadUiIfReady();
    }

    @Override
    protected void init(Bundle bundle) {
        // The listener is registered before any loading, so video fetches that finish during the
        // program request still cause a reload.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_VIDEO_GET");
        final int programId = bundle.getInt("KEY_I_PROGRAM_ID");
        this.program = ProgramManager.getInstance().getCachedProgram(programId);
        if (this.program == null) {
            showActivityLoading();
            // The request asks for just this one ID, wrapped in a single-element list.
            ProgramManager.getInstance().queryPrograms(getContext(), Arrays.asList(new Integer[]{Integer.valueOf(programId)}), new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse webResponse, ProgramResponseBean resp) {
                    ProgramDailyAllFragment.this.dismissActivityLoading();
                    // Success is judged by reading the cache again rather than by the response, so
                    // the list is built whenever the program ends up cached.
                    ProgramDailyAllFragment.this.program = ProgramManager.getInstance().getCachedProgram(programId);
                    if (ProgramDailyAllFragment.this.program == null) {
                        ViewUtil.showNetworkError(ProgramDailyAllFragment.this.getContext(), resp);
                    } else {
                        // setupListView touches views, so it is posted to the UI thread since the
                        // callback thread is not fixed here.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgramDailyAllFragment.this.setupListView();
                            }
                        });
                    }
                }
            });
            return;
        }
        setupListView();
    }

    @BindClick(2131296519)
    public void onCloseClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DailyClickListener) {
            ((DailyClickListener) activity).onDailyAllCloseClicked(v);
        }
    }

    @Override
    public void onNotification(String name, Object sender) {
        // Every notification is posted to the UI thread and reloads only when the fragment is
        // ready, leaving that check to reloadUiIfReady.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgramDailyAllFragment.this.reloadUiIfReady();
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        this.viewAdapter.notifyDataSetChanged();
    }

    public void setSelect(ProgramDailyBean dailyBean) {
        this.selectedDaily = dailyBean;
        // The adapter is refreshed only when the selection actually changes, avoiding a redundant
        // full rebind.
        if (this.viewAdapter != null && this.viewAdapter.selectedDaily != dailyBean) {
            this.viewAdapter.selectedDaily = dailyBean;
            this.viewAdapter.notifyDataSetChanged();
        }
    }
}
