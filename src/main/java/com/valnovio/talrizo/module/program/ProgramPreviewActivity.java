/*
 * Shows a preview screen for one training program, with its image, title, play count, a horizontal
 * list of daily videos, a web-rendered description and join or buy controls. init reads the
 * program id, then either uses the cached program or queries it before calling setupContent, which
 * fetches missing daily videos, program stats and purchase info. Each successful fetch calls
 * reloadUiNow, so reloadUi re-reads those caches into the views. The shared program field stays
 * null until it is loaded, so most UI methods check it first. Join clicks branch among joining at
 * once, re-checking the purchase, or opening the payment flow, while drag gestures are forwarded
 * to SlideUpHelper.
 */
package com.valnovio.talrizo.module.program;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.PayProgramBean;
import com.talrizo.core.bean.response.ProgramPurchaseResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ProgramStatResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.webview.WebView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.webview.WebViewFragment;
import com.valnovio.talrizo.ui.FakeLayoutContainer;
import com.valnovio.talrizo.ui.NavBar;
import com.valnovio.talrizo.util.SlideUpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@BindLayout(R.layout.program_preview)
public class ProgramPreviewActivity extends BaseActivityPh implements WebView.PreHandleEventListener, NotificationCenter.NotificationListener{

    @BindView(R.id.navbar)
    NavBar navBar;
    /**
     * The second nav bar is handed to slideUpHelper together with topContainer, and its menu
     * button opens sharing just like navBar's.
     */
    @BindView(R.id.navbar2)
    NavBar navBar2;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * The adapter reads the program field directly, so it must be notified after program or the
     * video cache changes; reloadUi does this.
     */
    DailyAdapter dailyAdapter = new DailyAdapter();

    @BindView(R.id.programImage)
    LazyLoadingImageView programImage;
    @BindView(R.id.playButton)
    View playButton;
    @BindView(R.id.programTitle)
    TextView programTitle;
    @BindView(R.id.programDesc)
    TextView programDesc;
    @BindView(R.id.dailyAllContainer)
    View dailyAllContainer;
    @BindView(R.id.feeJoinButton)
    View feeJoinButton;
    @BindView(R.id.feeJoinText)
    TextView feeJoinText;

    @BindView(R.id.vipJoinLogo)
    View vipJoinLogo;
    @BindView(R.id.expireTime)
    TextView expireTime;

    @BindView(R.id.topContainer)
    View topContainer;
    /**
     * adjustContentHeight sets its height to the content area minus the nav bar, and setupContent
     * hands it to slideUpHelper.
     */
    @BindView(R.id.fakeLayoutContainer)
    FakeLayoutContainer fakeLayoutContainer;
    @BindView(R.id.descContainer)
    View descContainer;
    @BindView(R.id.contentContainer)
    View contentContainer;

    /**
     * Holds the slide-up animation state; onDestroy cancels its animation.
     */
    SlideUpHelper slideUpHelper = new SlideUpHelper();

    /**
     * Null until it is found in the cache or returned by the query in init.
     */
    ProgramBean program;

    /**
     * The description web view fragment that setupContent places into webViewContent.
     */
    Fragment programDescFragment;

    /**
     * Item view for one program day, inflated from program_preview_item.
     */
    static class DailyViewHolder extends BaseViewHolder {

        @BindView(R.id.itemImage)
        LazyLoadingImageView imageView;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.desc)
        TextView desc;

        @BindView(R.id.borderLeft)
        View borderLeft;
        @BindView(R.id.borderRight)
        View borderRight;
        @BindView(R.id.gap)
        View gap;

        public DailyViewHolder(ViewGroup parent) {
            super(parent, R.layout.program_preview_item);
        }
    }

    /**
     * Binds the days from program's daily list, with video details taken from VideoManager's cache
     * rather than from the day itself.
     */
    class DailyAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<DailyViewHolder> {
        @Override
        public int getItemCount() {
            // Reports zero items while program or its daily list is missing, so the adapter can be
            // attached before the program loads.
            return program!=null && program.getProgramDailyList()!=null ?program.getProgramDailyList().size() : 0;
        }

        @Override
        public void onBindViewHolder(DailyViewHolder holder, int position) {
            // If the video is not cached yet, the image and subtitle are set to null;
            // loadDailyVideos fills the cache and reloadUiNow rebinds the list.
            ProgramDailyBean programDaily = program.getProgramDailyList().get(position);
            VideoBean video = VideoManager.getInstance().getCachedVideo(programDaily.getVideoId());
            holder.imageView.setImageIdMedium(video!=null ? video.getPhoto() : null);
            // Labels are 1-based, so position 0 shows "Day1" and position 2 shows "Day3".
            holder.title.setText("Day" + (position+1));
            holder.desc.setText(video != null ? video.getTitle() : null);

            // With 3 items, position 0 gets the left border and a gap, position 1 only a gap, and
            // position 2 the right border with no gap; a single item shows both borders and no
            // gap.
            holder.borderLeft.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.borderRight.setVisibility(position == getItemCount()-1 ? View.VISIBLE : View.GONE);
            holder.gap.setVisibility(position == getItemCount()-1 ? View.GONE : View.VISIBLE);

        }

        @Override
        public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DailyViewHolder holder = new DailyViewHolder(parent);
            return holder;
        }
    }

    /**
     * Fetches the program's stats and, on success, reloads the UI, where reloadUi and
     * refreshCommentCount read them back with getCachedProgramState.
     */
    private void loadProgramState() {
        ProgramManager.getInstance().queryProgramState(ProgramPreviewActivity.this, program.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean bean) {
                if (ResponseBean.isSuccess(bean)){
                    reloadUiNow();
                }
            }
        });
    }

    /**
     * Requests only the videos missing from the cache: for days with video ids 5, 7 and 9 where 7
     * is cached, it queries [5, 9], and it sends nothing when all are cached. It needs program and
     * its daily list to be non-null.
     */
    private void loadDailyVideos() {
        List<Integer> videoIds = new ArrayList<Integer>();
        Iterator<ProgramDailyBean> iterator = program.getProgramDailyList().iterator();
        while(iterator.hasNext()) {
            ProgramDailyBean d = iterator.next();
            VideoBean video = VideoManager.getInstance().getCachedVideo(d.getVideoId());
            if (video == null) {
                videoIds.add(d.getVideoId());
            }
        }
        if (videoIds.size()>0) {
            VideoManager.getInstance().queryVideos(getContext(), videoIds, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        reloadUiNow();
                    }
                }
            });
        }
    }

    /**
     * Needs program already set; it is called from init on a cache hit or from the program query
     * callback on the UI thread. It starts the video and stats requests first, then installs the
     * description fragment, renders once with cached data and sets the slide-up parameters.
     */
    private void setupContent() {
        loadDailyVideos();
        loadProgramState();

        slideUpHelper.setFakeLayoutContainer((FakeLayoutContainer) findViewById(R.id.fakeLayoutContainer));

        String url = ProgramBean.getProgramDescUrl(program);
        programDescFragment = WebViewFragment.build(url, false);
        // commitAllowingStateLoss lets the replace go through even when this runs after the
        // activity state was saved, for example when the program query returns late.
        getSupportFragmentManager().beginTransaction().replace(R.id.webViewContent, programDescFragment).commitAllowingStateLoss();

        // Renders right away with whatever is cached; the requests started above trigger further
        // reloads when they succeed.
        reloadUiNow();

        setupSlideUp();

        // Only when PaymentManager holds no pay info for this program is the purchase checked
        // again, and the UI reloads only if the response carries a pay program.
        PayProgramBean payProgramBean = program != null ? PaymentManager.getInstance().getPayInfoProgram(program.getId()) : null;
        if (payProgramBean == null) {
            // 再确认一次
            PaymentManager.getInstance().checkProgramPurchase(ProgramPreviewActivity.this, program.getId(), new ActionTask.ResultCallback<ProgramPurchaseResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramPurchaseResponseBean bean) {
                    if ((ResponseBean.isSuccess(bean) && bean!=null && bean.getPayProgram()!=null)) {
                        reloadUiNow();
                    }
                }
            });
        }

    }

    /**
     * Converts 48dp and 100dp to pixels for the current density, for example 96 and 200 px at
     * density 2.0, and passes them to slideUpHelper with topContainer and navBar2.
     */
    private void setupSlideUp() {
        final int t = ViewUtil.dipToPx(getContext(), 48);
        final int b = ViewUtil.dipToPx(getContext(), 100);

        slideUpHelper.setSlideUpParams(topContainer, navBar2, t, b);
    }

    /**
     * Logs a webGuideToPay event only when the pay context has a non-empty referring page id,
     * tagged with the current user's id and the current time.
     */
    private void logPayGuideEvent() {
        String referer = getPayContext().getReferPageId();
        if (referer!=null && referer.length()>0) {
            EventLoggingBean eventLog = new EventLoggingBean();
            eventLog.setUserId(ContextManager.getInstance().getCurrentUser().getId());
            eventLog.setTime(new Date());
            eventLog.setEvent("webGuideToPay");
            eventLog.setReferer(referer);
            EventLogger.logFT(eventLog);
        }
    }

    /**
     * Sizes fakeLayoutContainer to fill the content area below navBar, for example content 1800 px
     * and nav bar 150 px give 1650 px, and requests layout only when that value changes. While
     * either view still has zero height it re-posts itself every 250 ms until both are measured.
     * Any Throwable is caught and ignored, which also stops further retries.
     */
    private void adjustContentHeight() {
        try {
            if (contentContainer.getHeight() > 0 && fakeLayoutContainer.getHeight() > 0) {
                int newHeight = contentContainer.getHeight()-navBar.getHeight();
                if (newHeight != fakeLayoutContainer.getHeight()) {
                    fakeLayoutContainer.getLayoutParams().height = newHeight;
                    fakeLayoutContainer.requestLayout();
                }
            } else {
                // Views not laid out yet; retry shortly
                contentContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustContentHeight();
                    }
                }, 250);
            }
        } catch(Throwable t) {}
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        int programId = savedInstanceState.getInt("KEY_I_PROGRAM_ID");
        if (programId == 0) {
            return;
        }

        // The pay context gets fromType 2 and the program id before any purchase flow; the join,
        // pay and play flows pass this context on.
        getPayContext().setFromType(2);
        getPayContext().setProgramId(programId);

        // Registers for comment updates, which onNotification turns into a status refresh.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");

        adjustContentHeight();

        // Attached before the program is known; getItemCount returns 0 until then.
        recyclerView.setHorizontalAdapter(dailyAdapter);


        this.program = ProgramManager.getInstance().getCachedProgram(programId);
        // On a cache miss a loading indicator is shown while this single id is queried; the first
        // returned program is used, and a failed or empty response shows a network error instead.
        if (program == null) {
            showDefaultLoading();

            List<Integer> programIds = Arrays.asList(programId);
            ProgramManager.getInstance().queryPrograms(this, programIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final  ProgramResponseBean responseBean) {
                    ProgramPreviewActivity.this.dismissLoading();
                    if (ResponseBean.isSuccess(responseBean) && responseBean.getPrograms().size()>0) {
                        // Setting program and running setupContent touch views and fragments, so
                        // both are posted to the UI thread.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgramPreviewActivity.this.program = responseBean.getPrograms().get(0);
                                ProgramPreviewActivity.this.setupContent();
                            }
                        });
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        } else {
            setupContent();
        }

        // Both nav bars share one share action, and showShareProgram2 ignores taps while program
        // is null.
        navBar.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareProgram2();
            }
        });
        navBar2.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareProgram2();
            }
        });

        // The purchase check runs whether or not the program was cached, so after success the join
        // label and expiry date follow the server's answer; the refresh is posted to the UI
        // thread.
        PaymentManager.getInstance().checkProgramPurchase(getContext(), programId, new ActionTask.ResultCallback<ProgramPurchaseResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramPurchaseResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgramPreviewActivity.this.refreshStatus();
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void reloadUi(ModelNotifier notifier) {
        programImage.setImageIdLarge(program!= null?program.getPhoto():null);
        programTitle.setText(program != null ? program.getTitle() : null);

        ProgramStatBean programStatBean = program != null ? ProgramManager.getInstance().getCachedProgramState(program.getId()) : null;
        // The play count is shown with a text suffix, for example 120 becomes "120人训练过"; the text
        // is cleared while stats are not cached.
        programDesc.setText(programStatBean != null ? programStatBean.getPlayCount()+"人训练过" : null);

        dailyAdapter.notifyDataSetChanged();
        refreshStatus();

        // The container for all days shows only when there are more than one; with one day or none
        // it is hidden.
        this.dailyAllContainer.setVisibility(program != null && program.getProgramDailyList() != null && program.getProgramDailyList().size()>1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onPreHandleEvent(MotionEvent event, float oldTransitionX, float oldTransitionY, float dx, float dy, boolean xMoved, boolean yMoved) {
        return slideUpHelper.onPreHandleEvent(event, oldTransitionX, oldTransitionY, dx, dy, xMoved, yMoved);
    }

    @Override
    public void onPreHandleEventEnd(MotionEvent event) {
        slideUpHelper.onPreHandleEventEnd(event);
    }

    @BindClick(R.id.commentButton)
    public void onCommentClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(this, null);
            return;
        }

        if (program != null) {
            showDefaultLoading();
            ProgramManager.getInstance().queryProgramState(getContext(), program.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean bean) {
                    ProgramPreviewActivity.this.dismissLoading();
                    if (ResponseBean.isSuccess(bean) && bean.getProgramStat().getCommentCount()>0) {
                        FlowUtil.startProgramCommentList(getHostInterface(), program.getId(), null);
                    } else {
                        FlowUtil.startProgramCommentEdit(getHostInterface(), program.getId(), null, null, null);
                    }
                }
            });
        }
    }

    private void showShareProgram2() {
        if (program != null) {
            ShareBusiness.getInstance().showShareProgram(getActivity(), program);
        }
    }

    /**
     * Looks up the comment count view in the root view and shows the cached count when it is above
     * zero, for example 12 shows "12"; when it is zero or not cached, the view's visibility is
     * left as it was.
     */
    private void refreshCommentCount() {
        View rootView= getView();
        TextView commentCountView = (TextView) rootView.findViewById(R.id.commentCount);

        ProgramStatBean ps = program != null ? ProgramManager.getInstance().getCachedProgramState(program.getId()) : null;
        if (ps!=null && ps.getCommentCount()>0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText("" + ps.getCommentCount());
        }
    }

    /**
     * feeJoinButton is hidden for free programs. The label checks purchase first, then a VIP user
     * with a VIP-free program, then falls back to the buy text; for example an unpurchased
     * VIP-free program seen by a VIP user gets the member label.
     */
    private void refreshJoinState() {
        feeJoinButton.setVisibility(ProgramBean.isFree(program) ? View.GONE : View.VISIBLE);
        feeJoinText.setText(program != null && PaymentManager.getInstance().isProgramPurchased(program.getId()) ?
            "已购买，直接加入" : ContextManager.getInstance().isVip() && ProgramBean.isVFree(program) ?
                "会员专享，直接加入" : "即刻购买");

        // When the pay info carries a failure time, its date is shown as year, month and day in
        // place of the VIP logo; otherwise the logo shows and the date is hidden.
        PayProgramBean pp = program != null ? PaymentManager.getInstance().getPayInfoProgram(program.getId()) : null;
        if (pp != null && pp.getFailureTime() != null) {
            vipJoinLogo.setVisibility(View.GONE);
            expireTime.setVisibility(View.VISIBLE);
            expireTime.setText("使用日期至：" + TimeUtils.format("yyyy年MM月dd日", pp.getFailureTime()));
        } else {
            vipJoinLogo.setVisibility(View.VISIBLE);
            expireTime.setVisibility(View.GONE);
        }
        // Uses the same free check as feeJoinButton, so the play button shows only for programs
        // that are not free.
        playButton.setVisibility(!ProgramBean.isFree(program) ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from reloadUi, from the purchase check started in init and from comment
     * notifications.
     */
    private void refreshStatus() {
        refreshCommentCount();
        refreshJoinState();
    }

    @BindClick({R.id.feeJoinButton, R.id.vipJoinButton})
    public void onJoinClicked(View v) {
        if (program == null) {
            return;
        }

        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }

        if (ProgramBean.isFree(program) || ContextManager.getInstance().isLoggedIn()) {
            // Logs a free or purchased/VIP join event, then requests the join; on success it opens
            // the joined program detail with the same pay context and finishes this activity, and
            // on failure it shows a network error.
            final Runnable joinAction = new Runnable() {
                @Override
                public void run() {
                    if (ProgramBean.isFree(program)) {
                        EventLogger.logEvent("click_program_preview_join_free");
                    } else {
                        EventLogger.logEvent("click_program_preview_join_vip_purchased");
                    }

                    ProgramPreviewActivity.this.showDefaultLoading();
                    ProgramManager.getInstance().requestJoinProgram(ProgramPreviewActivity.this.getContext(), program.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                            ProgramPreviewActivity.this.dismissLoading();
                            if (ResponseBean.isSuccess(bean)) {
                                FlowUtil.startProgramDetailJoined(getHostInterface(), program.getId(), null, ProgramPreviewActivity.this.getPayContext());
                                ProgramPreviewActivity.this.getActivity().finish();
                            } else {
                                showNetworkError(bean);
                            }
                        }
                    });
                }
            };
            // Joins at once when the program is free, already purchased, or VIP-free for a VIP
            // user. Otherwise the purchase is checked again: if it is now purchased the join runs,
            // else buy and pay-guide events are logged and the payment flow opens with the
            // response bean and pay context.
            if (ProgramBean.isFree(program) || PaymentManager.getInstance().isProgramPurchased(program.getId()) || (ProgramBean.isVFree(program) && ContextManager.getInstance().isVip())) {
                joinAction.run();
            } else {

                ProgramPreviewActivity.this.showDefaultLoading();
                // 再确认一次
                PaymentManager.getInstance().checkProgramPurchase(getContext(), program.getId(), new ActionTask.ResultCallback<ProgramPurchaseResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ProgramPurchaseResponseBean bean) {
                        ProgramPreviewActivity.this.dismissLoading();

                        if (ResponseBean.isSuccess(bean)) {
                            if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
                                joinAction.run();
                            } else {
                                EventLogger.logEvent("click_program_preview_join_buy");
                                ProgramPreviewActivity.this.logPayGuideEvent();
                                FlowUtil.startProgramPay(getHostInterface(), bean, program.getId(), getPayContext(), 180);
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

    @BindClick(R.id.playButton)
    public void onPlayClicked(View v) {
        if (program != null) {
            FlowUtil.startPlayVideo(this, (ProgramDailyBean) program.getProgramDailyList().get(0), getPayContext(), true, 0);
        }
    }

    @Override
    public void onNotification(String notificationName, Object notificationObject) {
        if ("NOTIFICATION_COMMENT_UPDATE".equals(notificationName)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshStatus();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        slideUpHelper.cancelAnimation();
        super.onDestroy();
    }
}
