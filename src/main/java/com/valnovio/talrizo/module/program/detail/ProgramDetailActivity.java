/*
 * Plays a multi-day training program one selected day's video at a time, with a horizontal day
 * strip, download status, a favorite toggle, comment, description and day-list panels, and finish
 * or quit prompts. init loads or fetches the program, then initImpl picks the starting day and
 * starts video, stat and user-history fetches whose callbacks refresh the screen through
 * reloadUiNow. Day switches pass an access gate (free, VIP-free with VIP, or purchased), then go
 * through ChangeDailyRunnable and changeDailyImpl, which update dailyAdapter.selectedDaily and
 * call reloadCurrent. That selectedDaily is the shared state read by most methods and by the
 * helper classes in this package, while dailyPositions keeps per-day resume points.
 */
package com.valnovio.talrizo.module.program.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ProgramHistoryBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserProgramDailyHistoryStatBean;
import com.talrizo.core.bean.UserProgramHistoryBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.favoritesvideos.UserFavVideo;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.PayProgramBean;
import com.talrizo.core.bean.response.ProgramPurchaseResponseBean;
import com.talrizo.core.bean.response.ProgramStatResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.ShareMemberResponse;
import com.talrizo.core.bean.response.UserProgramHistoryResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.mediaplayer.view.IVideoView;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.player.simple.VideoPlayerView;
import com.valnovio.talrizo.module.player.simple.VideoPlayerViewHasAdv;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the player, ad, loading, play-click and panel callbacks itself, so each of them works
 * against the same selectedDaily and download state.
 */
@BindLayout(R.layout.program_detail)
public class ProgramDetailActivity extends BaseActivityPh implements NotificationCenter.NotificationListener, ProgramCommentFragment.CommentActionListener, ProgramDailyAllFragment.DailyClickListener, VideoPlayerView.VideoStateListener, VideoPlayerView.LoadingListener, VideoPlayerViewHasAdv.AdvListener, VideoPlayerView.PlayClickListener, ProgramDescFragment.DescCloseListener {


    /**
     * Listens to one download job, identified by url (the video's file name). Every callback hops
     * to the UI thread and acts only if this instance is still the activity's downloadListener and
     * the task matches url. A listener left over after a day switch therefore changes nothing on
     * screen.
     */
    class VideoDownloadListener implements DownloadTask.DownloadListener2 {
        String url;

        public VideoDownloadListener(String url) {
            this.url = url;
        }


        /**
         * Gives the inner runnables the enclosing activity, so the staleness checks can compare
         * its current downloadListener with this instance.
         */
        private ProgramDetailActivity detailActivity(){
            return ProgramDetailActivity.this;
        }

        @Override
        public void onDownloadJobCancel(final DownloadTask downloadTask) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A cancelled job is shown as paused. This matches updateDownloadStatus, which
                    // shows pause when download info exists without a job.
                    if (detailActivity().downloadListener == VideoDownloadListener.this && DownloadInfo.isMatchUrl(downloadTask.getInfo(), url)){
                        downloadStatus.show(downloadStatus.pause);
                    }
                }
            });
        }

        @Override
        public void onDownloadJobError(final DownloadTask downloadTask, DownloadItem item, int error) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (detailActivity().downloadListener == VideoDownloadListener.this && DownloadInfo.isMatchUrl(downloadTask.getInfo(), url)) {
                        // An error drops back to the not-downloaded state and shows a toast.
                        downloadStatus.show(downloadStatus.undo);
                        ViewUtil.showToast(getContext(), "下载出错");
                    }
                }
            });
        }

        @Override
        public void onDownloadJobFinished(final DownloadTask downloadTask) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (detailActivity().downloadListener == VideoDownloadListener.this && DownloadInfo.isMatchUrl(downloadTask.getInfo(), url)) {
                        downloadStatus.show(downloadStatus.done);
                        // Reloads the current day while keeping the player's current play state,
                        // so the player parameters are set again for the finished download.
                        reloadCurrent(videoPlayer.isPlaying());
                    }
                }
            });
        }

        @Override
        public void onDownloadJobProgressUpdate(final DownloadTask downloadTask, final DownloadItem item) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (detailActivity().downloadListener == VideoDownloadListener.this && DownloadInfo.isMatchUrl(downloadTask.getInfo(), url)) {
                        downloadStatus.show(downloadStatus.ing);
                        // Percent is position over length: 250 of 1000 gives 25. With a zero
                        // length the float division yields NaN or infinity, which the int cast
                        // turns into 0 or Integer.MAX_VALUE.
                        downloadStatus.ing.setText("" + (int) (item.getPosition() / (float) item.getLength() * 100));
                    }
                }
            });
        }

        @Override
        public void onDownloadJobStart(final DownloadTask downloadTask) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (detailActivity().downloadListener == VideoDownloadListener.this && DownloadInfo.isMatchUrl(downloadTask.getInfo(), url)) {
                        downloadStatus.show(downloadStatus.ing);
                        // Clears any percent text left from an earlier job.
                        downloadStatus.ing.setText("");
                    }
                }
            });
        }
    }

    /**
     * Wraps the download button's five state views, of which show keeps exactly one visible.
     */
    static class DownloadStatusHolder extends AdapterViewHolder {
        @BindView(R.id.downloadStatusDone)
        View done;
        @BindView(R.id.downloadStatusUnDo)
        View undo;
        @BindView(R.id.downloadStatusWaiting)
        View waiting;
        @BindView(R.id.downloadStatusPause)
        View pause;
        @BindView(R.id.downloadStatusIng)
        TextView ing;

        public DownloadStatusHolder(View itemView) {
            super(itemView);
        }

        /**
         * Every view other than v becomes INVISIBLE rather than GONE, so the button keeps its size
         * while the state changes. Passing a view outside the five hides them all.
         */
        public void show(View v){
            View[] all = {done, undo, waiting, pause, ing};
            for (View a : all) {
                a.setVisibility(a == v ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Holds one tile of the horizontal day strip, inflated from program_detail_item.
     */
    static class DailyViewHolder extends BaseViewHolder{
        @BindView(R.id.itemContent)
        View itemContent;
        @BindView(R.id.image)
        LazyLoadingImageView image;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.borderLeft)
        View borderLeft;
        @BindView(R.id.borderRight)
        View borderRight;
        @BindView(R.id.gap)
        View gap;
        @BindView(R.id.playingIndicator)
        View playingIndicator;

        public DailyViewHolder(ViewGroup parent) {
            super(parent, R.layout.program_detail_item);
        }

    }

    /**
     * Callback from a day tile to the activity. init installs the implementation that runs the
     * access gate.
     */
    static interface ItemClickListener {
        void onItemClicked(ProgramDailyBean bean);
    }

    /**
     * Binds program's day list to the strip. selectedDaily is compared by reference, so it must be
     * one of the beans in program's list. playing marks whether that day is currently playing.
     */
    static class DailyAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<DailyViewHolder> {
        ProgramDailyBean selectedDaily;
        ProgramBean program;
        boolean playing;
        ItemClickListener listener;


        @Override
        public int getItemCount() {
            // Returns 0 until initImpl sets program, so the strip stays empty while the program is
            // still being fetched.
            if (program == null || program.getProgramDailyList() == null) {
                return 0;
            }
            return program.getProgramDailyList().size();
        }

        @Override
        public void onBindViewHolder(@NonNull DailyViewHolder holder, int position) {
            final ProgramDailyBean daily = program.getProgramDailyList().get(position);
            // Uses only cached videos. loadVideos fetches the missing ones and calls
            // notifyDataSetChanged to rebind the tiles with titles and images.
            VideoBean video = VideoManager.getInstance().getCachedVideo(daily.getVideoId());
            holder.image.setImageIdMedium(video != null ? video.getPhoto() : null);
            // Position is 0-based, so the first tile reads Day1 followed by the title, or by an
            // empty title while the video is not cached.
            holder.title.setText(("Day" + (position + 1) + ": " + (video != null ? video.getTitle() : "")));
            // The video's time is multiplied by 1000 before formatting, and the text is cleared
            // while the video is not cached.
            holder.time.setText(video != null ? TimeUtils.timeDuration5(video.getTime() * 1000) : null);
            // Left border only on the first tile, right border only on the last, and a gap after
            // every tile but the last. With 3 days, tile 0 gets the left border and a gap, tile 1
            // only a gap, and tile 2 only the right border.
            holder.borderLeft.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.borderRight.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
            holder.gap.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
            boolean selected = daily == selectedDaily;
            holder.itemContent.setSelected(selected);
            // Duration and playing indicator swap places. The selected tile shows the indicator
            // only while playing; in every other case the tile shows its duration.
            boolean playingThis = playing && selected;
            holder.time.setVisibility(playingThis ? View.GONE : View.VISIBLE);
            holder.playingIndicator.setVisibility(playingThis ? View.VISIBLE : View.GONE);
            // A new click listener per bind captures this position's bean, so a recycled holder
            // always reports the bean it currently shows.
            holder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(daily);
                    }
                }
            });
        }

        @NonNull
        @Override
        public DailyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DailyViewHolder(parent);
        }
    }

    /**
     * Static, so it outlives this activity and collects entries across detail screens. For each
     * video URL it holds the times onVideoPlay counted a start. finish() reads it to spot repeated
     * restarts, and ReportErrorRunnable and onCommentTitleClicked clear it.
     */
    static final Map<String, List<Long>> playStartTimes = new LinkedHashMap<String, List<Long>>();

    /**
     * Read from the launch bundle in init. A value of 0 makes init return before anything is
     * bound.
     */
    int programId;

    /**
     * Stays null until the cached or fetched program is available. Several handlers check for
     * null; others assume it is set.
     */
    ProgramBean program;

    /**
     * Tap count and start time of the current burst of comment-title taps, used by
     * onCommentTitleClicked.
     */
    int titleClickCount;
    long lastTitleClickTime;

    @BindView(R.id.videoTitle)
    TextView videoTitle;
    @BindView(R.id.videoPlayCount)
    TextView videoPlayCount;
    @BindView(R.id.equipment)
    TextView videoEquipment;
    @BindView(R.id.videoPlayer)
    VideoPlayerViewHasAdv videoPlayer;
    @BindView(R.id.videoDuration)
    TextView videoDuration;
    @BindView(R.id.favStatus)
    View videoFav;
    @BindView(R.id.commentCount)
    TextView commentCount;
    @BindView(R.id.trainCount)
    TextView trainCount;
    @BindView(R.id.allPlayCount)
    TextView allCount;
    @BindView(R.id.users)
    ViewGroup usersContainer;
    @BindView(R.id.extra)
    View extraContainer;
    @BindView(R.id.extraText)
    TextView extraText;
    @BindView(R.id.expireTime)
    TextView expireTime;
    @BindView(R.id.programDailyContainer)
    View programDailyContainer;
    @BindView(R.id.dailyRecyclerView)
    RecyclerView dailyRecyclerView;

    @BindView(R.id.menuMore)
    View menuMore;

    @BindView(R.id.vipGift)
    View vipGift;

    /**
     * Cached after the first successful query in onVipGifClicked, so later taps skip the network.
     */
    ShareMemberResponse vipShareResponse;

    /**
     * Its selectedDaily is the current day for the whole screen, read by reloadCurrent, the
     * download and favorite code, and the helper classes.
     */
    DailyAdapter dailyAdapter = new DailyAdapter();

    /**
     * Resume position per day, keyed by the day's id, since getDailyPosition and saveDailyPosition
     * are called with selectedDaily.getId(). Entries are written when switching away from an
     * unfinished day and reset to 0 when a day finishes.
     */
    Map<Integer, Integer> dailyPositions = new ConcurrentHashMap<Integer, Integer>();

    /**
     * URL seen by the last onVideoPlay, so resuming the same video does not count as a new start.
     */
    String lastPlayUrl;

    /**
     * Created in init from the download view. reloadCurrent, updateDownloadStatus and the listener
     * callbacks switch its visible state.
     */
    DownloadStatusHolder downloadStatus;

    /**
     * The only listener whose callbacks may change the screen. reloadCurrent and HdUrlCallback
     * replace it, and both detach the previous one from its job first.
     */
    VideoDownloadListener downloadListener;

    /**
     * Each panel is created on first show and then reused. All three share the bottomContent
     * container, so showing one replaces whichever is there.
     */
    ProgramCommentFragment commentFragment;
    ProgramDailyAllFragment dailyAllFragment;
    ProgramDescFragment descFragment;

    /**
     * Closes a dialog left open by showAlertFinish; called from onStart. Any exception from
     * dismissing is swallowed.
     */
    private void dismissAlert() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }catch (Exception e){}
    }

    /**
     * Last dialog built by showAlertFinish. Dialogs shown through ViewUtil are not tracked here.
     */
    AlertDialog alertDialog;

    /**
     * If this fragment is already in bottomContent it is only shown again, keeping its state;
     * otherwise it replaces whatever panel is there. commitAllowingStateLoss lets the transaction
     * go through even after the state was saved.
     */
    private void showCommentFragment() {
        if (program == null) {
            return;
        }
        if (commentFragment == null) {
            commentFragment = ProgramCommentFragment.build(program.getId());
        }

        if (commentFragment == getSupportFragmentManager().findFragmentById(R.id.bottomContent)) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_in, 0).show(commentFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_in, 0).replace(R.id.bottomContent, commentFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Hides with a slide-down animation but keeps the fragment attached, so the next show takes
     * the show branch.
     */
    private void hideCommentFragment() {
        if (commentFragment != null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.slide_down_out).hide(commentFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Syncs the list's highlighted day with the strip before showing.
     */
    private void showDailyAllFragment() {
        if (program == null) {
            return;
        }
        if (dailyAllFragment == null) {
            dailyAllFragment = ProgramDailyAllFragment.build(program.getId());
        }
        dailyAllFragment.setSelect(dailyAdapter.selectedDaily);

        if (dailyAllFragment == getSupportFragmentManager().findFragmentById(R.id.bottomContent)) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_in, 0).show(dailyAllFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_in, 0).replace(R.id.bottomContent, dailyAllFragment).commitAllowingStateLoss();
        }
    }

    private void hideDailyAllFragment() {
        if (dailyAllFragment != null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.slide_down_out).hide(dailyAllFragment).commitAllowingStateLoss();
        }
    }


    /**
     * The description URL is taken from program when the fragment is first built. Later calls
     * reuse that instance.
     */
    private void showDescFragment() {
        if (program == null) {
            return;
        }
        if (descFragment == null) {
            descFragment = ProgramDescFragment.build(ProgramBean.getProgramDescUrl(program));
        }

        if (descFragment == getSupportFragmentManager().findFragmentById(R.id.bottomContent)) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_in, 0).show(descFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_in, 0).replace(R.id.bottomContent, descFragment).commitAllowingStateLoss();
        }
    }

    private void hideDescFragment() {
        if (descFragment != null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.slide_down_out).hide(descFragment).commitAllowingStateLoss();
        }
    }


    /**
     * Builds and shows a two-button AlertDialog. A null listener is replaced with an empty one, so
     * that button only closes the dialog. The dialog is kept in alertDialog so onStart can close
     * it. Any failure while building or showing is swallowed, and the prompt is then not shown.
     */
    final void showAlertFinish(final ControllerHost host, String text, String positiveText, String negativeText, final DialogInterface.OnClickListener positiveClickListener, final DialogInterface.OnClickListener negativeClickListener) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
            builder.setMessage(text);
            builder.setPositiveButton(positiveText, positiveClickListener != null ? positiveClickListener : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton(negativeText, negativeClickListener != null ? negativeClickListener : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * A missing entry returns 0, so a day never played starts from the beginning.
     */
    private int getDailyPosition(int videoId) {
        Integer v = dailyPositions.get(videoId);
        return v != null ? v : 0;
    }

    final void saveDailyPosition(int videoId, int position) {
        dailyPositions.put(videoId, position);
    }

    /**
     * Gate that day switches from the list panel and the strip pass. Free programs, VIP-free
     * programs for VIP users, and purchases already known locally switch at once through
     * ChangeDailyRunnable on the UI thread. Otherwise the purchase is checked with the server: a
     * confirmed purchase switches, an unpurchased program opens the pay flow, and a failed request
     * shows a network error.
     */
    private void handleDailyChange(ProgramDailyBean daily) {
        try {
            Runnable run = new ChangeDailyRunnable(this, daily);
            if (ProgramBean.isFree(program)) {
                MainThreadUtil.runOnUiThread(run);
            } else if (ProgramBean.isVFree(program) && ContextManager.getInstance().isVip()) {
                MainThreadUtil.runOnUiThread(run);
            } else if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
                MainThreadUtil.runOnUiThread(run);
            } else {
                // The loading indicator covers the server round trip and is dismissed first thing
                // in the callback.
                showDefaultLoading();
                PaymentManager.getInstance().checkProgramPurchase(getContext(), program.getId(), new ActionTask.ResultCallback<ProgramPurchaseResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ProgramPurchaseResponseBean agreement) {
                        dismissLoading();
                        if (ResponseBean.isSuccess(agreement)) {
                            if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
                                MainThreadUtil.runOnUiThread(run);
                            } else {
                                logWebGuideToPay();
                                FlowUtil.startProgramPay(getHostInterface(), agreement, program.getId(), getPayContext(), 0);
                            }
                        } else {
                            showNetworkError(agreement);
                        }
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    /**
     * Selects the given day and reloads the player; a null day leaves everything unchanged.
     * playing is cleared so the strip shows no playing indicator until onVideoPlay sets it again.
     */
    final void changeDailyImpl(ProgramDailyBean daily, boolean autoPlay) {
        if (daily == null) {
            return;
        }

        dailyAdapter.selectedDaily = daily;
        dailyAdapter.playing = false;
        // Rebinds every tile because both the old and the new selected tile change.
        dailyAdapter.notifyDataSetChanged();
        reloadCurrent(autoPlay);
        // Keeps the day list panel, if it was ever created, in step with the strip.
        if (dailyAllFragment != null) {
            dailyAllFragment.setSelect(daily);
        }
    }

    /**
     * Second half of startup, run once program is known, either directly from init or from
     * ProgramLoadedRunnable. The starting day is the bundle's KEY_I_DAILY_ID, else the last day in
     * the saved history, else the first day. The first-day fallback needs a non-empty day list.
     */
    final void initImpl(Bundle bundle) {

        final int dailyId = bundle.getInt("KEY_I_DAILY_ID", 0);

        ProgramDailyBean daily = ProgramBean.getDailyBean(program, dailyId);

        if (daily == null) {
            ProgramHistoryBean history = ProgramManager.getInstance().getProgramHistory(program.getId());
            if (history != null) {
                daily = ProgramBean.getDailyBean(program, history.getLastDailyId());
            }
        }
        if (daily == null) {
            daily = program.getProgramDailyList().get(0);
        }

        // Must be set before notifyDataSetChanged, since getItemCount returns 0 while program is
        // null.
        dailyAdapter.program = program;

        // Each fetch refreshes the screen in its own callback, so their order does not matter. The
        // synchronous reloads below show cached data at once.
        loadVideos();
        loadProgramState();
        loadUserHistories();

        dailyAdapter.selectedDaily = daily;
        dailyAdapter.notifyDataSetChanged();

        // Posted so the scroll happens after the strip has laid out its items. It scrolls to the
        // index of the bundle's dailyId, not of a fallback day.
        dailyRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (dailyRecyclerView != null) {
                    dailyRecyclerView.scrollToPositionFixed(ProgramBean.getDailyIndex(program, dailyId));
                }
            }
        });

        // false: on open the player is only prepared, not started.
        reloadCurrent(false);
        reloadUiNow();
    }

    /**
     * Fetches comment and play counts; reloadUi reads them back from ProgramManager's cache.
     */
    private void loadProgramState() {
        ProgramManager.getInstance().queryProgramState(this, program.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    reloadUiNow();
                }
            }
        });
    }

    /**
     * Needs avatars for the users who trained this program. If no distinct histories are cached
     * yet they are fetched first. Users missing from UserManager's cache are then queried
     * together, and a successful query refreshes the screen. No query is sent when every user is
     * already cached.
     */
    private void loadUserHistories() {
        final Runnable loadHistories = new Runnable() {
            @Override
            public void run() {
                // Reads the histories again inside the runnable, so after a fetch it sees the
                // freshly cached list.
                final List<UserProgramHistoryBean> histories = program != null ? ProgramManager.getInstance().getProgramUserHistoriesDistinct(program.getId()) : null;
                if (histories != null) {
                    final Set<Long> userIds = new HashSet<Long>();
                    for (UserProgramHistoryBean history : histories) {
                        if (UserManager.getInstance().getCachedUser(history.getUserId()) == null) {
                            userIds.add(history.getUserId());
                        }
                    }
                    if (userIds.size() > 0) {
                        UserManager.getInstance().queryUsers(getContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
                                if (ResponseBean.isSuccess(bean)) {
                                    reloadUiNow();
                                }
                            }
                        });
                    }
                }
            }
        };

        List<UserProgramHistoryBean> histories = program != null ? ProgramManager.getInstance().getProgramUserHistoriesDistinct(program.getId()) : null;

        if (histories == null || histories.size() == 0) {
            ProgramManager.getInstance().queryRecentDistinctUserProgramHistory(getContext(), program.getId(), new ActionTask.ResultCallback<UserProgramHistoryResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserProgramHistoryResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        loadHistories.run();
                    }
                }
            });
        } else {
            loadHistories.run();
        }
    }

    /**
     * Collects the ids of days whose video is not cached and fetches them in one request. On
     * success the labels and strip are refreshed. The player is also set up if it still has no
     * URL, which is the case when initImpl's reloadCurrent ran before the video was cached.
     */
    private void loadVideos() {
        List<Integer> videoIds = new ArrayList<Integer>();
        for (ProgramDailyBean b : program.getProgramDailyList()) {
            if (VideoManager.getInstance().getCachedVideo(b.getVideoId()) == null) {
                videoIds.add(b.getVideoId());
            }
        }
        if (videoIds.size() > 0) {
            VideoManager.getInstance().queryVideos(getContext(), videoIds, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadUiNow();
                                dailyAdapter.notifyDataSetChanged();
                                if (videoPlayer.getUrl() == null){
                                    reloadCurrent(false);
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Before leaving, checks for playback trouble unless an ad is showing. A URL counts as failing
     * when playStartTimes holds more than 5 starts and the first is between 20 seconds and 10
     * minutes old. For example, 6 starts with the first 30 seconds ago qualify, while 6 starts
     * with the first 15 minutes ago do not. Failing that, a network URL that has been playing
     * without becoming ready for over 12 seconds is reported. Errors here are swallowed, so
     * super.finish() always runs.
     */
    @Override
    public void finish() {
        try {
            if(videoPlayer.isPreAdvShowing() || videoPlayer.isAfterAdvShowing()) {
            }else {
                List<String> errorUrls = new ArrayList<String>();
                for(Map.Entry<String, List<Long>> e : playStartTimes.entrySet()){
                    final List<Long> l = e.getValue();
                    if(l != null && l.size() > 5 && System.currentTimeMillis() - l.get(0) > 20000 && System.currentTimeMillis() - l.get(0) < 600000){
                        errorUrls.add(e.getKey());
                    }
                }
                // Built before the list is complete, but it keeps the same list object, so the URL
                // added below is still reported.
                final Runnable run = new ReportErrorRunnable(this, errorUrls);
                if(errorUrls.size() > 0) {
                    run.run();
                }else if(videoPlayer.getUrl() == null || !videoPlayer.getUrl().startsWith("http")){
                }else if(playStartTime > 0 && videoPlayer.isPlaying() && !videoPlayer.isReady() && System.currentTimeMillis() - playStartTime > 12000){
                    errorUrls.add(videoPlayer.getUrl());
                    run.run();
                }
            }
        }catch(Exception e){
        }
        super.finish();
    }

    /**
     * Entry point with the launch bundle. After reading programId it binds the download holder and
     * player listeners, subscribes to comment updates and attaches the strip adapter. It then
     * continues with initImpl, either at once for a cached program or after the fetch in
     * ProgramLoadCallback. It also installs the strip's click gate, fetches pay info for the
     * expiry line, and handles player errors.
     */
    @Override
    protected void init(Bundle bundle) {
        programId = bundle.getInt("KEY_I_PROGRAM_ID");
        if (this.programId == 0) {
            return;
        }

        View downloadView = findViewById(R.id.download);
        downloadStatus = new DownloadStatusHolder(downloadView);
        videoPlayer.setListener(this);
        videoPlayer.setAdvListener(this);
        videoPlayer.setLoadingListener(this);
        videoPlayer.setOnPlayClickListener(this);

        // Comment changes made elsewhere trigger reloadUiNow through onNotification.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");

        dailyRecyclerView.setHorizontalAdapter(dailyAdapter);

        program = ProgramManager.getInstance().getCachedProgram(programId);
        if (program == null) {
            showDefaultLoading();
            // ProgramLoadCallback dismisses the loading indicator and runs initImpl on success.
            ProgramManager.getInstance().queryPrograms(this, Arrays.asList(programId), new ProgramLoadCallback(this, bundle));
        } else {
            initImpl(bundle);
        }

        // Strip taps pass the free, VIP or purchase check here and then again inside
        // handleDailyChange.
        dailyAdapter.listener = new ItemClickListener() {
            @Override
            public void onItemClicked(ProgramDailyBean bean) {
                try {
                    if (ProgramBean.isFree(program)) {
                        handleDailyChange(bean);
                    } else if (ProgramBean.isVFree(program) && ContextManager.getInstance().isVip()) {
                        handleDailyChange(bean);
                    } else if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
                        handleDailyChange(bean);
                    } else {
                        showDefaultLoading();
                        PaymentManager.getInstance().checkProgramPurchase(getContext(), program.getId(), new ActionTask.ResultCallback<ProgramPurchaseResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ProgramPurchaseResponseBean agreement) {
                                dismissLoading();
                                if (ResponseBean.isSuccess(agreement)) {
                                    if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
                                        handleDailyChange(bean);
                                    } else {
                                        logWebGuideToPay();
                                        FlowUtil.startProgramPay(getHostInterface(), agreement, program.getId(), getPayContext(), 0);
                                    }
                                } else {
                                    showNetworkError(agreement);
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                }
            }
        };

        updateMenuMoreVisibility();
        vipGift.setVisibility(!SystemConfigManager.getInstance().isShowShareMemberBtn() ? View.GONE : View.VISIBLE );

        // If no pay info is cached yet, it is fetched so reloadUi can show the expiry date. Only a
        // response that carries pay program info triggers the refresh.
        PayProgramBean b = PaymentManager.getInstance().getPayInfoProgram(programId);
        if (b == null){
            PaymentManager.getInstance().checkProgramPurchase(this, programId, new ActionTask.ResultCallback<ProgramPurchaseResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramPurchaseResponseBean bean) {
                    if (ResponseBean.isSuccess(bean) && bean != null && bean.getPayProgram() != null){
                        reloadUiNow();
                    }
                }
            });
        }
        // Player errors on a network URL are ignored. For a local file that exists and can be
        // deleted, the user is told the cache is broken, and the current day is reloaded with
        // autoplay through MainThreadUtil.post with 1000. A null URL throws inside the try and is
        // ignored.
        videoPlayer.setOnErrorListener(new IVideoView.OnErrorListener<VideoView>() {
            @Override
            public void onError(VideoView v) {
                try {
                    if (videoPlayer.getUrl().startsWith("http")) {
                    } else {
                        File f = new File(videoPlayer.getUrl());
                        if (f.exists()) {
                            if (f.delete()) {
                                ViewUtil.showToast(getContext(), "缓存文件异常，请重新下载");
                                MainThreadUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadCurrent(true);
                                    }
                                }, 1000);
                            }
                        } else {
                        }
                    }
                }catch(Exception e){}
            }
        });
    }

    /**
     * Logs a webGuideToPay event only when the pay context carries a non-empty referring page id.
     * It requires ContextManager to have a current user, whose id goes into the event.
     */
    final void logWebGuideToPay() {
        String howToPayReferPageId = getPayContext().getReferPageId();
        if (howToPayReferPageId != null && howToPayReferPageId.length() > 0) {
            final EventLoggingBean b = new EventLoggingBean();
            b.setUserId(ContextManager.getInstance().getCurrentUser().getId());
            b.setTime(new Date());
            b.setEvent("webGuideToPay");
            b.setReferer(howToPayReferPageId);
            EventLogger.logFT(b);
        }
    }

    /**
     * Pushes the selected day into the player and the info labels: the video, the resume position
     * from dailyPositions, and the play mode (wifiAuto when autoPlay is true, manual otherwise).
     * With no selected day, the player gets a null video with position 0 and the labels are
     * cleared.
     */
    private void reloadCurrent(boolean autoPlay) {

        VideoBean video = dailyAdapter.selectedDaily != null ? VideoManager.getInstance().getCachedVideo(dailyAdapter.selectedDaily.getVideoId()) : null;
        UserProgramDailyHistoryStatBean stat = dailyAdapter.selectedDaily != null ? ProgramManager.getInstance().getUserProgramDailyStat(dailyAdapter.selectedDaily.getId()) : null;
        videoPlayer.setParams(program != null ? program.getId() : 0, video, dailyAdapter.selectedDaily != null ? getDailyPosition(dailyAdapter.selectedDaily.getId()) : 0, autoPlay ? VideoPlayerView.PlayMode.wifiAuto : VideoPlayerView.PlayMode.manual);
        videoTitle.setText(video != null ? video.getTitle() : null);
        // Shows the user's training count for this day, for example count 3 inside the count text.
        // It is cleared when no stat is cached.
        videoPlayCount.setText(stat != null ? "第" + stat.getCount() + "次训练" : null);
        videoEquipment.setText(video != null ? video.getInstrument() : null);
        videoDuration.setText(video != null ? TimeUtils.timeDuration5(video.getTime() * 1000) : null);

        // If the current listener already follows this video's file, nothing below changes. The
        // listener is kept and the status refresh is skipped when the same day reloads, as after a
        // finished download.
        if (video != null && (video.getFile() != null && downloadListener != null && video.getFile().equals(downloadListener.url))) {
        } else {
            // Otherwise the old listener is detached from its job. A new one is attached only when
            // a job already exists for this video's file; with no job the listener stays null
            // until HdUrlCallback installs one.
            DownloadTask downloadTask = downloadListener != null ? DownloadManager.getInstance().getDownloadJob(downloadListener.url) : null;
            if (downloadTask != null) {
                downloadTask.removeListener(downloadListener);
            }
            downloadListener = null;
            if (video != null) {
                downloadTask = DownloadManager.getInstance().getDownloadJob(video.getFile());
                if (downloadTask != null) {
                    downloadListener = new VideoDownloadListener(video.getFile());
                    downloadTask.addListener(downloadListener);
                }
            }

            updateDownloadStatus();
            updateFavStatus();
        }
    }

    /**
     * Chooses one of the five states. The button is hidden with no selected day or no file name.
     * It shows done when the local file exists, not downloaded when DownloadManager has no info,
     * and paused when info exists but no job. Otherwise it shows in progress if the job is running
     * and waiting if not.
     */
    private void updateDownloadStatus() {
        if (dailyAdapter.selectedDaily == null) {
            downloadStatus.itemView.setVisibility(View.GONE);
            return;
        }
        VideoBean video = VideoManager.getInstance().getCachedVideo(dailyAdapter.selectedDaily.getVideoId());
        if (video == null || video.getFile() == null || video.getFile().trim().length() == 0) {
            downloadStatus.itemView.setVisibility(View.GONE);
            return;
        }

        File file = DownloadManager.getInstance().getVideoFile(video.getFile());

        if (file.exists()) {
            downloadStatus.itemView.setVisibility(View.VISIBLE);
            downloadStatus.show(downloadStatus.done);

        } else {
            DownloadTask job = DownloadManager.getInstance().getDownloadJob(video.getFile());
            DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(video.getFile());
            if (info == null) {
                downloadStatus.itemView.setVisibility(View.VISIBLE);
                downloadStatus.show(downloadStatus.undo);
            } else {
                if (job == null) {
                    downloadStatus.itemView.setVisibility(View.VISIBLE);
                    downloadStatus.show(downloadStatus.pause);
                } else {
                    downloadStatus.itemView.setVisibility(View.VISIBLE);
                    if (job.isRunning()) {
                        downloadStatus.show(downloadStatus.ing);
                    } else {
                        downloadStatus.show(downloadStatus.waiting);
                    }
                    // The percent text is set for both running and waiting jobs. For example,
                    // position 300 of length 1200 gives 25, and a zero length gives an empty text.
                    downloadStatus.ing.setText(job.getInfo().getDefaultItemLength() > 0 ? "" + (int) (job.getInfo().getDefaultItemCurrentPosition() * 100.0F / job.getInfo().getDefaultItemLength()) : "");

                }
            }
        }
    }

    /**
     * In landscape the more menu is hidden. In portrait it is shown unless the pre-roll ad is
     * showing, in which case its visibility is left as it is.
     */
    private void updateMenuMoreVisibility() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    menuMore.setVisibility(View.GONE);
                } else {
                    if(!videoPlayer.isPreAdvShowing()) {
                        menuMore.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Selected only when a day is selected and ProgramManager reports its video as a favorite.
     */
    private void updateFavStatus() {
        videoFav.setSelected(dailyAdapter.selectedDaily != null && ProgramManager.getInstance().isUserFavVideos(dailyAdapter.selectedDaily.getVideoId()));
    }

    /**
     * Download button tap. Nothing happens without a selected day, without a file name, or when
     * the file is already stored. An existing job is cancelled, so the button toggles between
     * downloading and stopped. Otherwise the download chain starts from DownloadClickRunnable
     * behind an access check: free programs start at once, and logged-in users pass if the program
     * is purchased or is VIP-free and they are VIP. Other logged-in users have the purchase
     * checked with the server, and logged-out users go to login.
     */
    @BindClick(R.id.downloadStatusContainer)
    public void onDownloadClicked(View v) {
        if (dailyAdapter.selectedDaily == null) {
            return;
        }
        VideoBean video = VideoManager.getInstance().getCachedVideo(dailyAdapter.selectedDaily.getVideoId());
        if (video == null || video.getFile() == null || video.getFile().trim().length() == 0) {
        } else {
            File file = new File(DownloadManager.getInstance().getVideoPath(video.getFile()));
            if (file.exists()) {
            } else {
                DownloadTask job = DownloadManager.getInstance().getDownloadJob(video.getFile());
                if (job != null) {
                    // After cancelling, the status is redrawn from DownloadManager's current info
                    // and job.
                    DownloadManager.getInstance().cancelDownloadRightNow(job);
                    updateDownloadStatus();
                } else {
                    Runnable download = new DownloadClickRunnable(this, video);
                    if (ProgramBean.isFree(program)) {
                        download.run();
                    } else if (ProgramBean.isFree(program) || ContextManager.getInstance().isLoggedIn()) {
                        if (PaymentManager.getInstance().isProgramPurchased(program.getId()) || (ProgramBean.isVFree(program) && ContextManager.getInstance().isVip())) {
                            download.run();
                        } else {
                            showDefaultLoading();
                            PaymentManager.getInstance().checkProgramPurchase(getContext(), program.getId(), new ActionTask.ResultCallback<ProgramPurchaseResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, ProgramPurchaseResponseBean bean) {
                                    dismissLoading();
                                    if (ResponseBean.isSuccess(bean)) {
                                        if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
                                            download.run();
                                        } else {
                                            logWebGuideToPay();
                                            // This pay flow gets a null pay context and 180 as the
                                            // last argument, unlike the getPayContext() and 0 used
                                            // by the other gates.
                                            FlowUtil.startProgramPay(getHostInterface(), bean, program.getId(), null, 180);
                                        }
                                    } else {
                                        showNetworkError(bean);
                                    }
                                }
                            });
                        }
                    } else {
                        FlowUtil.startLogin(getHostInterface(), null, 0);
                    }
                }
            }
        }
    }

    /**
     * Toggles the favorite for the selected day's video: it is removed when ProgramManager has an
     * entry and added otherwise. Both results are handled on the UI thread, and only success
     * redraws the favorite view. A day must be selected.
     */
    @BindClick(R.id.favStatus)
    public void clickFavoriteView(View view) {
        final int videoId = dailyAdapter.selectedDaily.getVideoId();
        UserFavVideo userFavVideo = ProgramManager.getInstance().getFavVideoByVideoId(videoId);
        if (userFavVideo != null) {
            showDefaultLoading();
            ProgramManager.getInstance().requestRemoveUserFavVideo(getContext(), userFavVideo.getId(), videoId, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final ResponseBean result) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (ResponseBean.isSuccess(result)) {
                                updateFavStatus();
                            } else {
                                showNetworkError(result);
                            }
                        }
                    });
                }
            });
        } else {
            showDefaultLoading();
            ProgramManager.getInstance().requestAddUserFavVideo(getContext(), videoId, programId, dailyAdapter.selectedDaily.getId(), new ActionTask.ResultCallback<IdResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final IdResponseBean result) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (ResponseBean.isSuccess(result)) {
                                updateFavStatus();
                            } else {
                                showNetworkError(result);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Full refresh of program-level info from caches. It covers the expiry date from pay info,
     * comment and play counts, as many avatars as usersContainer has children, the day count, the
     * ad line, download and favorite state, and whether the day strip is shown.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        PayProgramBean payProgram = PaymentManager.getInstance().getPayInfoProgram(programId);
        if (payProgram == null || payProgram.getFailureTime() == null) {
            expireTime.setText(null);
        } else {
            expireTime.setText("使用日期至" + TimeUtils.format("yyyy年MM月dd日", payProgram.getFailureTime()));
        }

        ProgramStatBean programState = program != null ? ProgramManager.getInstance().getCachedProgramState(program.getId()) : null;
        commentCount.setText(programState != null ? programState.getCommentCount() + "" : null);
        allCount.setText(programState != null ? programState.getPlayCount() + "人训练" : null);

        List<UserProgramHistoryBean> allHistories = program != null ? ProgramManager.getInstance().getProgramUserHistoriesDistinct(program.getId()) : null;
        int size = allHistories != null ? allHistories.size() : 0;
        // Avatars fill the container's children in order. With 2 histories and 5 slots, slots 0
        // and 1 show avatars, and slots 2 to 4 are hidden and their images cleared.
        for (int i = 0; i < size && i < usersContainer.getChildCount(); i++) {
            LazyLoadingImageView im = (LazyLoadingImageView) usersContainer.getChildAt(i);
            im.setVisibility(View.VISIBLE);
            final UserProgramHistoryBean his = allHistories.get(i);
            UserBean user = UserManager.getInstance().getCachedUser(his.getUserId());
            im.setImageIdSmallRound(user != null ? user.getAvatar() : null);
        }
        for (int i = size; i < usersContainer.getChildCount(); i++) {
            View child = usersContainer.getChildAt(i);
            child.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(child);
        }

        trainCount.setText(program != null ? program.getProgramDailyList().size() + "次训练" : "训练");
        // Joins ad type and ad text with a colon. Type A and text B give "A: B", only text B gives
        // "B", and neither hides the ad line.
        String extra = "";
        if (program != null) {
            if (program.getAdType() != null && program.getAdType().trim().length() > 0)
                extra = extra + program.getAdType();
            if (program.getAdText() != null && program.getAdText().trim().length() > 0) {
                if (extra.length() > 0) {
                    extra = extra + ": ";
                }
                extra = extra + program.getAdText();
            }
        }
        extraText.setText(extra);
        extraContainer.setVisibility(extra.length() > 0 ? View.VISIBLE : View.GONE);

        updateDownloadStatus();
        updateFavStatus();

        // The strip is hidden for a program with at most one day.
        programDailyContainer.setVisibility(program == null || program.getProgramDailyList() == null || program.getProgramDailyList().size() <= 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNotification(String notification, Object obj) {
        if ("NOTIFICATION_COMMENT_UPDATE".equals(notification)) {
            reloadUiNow();
        }
    }

    /**
     * An orientation change can hide or show the more menu.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateMenuMoreVisibility();
    }

    /**
     * Dismisses a finish prompt left open and re-enables the player's orientation listener, which
     * onStop disables.
     */
    @Override
    protected void onStart() {
        super.onStart();

        dismissAlert();
        try {
            videoPlayer.enableOrientationListener();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            videoPlayer.disableOrientationListener();
        } catch (Exception e) {
        }
    }

    /**
     * Back press is handled in order. A visible bottom panel is hidden first, and in landscape the
     * screen turns to portrait. Then, unless the pre-roll ad is showing, the user is asked to
     * finish when 90 percent or more has played or the post-roll ad is showing, or is warned about
     * losing progress when more than 5 percent has played. Only when none of these applies does
     * the normal back run, for example at 3 percent.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.bottomContent);
        if (f != null && f.isVisible()) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.slide_down_out).hide(f).commitAllowingStateLoss();
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Returns only when the portrait request took effect, so a later press can leave.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                return;
            }
        }

        if(!videoPlayer.isPreAdvShowing()) {
            if (videoPlayer.getPlayedPercent() >= 90 || videoPlayer.isAfterAdvShowing()) {
                showAlertFinish(getHostInterface(), "训练已完成，要不要打卡晒一晒?", "晒一晒", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing records the day, counts the play, opens the train-finish
                        // screen and closes this one. The play-count call is wrapped so its
                        // failure does not stop the rest.
                        ProgramManager.getInstance().finishProgramDaily(getApplicationContext(), program.getId(), dailyAdapter.selectedDaily.getId(), getPayContext().getPlanId(), getPayContext().getPlanItemId(), null);
                        try {
                            ProgramManager.getInstance().addProgramDailyPlayCount(getContext(), dailyAdapter.selectedDaily.getId());
                        } catch (Exception e) {
                        }
                        FlowUtil.startTrainFinish(getHostInterface(), dailyAdapter.selectedDaily, getPayContext().getPlanId(), getPayContext().getPlanItemId());
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                return;
            } else if (videoPlayer.getPlayedPercent() > 5) {
                // The positive button continues training through the default empty listener; only
                // the negative one closes the screen.
                showAlertFinish(getHostInterface(), "现在退出将不能保存训练进度及数据，确认要结束训练吗？", "继续训练", "确认结束", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onVideoPlayerShowLoading(VideoPlayerView videoPlayerView) {
    }

    @Override
    public void onVideoPlayerHideLoading(VideoPlayerView videoPlayerView) {
    }

    /**
     * Time of the last counted start, used by finish() to detect a video that has not become
     * ready. It stays 0 until the first start.
     */
    private long playStartTime;

    /**
     * Counts a start only when the URL differs from the last one seen, so pausing and resuming the
     * same video changes nothing. On a new URL it marks the strip as playing, reports the day
     * start and records the time.
     */
    @Override
    public void onVideoPlay(VideoPlayerView videoPlayerView) {
        String lastPlayId = this.lastPlayUrl;
        if (lastPlayId == null || !lastPlayId.equals(videoPlayerView.getUrl())) {
            dailyAdapter.playing = true;
            dailyAdapter.notifyDataSetChanged();
            ProgramManager.getInstance().startProgramDaily(this, program.getId(), dailyAdapter.selectedDaily.getId(), getPayContext().getPlanId(), getPayContext().getPlanItemId());
            try {
                final VideoPlayerViewHasAdv player = videoPlayer;
                final String url = videoPlayerView.getUrl();
                // Queued through MainThreadUtil with 3000. When it runs, the start is added to
                // playStartTimes only if the player still holds the same URL object, so a start
                // for a video that has since been replaced is not recorded.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player.getUrl() == url) {
                            VideoBean video = VideoManager.getInstance().getCachedVideo(dailyAdapter.selectedDaily.getVideoId());
                            List<Long> playTimes = playStartTimes.get(video.getUrl());
                            if (playTimes == null) {
                                playTimes = new ArrayList<Long>();
                                playStartTimes.put(video.getUrl(), playTimes);
                            }
                            playTimes.add(System.currentTimeMillis());
                        }
                    }
                }, 3000);
                playStartTime = System.currentTimeMillis();
            } catch (Exception e) {
            }
        }
        // Updated on every play, resumes included.
        lastPlayUrl = videoPlayerView.getUrl();
    }

    @Override
    public void onVideoPause(VideoPlayerView videoPlayerView) {
    }

    /**
     * Records the day as finished at once. When the post-roll ad is showing, the rest of the
     * finish handling waits for onAdvAfterFinish.
     */
    @Override
    public void onVideoFinish(VideoPlayerView videoPlayerView) {

        ProgramManager.getInstance().finishProgramDaily(getApplicationContext(), program.getId(), dailyAdapter.selectedDaily.getId(), getPayContext().getPlanId(), getPayContext().getPlanItemId(), null);

        if (videoPlayer.isAfterAdvShowing()) {
        } else {
            handlePlayFinish(null);
        }
    }

    /**
     * Completes a played day: clears the playing mark, returns to portrait, counts the play and
     * opens the train-finish screen. It then resets the day's resume point to 0 and selects the
     * given day, or the next one when daily is null, without autoplay. The risky steps sit in
     * separate try blocks, so one failure does not skip the others.
     */
    final void handlePlayFinish(ProgramDailyBean daily) {
        dailyAdapter.playing = false;
        dailyAdapter.notifyDataSetChanged();
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ProgramManager.getInstance().addProgramDailyPlayCount(this, dailyAdapter.selectedDaily.getId());
        } catch (Exception e) {
        }
        FlowUtil.startTrainFinish(getHostInterface(), dailyAdapter.selectedDaily, getPayContext().getPlanId(), getPayContext().getPlanItemId());
        try {
            saveDailyPosition(dailyAdapter.selectedDaily.getId(), 0);
            // Comes after startTrainFinish and saveDailyPosition, which both use the finished day
            // before selectedDaily is replaced.
            changeDailyImpl(daily == null ? ProgramBean.getNextDaily(program, dailyAdapter.selectedDaily.getId()) : daily, false);
        } catch (Exception e) {
        }
    }

    @BindClick(R.id.commentAll)
    public void onCommendAllClicked(View v) {
        showCommentFragment();
    }

    /**
     * Fetches fresh comment counts first. With at least one comment the comment list opens;
     * otherwise, including after a failed request, the comment editor opens.
     */
    @BindClick(R.id.comment)
    public void onCommentClicked(View v) {
        if (program != null) {
            showDefaultLoading();
            ProgramManager.getInstance().queryProgramState(getContext(), program.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean bean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(bean) && bean.getProgramStat().getCommentCount() > 0) {
                        FlowUtil.startProgramCommentList(getHostInterface(), program.getId(), null);
                    } else {
                        FlowUtil.startProgramCommentEdit(getHostInterface(), program.getId(), null, null, null);
                    }
                }
            });
        }
    }

    @BindClick(R.id.share)
    public void onShareClicked(View v) {
        if (program != null) {
            ShareBusiness.getInstance().showShareProgram(getActivity(), program);
        }
    }

    @BindClick(R.id.info)
    public void onInfoClicked(View v) {
        EventLogger.logEvent("program_detail_click_intro");
        showDescFragment();
    }

    @BindClick(R.id.dailyAll)
    public void onDailyAllClicked(View v) {
        EventLogger.logEvent("program_detail_click_daily_list");
        showDailyAllFragment();
    }

    @BindClick(R.id.extra)
    public void onExtraClicked(View v) {
        EventLogger.logEvent("program_detail_click_addtion");
        if (program != null) {
            ProtocolUrlHandler.parseUrl(this, program.getAdUrl());
        }
    }

    @BindClick(R.id.programUser)
    public void onProgramUserClicked(View v) {
        EventLogger.logEvent("program_detail_click_train_feed");
        if (program != null) {
            FlowUtil.startProgramFeeds(this, program.getId());
        }
    }

    @Override
    public void onDailyAllCloseClicked(View view) {
        hideDailyAllFragment();
    }

    /**
     * Switches through the same gate as the strip and scrolls the strip to the day, even when the
     * gate ends in the pay flow.
     */
    @Override
    public void onDailyClicked(ProgramDailyBean daily) {
        handleDailyChange(daily);
        dailyRecyclerView.smoothScrollToPosition(ProgramBean.getDailyIndex(program, daily.getId()));
    }

    @Override
    public void onCommentCloseClicked(View v) {
        hideCommentFragment();
    }

    /**
     * Hidden trigger for the playback feedback prompt: five taps on the comment title within 1500
     * ms of a burst's first tap report the current network URL. Taps at 0, 300, 600, 900 and 1200
     * ms report, but a tap at 1600 ms starts a new burst at count 1. Local files and empty URLs
     * are ignored.
     */
    @Override
    public void onCommentTitleClicked(View v) {
        String url = videoPlayer.getUrl();
        if (url == null || url.trim().length() == 0) {
        } else if(url.startsWith("http")) {
            long now = System.currentTimeMillis();
            if (now - lastTitleClickTime > 1500) {
                lastTitleClickTime = now;
                titleClickCount = 1;
            } else {
                titleClickCount++;
                if (titleClickCount >= 5) {
                    lastTitleClickTime = 0;
                    titleClickCount = 0;

                    try{
                        // Clears the recorded starts so finish() does not report the same URL
                        // again.
                        playStartTimes.clear();
                        onReportError(this, Arrays.asList(url));
                    }catch(Exception e){}
                }
            }
        }
    }

    @Override
    public void onDescCloseClicked(View view) {
        hideDescFragment();
    }

    /**
     * Play button behind the same access gate as day switching. Without Wi-Fi, and with a URL that
     * is not an existing file, the user confirms before playback starts; otherwise playback starts
     * right away.
     */
    @Override
    @BindClick(R.id.playContainer)
    public void onPlayClicked(View v) {
        if (program != null) {
            final Runnable play = new Runnable() {
                @Override
                public void run() {
                    if (!DeviceNetworkUtils.isWiFiConnected(getContext()) && !FileUtil.isFileExist(videoPlayer.getUrl())) {
                        com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "当前wifi不可用，确认要播放吗？", "播放", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                videoPlayer.startPlayback();
                            }
                        }, null);
                    } else {
                        videoPlayer.startPlayback();
                    }
                }
            };

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    if (ProgramBean.isFree(program)) {
                        play.run();
                    } else if (ProgramBean.isVFree(program) && ContextManager.getInstance().isVip()) {
                        play.run();
                    } else if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
                        play.run();
                    } else {
                        showDefaultLoading();
                        PaymentManager.getInstance().checkProgramPurchase(getContext(), program.getId(), new ActionTask.ResultCallback<ProgramPurchaseResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ProgramPurchaseResponseBean agreement) {
                                dismissLoading();
                                if (ResponseBean.isSuccess(agreement)) {
                                    if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
                                        play.run();
                                    } else {
                                        logWebGuideToPay();
                                        FlowUtil.startProgramPay(getHostInterface(), agreement, program.getId(), getPayContext(), 0);
                                    }
                                } else {
                                    showNetworkError(agreement);
                                }
                            }
                        });
                    }
                }
            };
            run.run();
        }
    }

    /**
     * The more menu is hidden while either ad plays, and each ad's end shows it again only in
     * portrait.
     */
    @Override
    public void onAdvPreStart(VideoPlayerViewHasAdv v) {
        menuMore.setVisibility(View.GONE);
    }

    @Override
    public void onAdvPreFinish(VideoPlayerViewHasAdv v) {

        if(!isLandscape()) {
            menuMore.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAdvAfterStart(VideoPlayerViewHasAdv v) {
        menuMore.setVisibility(View.GONE);
    }

    /**
     * The end of the post-roll ad completes the finish handling that onVideoFinish deferred.
     */
    @Override
    public void onAdvAfterFinish(VideoPlayerViewHasAdv v) {
        if(!isLandscape()) {
            menuMore.setVisibility(View.VISIBLE);
        }

        handlePlayFinish(null);
    }

    /**
     * Offers a single item to quit the program. After confirmation the quit request is sent, the
     * program preview opens, and this screen finishes without waiting for the response. The
     * callback finishes again on success or shows a network error. Returning false reports the
     * menu click as not consumed.
     */
    @BindClick(R.id.menuMore)
    public void onMenuMoreClicked(final View view) {

        final String quit = "放弃该训练";

        final String[] all = {quit};

        ViewUtil.showPopupMenu(view, all, new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (quit.equals(item.getTitle())) {
                    com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "放弃该训练，则之前的训练进度及次数丢失。确定要放弃吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDefaultLoading();
                                ProgramManager.getInstance().requestQuitProgram(getContext(), programId, new ActionTask.ResultCallback<ResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                                        if (ResponseBean.isSuccess(resp)) {
                                            finish();
                                        } else {
                                            showNetworkError(resp);
                                        }
                                    }
                                });
                                FlowUtil.startProgramDetailPreview(getHostInterface(), program.getId(), null);
                                finish();
                            }
                        }, null);
                }
                return false;
            }
        });

    }

    /**
     * Uses the cached share response when present. Otherwise it queries the remaining invite count
     * and caches a successful result before opening the invite page.
     */
    @BindClick(R.id.vipGift)
    public void onVipGifClicked(final View v) {
        if (vipShareResponse != null) {
            FlowUtil.startVipInvite(getHostInterface(), vipShareResponse.getCount(), vipShareResponse.getUrl(), program != null ? program.getTitle() : null);
        } else {
            showDefaultLoading();
            ShareBusiness.getInstance().queryShareVipLeftCountForProgram(getContext(), programId, new ActionTask.ResultCallback<ShareMemberResponse>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ShareMemberResponse responseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)) {
                        vipShareResponse = responseBean;
                        FlowUtil.startVipInvite(getHostInterface(), responseBean.getCount(), responseBean.getUrl(), program != null ? program.getTitle() : null);
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        }
    }

    /**
     * Asks the user to send feedback; confirming opens the feedback screen with the failing URLs.
     * The activity is a parameter because ReportErrorOnActivityRunnable calls this with whichever
     * activity is on top.
     */
    protected void onReportError(Activity activity, List<String> errorUrls){
        com.valnovio.talrizo.util.ViewUtil.showAlert(AppUtil.getIContext(activity),"我们检测到你可能遇到视频播放问题，你可以向我们反馈","去反馈","取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlowUtil.startFeedback(activity, errorUrls);
            }
        }, null);
    }

}
