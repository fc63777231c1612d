/*
 * Turns scanned QR text and in-app protocol URLs into navigation, account and payment actions
 * inside the app. handerQrCodeScanResult reads the t query parameter of a scan to drive TV pairing
 * flows: login, clock-in, comments and training-history check-in. Anything else goes to parseUrl,
 * which sends protocol URLs to parseProtocolUrl and opens web URLs in the in-app web view.
 * parseProtocolUrl dispatches on the URI path to FlowUtil screens, manager queries, or share and
 * pay calls. Many branches share one pattern: use the manager's cached object if present,
 * otherwise show loading, query, dismiss loading in the callback and read the object again.
 */
package com.valnovio.talrizo.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ProtocolUtil;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.WeChatPaymentInfoBean;
import com.talrizo.core.bean.response.FeedTagsResponseBean;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.GroupsResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ProgramHistoryResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.RedeemResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.bean.response.UserVideoHistoryStatResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.bean.shop.ShopService;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.bean.shop.response.ShopServiceResponseBean;
import com.talrizo.core.bean.shop.response.ShopThirdPayResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.url.OutSideUrlParserActivity;
import com.valnovio.talrizo.wxapi.IWeChatApi;
import com.talrizo.payment.alipay.PayResult;
import com.talrizo.payment.alipay.PayStarter;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers only. isRFProtocol, which decides whether a URL takes the path-dispatch route, is
 * called unqualified and is not declared here, so it comes from the ProtocolUtil superclass.
 */
public class ProtocolUrlHandler extends ProtocolUtil {
    /**
     * Opens the training-finish screen for a program day recorded in a training history, after
     * updating the status of the TV QR code identified by id. It needs both the program, for the
     * daily entry, and that day's video, so it fetches whichever is missing before showing
     * anything. A failed fetch shows a network error and opens nothing.
     */
    static void dakaProgram(final BaseActivity activity, String id, final UserTrainingHistoryBean history) {
        // The status update is sent first. No result of this call is checked before the lookup
        // chain continues.
        AppUtil.tvUpdateQrStatus(activity, id, 1, null);

        // Last step. It looks up the program and daily entry again, then starts the finish screen
        // with the plan and plan item ids taken from the history. If either lookup returns null,
        // it does nothing.
        final Runnable showClockResultFinalRunnable = new Runnable() {
            @Override
            public void run() {
                ProgramBean program = ProgramManager.getInstance().getCachedProgram(history.getProgramId());
                // ProgramBean.getDailyBean picks the day matching the history's daily id. A null
                // program short-circuits to null, so the single null check below covers both
                // misses.
                ProgramDailyBean dailyBean = program != null ? ProgramBean.getDailyBean(program, history.getProgramDailyId()) : null;
                if (dailyBean != null) {
                    FlowUtil.startTrainFinish(activity, dailyBean, id, 1, history.getPlanId(), history.getPlanItemId());
                }
            }
        };

        // Second step, run once the program is available. It checks the daily entry's video
        // through getCachedVideo and, if that returns null, queries the single video id first. The
        // final step therefore only runs after the video is known.
        final Runnable showClockResultRunnable = new Runnable() {
            @Override
            public void run() {
                ProgramBean program = ProgramManager.getInstance().getCachedProgram(history.getProgramId());
                ProgramDailyBean dailyBean = program != null ? ProgramBean.getDailyBean(program, history.getProgramDailyId()) : null;
                if (dailyBean != null) {
                    VideoBean video = VideoManager.getInstance().getCachedVideo(dailyBean.getVideoId());
                    if (video != null) {
                        showClockResultFinalRunnable.run();
                    } else {
                        activity.showDefaultLoading();
                        VideoManager.getInstance().queryVideos(activity, Arrays.asList(dailyBean.getVideoId()), new ActionTask.ResultCallback<VideosResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse result, VideosResponseBean resps) {
                                // Loading is dismissed before the success check, so the indicator
                                // clears on both outcomes.
                                activity.dismissLoading();
                                if (ResponseBean.isSuccess(resps)) {
                                    showClockResultFinalRunnable.run();
                                } else {
                                    com.talrizo.core.util.ViewUtil.showNetworkError(activity, resps);
                                }
                            }
                        });
                    }
                }
            }
        };

        // Entry point of the chain. A missing program triggers a one-id query, and the second step
        // then reads getCachedProgram again. If the query succeeds but that lookup still returns
        // null, the chain ends without opening a screen.
        if (ProgramManager.getInstance().getCachedProgram(history.getProgramId()) == null) {
            activity.showDefaultLoading();
            ProgramManager.getInstance().queryPrograms(activity, Arrays.asList(history.getProgramId()), new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse result, ProgramResponseBean resps) {
                    activity.dismissLoading();
                    if (ResponseBean.isSuccess(resps)) {
                        showClockResultRunnable.run();
                    } else {
                        com.talrizo.core.util.ViewUtil.showNetworkError(activity, resps);
                    }
                }
            });
        } else {
            showClockResultRunnable.run();
        }
    }

    /**
     * Run records only get the QR status update; no screen is opened.
     */
    static void dakaRun(final BaseActivity activity, String id, final UserTrainingHistoryBean history) {
        AppUtil.tvUpdateQrStatus(activity, id, 1, null);
    }

    /**
     * Same lookup-then-open pattern as dakaProgram, for a structured training found by the
     * history's st id. The history id, kcal and cost time are passed to the finish screen; kcal
     * and cost time are converted with intValue.
     */
    static void dakaSt(final BaseActivity activity, String id, final UserTrainingHistoryBean history) {
        AppUtil.tvUpdateQrStatus(activity, id, 1, null);

        final Runnable showClockResultRunnable = new Runnable() {
            @Override
            public void run() {
                StructuredTrainingBean training = MovementManager.getInstance().getSt(history.getStId());
                if (training != null) {
                    FlowUtil.startTrainFinish(activity, training, id, history.getId(), history.getKcal().intValue(), history.getCostTime().intValue(), 1, history.getPlanId(), history.getPlanItemId());
                }
            }
        };

        // If getSt returns null, the trainings are queried by the single st id and the runnable
        // calls getSt again afterwards. A successful reply that still leaves getSt null opens
        // nothing.
        if (MovementManager.getInstance().getSt(history.getStId()) == null) {
            activity.showDefaultLoading();
            MovementManager.getInstance().queryStructedTrainings(activity, Arrays.asList(history.getStId()), new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse result, StructuredTrainingsResponseBean resps) {
                    activity.dismissLoading();
                    if (ResponseBean.isSuccess(resps)) {
                        showClockResultRunnable.run();
                    } else {
                        com.talrizo.core.util.ViewUtil.showNetworkError(activity, resps);
                    }
                }
            });
        } else {
            showClockResultRunnable.run();
        }
    }

    /**
     * Video variant of the same pattern. Only one object is needed, so there is a single
     * fetch-if-missing step before the finish screen opens.
     */
    static void dakaVideo(final BaseActivity activity, String id, final UserTrainingHistoryBean history) {
        AppUtil.tvUpdateQrStatus(activity, id, 1, null);

        final Runnable showClockResultRunnable = new Runnable() {
            @Override
            public void run() {
                VideoBean video = VideoManager.getInstance().getCachedVideo(history.getVideoId());
                if (video != null) {
                    FlowUtil.startTrainFinish(activity, video, id, 1, history.getPlanId(), history.getPlanItemId());
                }
            }
        };

        if (VideoManager.getInstance().getCachedVideo(history.getVideoId()) == null) {
            activity.showDefaultLoading();
            VideoManager.getInstance().queryVideos(activity, Arrays.asList(history.getVideoId()), new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse result, VideosResponseBean resps) {
                    activity.dismissLoading();
                    if (ResponseBean.isSuccess(resps)) {
                        showClockResultRunnable.run();
                    } else {
                        com.talrizo.core.util.ViewUtil.showNetworkError(activity, resps);
                    }
                }
            });
        } else {
            showClockResultRunnable.run();
        }
    }


    /**
     * Handles the raw text of a QR scan. Returns -1 when the text is empty, unrecognised or
     * malformed. Returns 0 when it was handled, including when an account mismatch is reported.
     * Returns 2 when the text passed the first filter but nothing accepted it.
     */
    public static int handerQrCodeScanResult(final BaseActivity activity, final String qrcodeResult) {
        if (qrcodeResult == null || qrcodeResult.trim().length() == 0 || !(qrcodeResult.contains("http://") || qrcodeResult.contains("fit-time"))) { // 非本应用的网址或内容.
            return -1;
        }
        final Uri uri = Uri.parse(qrcodeResult);
        // t selects one of five TV flows. Any other value, or a missing t, drops through to the
        // generic URL handling after the if chain.
        String t = uri.getQueryParameter("t");
        if ("1".equals(t)) { // 手机对电视扫码登录
            // i carries the QR code id that is passed on to the server request. An empty value
            // makes the code invalid for this flow.
            String id = uri.getQueryParameter("i");
            if (TextUtils.isEmpty(id)) return -1; // 二维码错误.
            // Returns 0 as soon as the request is started. The login outcome is reported later by
            // sendTvLoginRequest.
            sendTvLoginRequest(activity, id);
            return 0;
        } else if ("2".equals(t)) { // 手机对电视扫运动内容打卡
            try {
                // p and d must parse as ints. A missing or non-numeric value throws
                // NumberFormatException, and the catch below turns it into -1.
                String id = uri.getQueryParameter("i");
                int programId = Integer.parseInt(uri.getQueryParameter("p"));
                String type = uri.getQueryParameter("f");
                int data = Integer.parseInt(uri.getQueryParameter("d"));
                String userId = uri.getQueryParameter("u");
                // The empty-id check comes after the parses, so a bad p or d yields -1 through the
                // catch before the id is ever checked. Either way the result is -1.
                if (TextUtils.isEmpty(id)) return -1; // 二维码错误.
                sendTvClockInRequest(activity, id, programId, type, data, userId);
                return 0;
            } catch (Exception e) {
                return -1;
            }
        } else if ("3".equals(t)) {// 手机对电视扫某个内容下的评论发送
            // Here the id is checked before p is parsed, and u may be empty. In that case
            // sendTvCommentRequest logs the TV in with the QR code before opening the comment
            // editor.
            String id = uri.getQueryParameter("i");
            String userId = uri.getQueryParameter("u");
            if (TextUtils.isEmpty(id)) return -1; // 二维码错误.
            try {
                int programId = Integer.parseInt(uri.getQueryParameter("p"));
                sendTvCommentRequest(activity, programId, id, userId);
                return 0;
            } catch (Exception e) {
                return -1;
            }
        } else if ("4".equals(t)) { // 手机对电视扫某个视频结束后打卡
            String id = uri.getQueryParameter("i");
            String userId = uri.getQueryParameter("u");
            if (TextUtils.isEmpty(id)) return -1; // 二维码错误.
            try {
                // v is the video id and must parse as an int. Passing it selects the four-argument
                // overload of sendTvClockInRequest.
                int videoId = Integer.parseInt(uri.getQueryParameter("v"));
                sendTvClockInRequest(activity, id, videoId, userId);
                return 0;
            } catch (Exception e) {
                return -1;
            }
        } else if ("5".equals(t)) { // 手机对电视扫训练记录打卡
            String id = uri.getQueryParameter("i");
            String userId = uri.getQueryParameter("u");
            // uthid is the training history id, parsed as a long; a missing or non-numeric value
            // returns -1. Unlike the other flows, i is not checked for emptiness here.
            long uthid;
            try {
                uthid = Long.parseLong(uri.getQueryParameter("uthid"));
            } catch (Exception e) {
                return -1;
            }
            UserBean currentUser = ContextManager.getInstance().getCurrentUser();
            // u must equal the current user's id as text. For example, u="42" matches a user whose
            // getId() gives 42. A missing u, or no logged-in user, counts as a mismatch.
            if (userId == null || currentUser == null || !userId.equals("" + currentUser.getId())) {
                com.talrizo.core.util.ViewUtil.showToast(activity, "TV端和手机端登录并非同一账号,请确认");
                activity.finish();
                // A mismatch still returns 0 because the scan was recognised; the activity closes
                // after the toast.
                return 0;
            }
            activity.showDefaultLoading();
            // Loading is shown before the history query. The result goes to
            // TrainingHistoryCallback, which is built with this activity and the QR id i.
            TrainManager.getInstance().queryUserTrainingHistoryById(activity, uthid, new TrainingHistoryCallback(activity, id));
            return 0;
        }

        if (qrcodeResult.startsWith("http://")) {
            FlowUtil.startWebView(activity.getContext(), qrcodeResult, null);
            return 0;
        } else {
            if (ProtocolUrlHandler.parseUrl(activity, qrcodeResult)) { // 应用内协议
                return 0;
            }
        }

        // 2 means the text passed the initial filter, but neither the web view branch nor parseUrl
        // consumed it.
        return 2;
    }

    /**
     * Convenience overload with no share object. The three-argument version may still read one
     * from the URL's shareObject query parameter.
     */
    public static final boolean parseProtocolUrl(BaseActivity activity, String protocolUrl) {
        return parseProtocolUrl(activity, protocolUrl, null);
    }

    /**
     * Convenience overload with no title and no share object.
     */
    public static final boolean parseUrl(BaseActivity activity, String url) {
        return parseUrl(activity, url, null, null);
    }

    /**
     * Core dispatcher. Returns false for empty input, for text without a scheme, and for http(s)
     * URLs that isRFProtocol does not accept. Protocol URLs are routed by path and are reported as
     * handled even when a branch fails with an exception. Other schemes are handed to the system
     * with a VIEW intent.
     */
    public static final boolean parseProtocolUrl(final BaseActivity activity, String protocolUrl, ShareObjectBean shareObject) {
        if (protocolUrl == null || protocolUrl.trim().length() == 0)
            return false;
        if (protocolUrl.startsWith("http://ext") || protocolUrl.startsWith("https://ext") || protocolUrl.startsWith("ext")) {
            AppHelper.startUrlInBrowser(activity, protocolUrl);
            return true;
        }


        final Uri uri = Uri.parse(protocolUrl);
        final String scheme = uri.getScheme();

        // A share object passed by the caller takes precedence. Otherwise it is read as JSON from
        // the shareObject query parameter; a parse error is swallowed so dispatch continues.
        if (shareObject == null) {
            try {
                String shareObjectStr = uri.getQueryParameter("shareObject");
                shareObject = JsonUtil.fromJsonString(shareObjectStr, ShareObjectBean.class);
            } catch (Exception e) {
            }
        }

        // Everything inside this try is guarded. An exception in any branch, such as a missing
        // numeric id, ends at the catch returning true, so a malformed protocol URL is still
        // reported as handled.
        if (isRFProtocol(protocolUrl)) {
            try {
                String path = uri.getPath();
                // With no path, the URL counts as handled unless the current activity is
                // OutSideUrlParserActivity. The same rule applies later to any path that matches
                // no branch.
                if (path == null)
                    return !(activity instanceof OutSideUrlParserActivity);
                // Paths are compared exactly and case-sensitively. Where two spellings are
                // accepted, such as /feedback and /feedBack, both are listed explicitly.
                if (path.equals("/appstore")) {
                    AppHelper.viewAppInAppStore(activity);
                    return true;
                } else if (path.equals("/appstoreSelect")) {
                    FlowUtil.showAppStoreSelect(activity);
                    return true;
                } else if (path.equals("/newWebPage")) {
                    // url is the page to open. When it is absent or empty nothing opens, but the
                    // protocol URL still counts as handled.
                    String url = uri.getQueryParameter("url");
                    if (url != null && url.length() > 0) {
                        // When the target ends with token= and SystemConfigManager.isH5Url accepts
                        // it, the current session token is appended as the value of that
                        // parameter.
                        if (url.endsWith("token=") && SystemConfigManager.getInstance().isH5Url(url)) {
                            url = url + ContextManager.getInstance().getToken();
                        }

                        // planId and itemId are appended only when both parse, because a failure
                        // on either throws into the empty catch. For example, url page?x=1 with
                        // planId=3 and itemId=7 becomes page?x=1&planId=3&itemId=7; a url without
                        // ? gets ? before planId instead. The contains checks are plain substring
                        // tests, so any occurrence of the name suppresses the append.
                        int planId = 0;
                        int itemId = 0;
                        try {
                            planId = Integer.parseInt(uri.getQueryParameter("planId"));
                            itemId = Integer.parseInt(uri.getQueryParameter("itemId"));
                            if (!url.contains("planId")) {
                                url = url + (url.contains("?") ? "&" : "?") + "planId=" + planId;
                            }
                            if (!url.contains("itemId")) {
                                url = url + (url.contains("?") ? "&" : "?") + "itemId=" + itemId;
                            }
                        } catch (Exception e) {
                        }

                        // FTRFStyle is forwarded only to targets starting with http, only when it
                        // parses to a nonzero int, and only when the target does not already
                        // contain it. A missing value throws and is ignored.
                        try {
                            if (url.startsWith("http")) {
                                int FTRFStyle = Integer.parseInt(uri.getQueryParameter("FTRFStyle"));
                                if (FTRFStyle != 0 && !url.contains("FTRFStyle")) {
                                    if (!url.contains("?")) {
                                        url += "?FTRFStyle=" + FTRFStyle;
                                    } else {
                                        url += "&FTRFStyle=" + FTRFStyle;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        // An empty or whitespace title falls back to FTRFTitle. The final url goes
                        // back through parseUrl, so a nested protocol URL is dispatched again, and
                        // a web URL opens in the web view with this title and share object.
                        String title = uri.getQueryParameter("title");
                        ProtocolUrlHandler.parseUrl(activity, url, title==null || title.trim().length()==0 ? uri.getQueryParameter("FTRFTitle") : title, shareObject);
                    }
                    return true;
                } else if (path.equals("/exitAppFtFtFt")) { // 结束Activity
                    // Finishes the activities tracked by AppManager and reports the URL as
                    // handled.
                    AppManager.getInstance().finishActivities();
                    return true;
                } else if (path.equals("/closeWebView")) { // 关闭web
                    // /closeWebView and /back both only finish the current activity.
                    activity.finish();
                    return true;
                } else if (path.equals("/webBrowser")) { // 打开浏览器
                    // A missing url opens nothing, but the URL is still consumed.
                    String url = uri.getQueryParameter("url");
                    if (url != null)
                        AppHelper.startUrlInBrowser(activity, url);
                    return true;
                } else if (path.equals("/feedback") || path.equals("/feedBack")) { // 打开反馈
                    // Feedback needs a logged-in user. Otherwise the login screen opens instead,
                    // with -1 as the third argument where other branches pass 0.
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin(activity, null, -1);
                        return true;
                    }

                    // type, when present, must be numeric. A non-numeric value throws into the
                    // outer catch, which returns true without opening anything.
                    if ("1".equals(uri.getQueryParameter("d"))) {// 跳转到新的反馈页面
                        String type = uri.getQueryParameter("type");
                        String title = uri.getQueryParameter("title");
                        String desc = uri.getQueryParameter("detail");
                        FlowUtil.startFeedback(activity, type != null ? Integer.parseInt(type) : null, title, desc);
                    } else {// 跳转到原来的页面
                        FlowUtil.startFeedbackList(activity);
                    }

                    return true;
                } else if (path.equals("/back")) { // 关闭web
                    activity.finish();
                    return true;
                } else if (path.equals("/program")) { // 跳转到课程
                    // id is required; a missing or non-numeric value makes parseInt throw, and the
                    // outer catch returns true. pageId is carried into the PayContext as the
                    // referring page.
                    final int programId = Integer.parseInt(uri.getQueryParameter("id"));
                    final String pageId = uri.getQueryParameter("pageId");
                    // autoAdd=1 asks to join the program before showing it; any other value skips
                    // joining.
                    boolean autoAdd = "1".equals(uri.getQueryParameter("autoAdd"));

                    final Runnable goToDetailRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Opens the detail screen from getCachedProgram when possible.
                            // Otherwise it queries the single id and opens the first returned
                            // program, and does nothing if the query fails or the list is empty.
                            ProgramBean program = ProgramManager.getInstance().getCachedProgram(programId);
                            PayContext context = new PayContext();
                            context.setReferPageId(pageId);
                            if (program != null) {
                                FlowUtil.startProgramDetail(activity, program.getId(), null, context);
                            } else {
                                activity.showDefaultLoading();
                                ProgramManager.getInstance().queryPrograms(activity, Arrays.asList(programId), new ActionTask.ResultCallback<ProgramResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse result, ProgramResponseBean resps) {
                                        activity.dismissLoading();
                                        if (result.isSuccess() && resps != null && resps.isSuccess()) {
                                            if (resps.getPrograms() != null && resps.getPrograms().size() > 0) {
                                                ProgramBean programBean = resps.getPrograms().get(0);
                                                FlowUtil.startProgramDetail(activity, programBean.getId(), null, context);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    };

                    // The join request is sent only when isJoinedProgram is false. The detail
                    // opens after the join callback whatever its result, so a failed join still
                    // shows the program.
                    if (autoAdd && !ProgramManager.getInstance().isJoinedProgram(programId)) {
                        activity.showDefaultLoading();
                        ProgramManager.getInstance().requestJoinProgram(activity, programId, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse result, ResponseBean resps) {
                                activity.dismissLoading();
                                goToDetailRunnable.run();
                            }
                        });
                    } else {
                        goToDetailRunnable.run();
                    }

                    return true;
                } else if (path.equals("/timer")) { // 跳转到计时器列表
                    FlowUtil.startTimerList(activity);
                    return true;
                } else if (path.equals("/info")) { // 跳转到文章
                    // id is required. A cached info opens directly; otherwise the single id is
                    // queried and the first returned item is shown. A failed or empty reply leaves
                    // the screen unchanged.
                    final int infoId = Integer.parseInt(uri.getQueryParameter("id"));
                    InfoBean info = InfoManager.getInstance().getCachedInfo(infoId);
                    if (info != null) {
                        FlowUtil.startInfoDetail(activity, info);
                    } else {
                        activity.showDefaultLoading();
                        InfoManager.getInstance().queryInfos(activity, Arrays.asList(infoId), new ActionTask.ResultCallback<InfosResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse result, InfosResponseBean resps) {
                                activity.dismissLoading();
                                if (resps != null && resps.isSuccess() && resps.getInfos() != null && resps.getInfos().size() > 0) {
                                    FlowUtil.startInfoDetail(activity, resps.getInfos().get(0));
                                }
                            }
                        });
                    }
                    return true;
                } else if (path.equals("/feed")) { // 跳转到feed
                    // Feed and user ids are parsed as longs with no fallback, so a missing id
                    // falls to the outer catch.
                    long id = Long.parseLong(uri.getQueryParameter("id"));
                    FlowUtil.startFeedDetail(activity, id);
                    return true;
                } else if (path.equals("/user")) { // 跳转到对方信息
                    long id = Long.parseLong(uri.getQueryParameter("id"));

                    FlowUtil.startUserProfile(activity, id);
                    return true;
                } else if (path.equals("/home")) {
                    try {
                        // tabIndex defaults to 0 when missing or non-numeric. The surrounding try
                        // also swallows failures of startHome, so this branch always returns true.
                        int tabIndex = 0;
                        try {
                            tabIndex = Integer.parseInt(uri.getQueryParameter("tabIndex"));
                        }catch(Exception e){}
                        FlowUtil.startHome(activity, tabIndex);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (path.equals("/video")) { // 播放视频
                    // All three ids default to 0. planId and itemId share one try, so a bad planId
                    // also leaves itemId at 0, while a bad itemId keeps an already parsed planId.
                    int planId = 0;
                    int planItemId = 0;
                    int videoId = 0;
                    try {
                        if (uri.getQueryParameter("id") != null)
                            videoId = Integer.parseInt(uri.getQueryParameter("id"));
                    } catch (Exception e) {
                    }
                    try {
                        if (uri.getQueryParameter("planId") != null) {
                            planId = Integer.parseInt(uri.getQueryParameter("planId"));
                        }
                        if (uri.getQueryParameter("itemId") != null) {
                            planItemId = Integer.parseInt(uri.getQueryParameter("itemId"));
                        }
                    } catch (Exception e) {
                    }
                    PayContext payContext = new PayContext();
                    // Only nonzero plan ids are copied into the PayContext; otherwise its own
                    // values are left in place.
                    if (planId != 0) payContext.setPlanId(planId);
                    if (planItemId != 0) payContext.setPlanItemId(planItemId);

                    int vid = videoId;
                    // A nonzero video id plays that video, fetching it first if getCachedVideo
                    // returns null. Id 0 instead plays the url query parameter directly, which may
                    // be null.
                    if (vid != 0) {
                        VideoBean video = VideoManager.getInstance().getCachedVideo(vid);
                        if (video == null) {
                            activity.showDefaultLoading();
                            VideoManager.getInstance().queryVideos(activity, Arrays.asList(vid), new ActionTask.ResultCallback<VideosResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse result, VideosResponseBean resps) {
                                    activity.dismissLoading();
                                    if (resps != null && resps.isSuccess()) {
                                        if (resps.getVideos() != null && resps.getVideos().size() > 0) {
                                            VideoBean video = resps.getVideos().get(0);
                                            FlowUtil.startPlayVideo(activity, video, payContext, 0);
                                        }
                                    }
                                }
                            });
                            // Returns before the query finishes. The player opens from the
                            // callback only if the reply holds at least one video.
                            return true;
                        } else {
                            FlowUtil.startPlayVideo(activity, video, payContext, 0);
                        }
                    } else {
                        FlowUtil.startPlayVideo(activity, uri.getQueryParameter("url"), null, payContext);
                    }
                    return true;
                } else if (path.equals("/userSearch") || path.equals("/searchUser")) { // 搜索用户
                    FlowUtil.startUserSearch(activity);
                    return true;
                } else if (path.equals("/infoSearch")) { // 搜索文章和话题
                    FlowUtil.startInfoAndTopicSearch(activity, uri.getQueryParameter("k"));
                    return true;
                } else if (path.equals("/topic")) { // 跳转到话题
                    long id = Long.parseLong(uri.getQueryParameter("id"));
                    // Topic ids are longs. A cached topic opens at once; otherwise queryTopic runs
                    // and its topic opens on success.
                    GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(id);
                    if (topic != null) {
                        FlowUtil.startTopicDetail(activity, topic, null);
                    } else {
                        activity.showDefaultLoading();
                        GroupManager.getInstance().queryTopic(activity, id, new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse result, GroupTopicResponseBean resps) {
                                activity.dismissLoading();
                                if (resps != null && resps.isSuccess()) {
                                    FlowUtil.startTopicDetail(activity, resps.getGroupTopic(), null);
                                }
                            }
                        });
                    }
                    return true;
                } else if (path.equals("/group")) { // 跳转到小组
                    // A cached group opens at once. Otherwise all groups are queried and the cache
                    // is read again for this id, so an id missing from that list opens nothing.
                    final long id = Long.parseLong(uri.getQueryParameter("id"));
                    GroupBean group = GroupManager.getInstance().getCachedGroup(id);
                    if (group != null) {
                        FlowUtil.startGroupDetail(activity, group.getId());
                    } else {
                        activity.showDefaultLoading();
                        GroupManager.getInstance().queryAllGroups(activity, new ActionTask.ResultCallback<GroupsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse result, GroupsResponseBean resps) {
                                activity.dismissLoading();
                                if (resps != null && resps.isSuccess()) {
                                    GroupBean group = GroupManager.getInstance().getCachedGroup(id);
                                    if (group != null) {
                                        FlowUtil.startGroupDetail(activity, group.getId());
                                    }
                                }
                            }
                        });
                    }
                    return true;
                } else if (path.equals("/follow")) { // 关注用户
                    // Following requires login; otherwise the login screen opens and the URL
                    // counts as handled.
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin(activity, null, 0);
                        return true;
                    }

                    final long id = Long.parseLong(uri.getQueryParameter("id"));
                    Runnable runFollow = new Runnable() {
                        @Override
                        public void run() {
                            // Following needs the other user's state object from
                            // getCachedUserState. If that is still null, the runnable does nothing
                            // and no toast appears.
                            UserStatBean other = UserManager.getInstance().getCachedUserState(id);
                            if (other != null) {
                                UserManager.getInstance().requestFollowUser(activity, other, new ActionTask.ResultCallback<ResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse result, ResponseBean resps) {
                                        if (ResponseBean.isSuccess(resps)) {
                                            com.talrizo.core.util.ViewUtil.showToast(activity, "关注成功");
                                        } else {
                                            com.talrizo.core.util.ViewUtil.showNetworkError(activity, resps);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // When no state is cached, it is fetched first and runFollow then reads it
                    // again. A failed fetch shows a network error instead.
                    if (UserManager.getInstance().getCachedUserState(id) != null) {
                        runFollow.run();
                    } else {
                        UserManager.getInstance().requestUserState(activity, id, new ActionTask.ResultCallback<UserStatResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse result, UserStatResponseBean resps) {
                                if (ResponseBean.isSuccess(resps)) {
                                    runFollow.run();
                                } else {
                                    com.talrizo.core.util.ViewUtil.showNetworkError(activity, resps);
                                }
                            }
                        });
                    }
                    return true;
                } else if (path.equals("/pointsRecord")) {
                    FlowUtil.startPointsRecords(activity);
                    return true;
                } else if (path.equals("/coupons")) {
                    // Coupons open only for a logged-in user; others are sent to login.
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin(activity, null, 0);
                    } else {
                        FlowUtil.startShopCoupons(activity);
                    }
                    return true;
                } else if (path.equals("/webShare")) {
                    // Share fields are copied one-to-one from query parameters of the same names,
                    // and absent parameters become null. The tag is fixed to h5.
                    ShareObjectBean so = new ShareObjectBean();
                    so.setTitle(uri.getQueryParameter("title"));
                    so.setUrl(uri.getQueryParameter("url"));
                    so.setContent(uri.getQueryParameter("content"));
                    so.setImage(uri.getQueryParameter("image"));
                    so.setSinaDesc(uri.getQueryParameter("sinaDesc"));
                    so.setSinaTitle(uri.getQueryParameter("sinaTitle"));
                    so.setWeixinTimelineDesc(uri.getQueryParameter("weixinTimelineDesc"));
                    so.setTag("h5");
                    // type is required. A missing or non-numeric value throws before any share
                    // call is made.
                    int type = Integer.parseInt(uri.getQueryParameter("type"));
                    so.setWxMiniProgramTitle(uri.getQueryParameter("wxMiniProgramTitle"));
                    so.setWxMiniProgramUrl(uri.getQueryParameter("wxMiniProgramUrl"));
                    so.setWxMiniProgramId(uri.getQueryParameter("wxMiniProgramId"));
                    so.setWxMiniProgramPath(uri.getQueryParameter("wxMiniProgramPath"));
                    so.setWxMiniProgramDesc(uri.getQueryParameter("wxMiniProgramDesc"));
                    so.setWxMiniProgramImage(uri.getQueryParameter("wxMiniProgramImage"));

                    // type picks the share call: 1 shareWeibo, 22 shareWechat, 23 shareWechatFeed,
                    // 6 shareQQZone, 24 shareQQ. Any other number shares nothing but still returns
                    // true.
                    switch (type) {
                        case 1:
                            ShareBusiness.getInstance().shareWeibo(activity, so, true, null, null);
                            break;
                        case 22:
                            ShareBusiness.getInstance().shareWechat(activity, so, true, null, null);
                            break;
                        case 23:
                            ShareBusiness.getInstance().shareWechatFeed(activity, so, true, null, null);
                            break;
                        case 6:
                            ShareBusiness.getInstance().shareQQZone(activity, so, true, null, null, null);
                            break;
                        case 24:
                            ShareBusiness.getInstance().shareQQ(activity, so, true, null, null, null);
                            break;
                    }
                    return true;
                } else if (path.equals("/webSMS")) {
                    // Passes the mobile and message parameters to AppHelper.sendSms unchanged.
                    AppHelper.sendSms(activity, uri.getQueryParameter("mobile"), uri.getQueryParameter("message"));
                    return true;
                } else if (path.equals("/infoComment")) {
                    // The info id must parse as an int; otherwise the outer catch returns true.
                    FlowUtil.startInfoCommentList(activity, Integer.parseInt(uri.getQueryParameter("id")), null);
                    return true;
                } else if (path.equals("/infoCommentHot")) {
                    FlowUtil.startInfoHotCommentList(activity, Integer.parseInt(uri.getQueryParameter("id")));
                    return true;
                } else if (path.equals("/mall")) {
                    // The title parameter is passed as the shop main screen's third argument and
                    // the url argument is null. By contrast, /mallClassifyPage also forwards url.
                    String id = uri.getQueryParameter("title");
                    FlowUtil.startShopMain(activity, null, id);

                    return true;
                } else if (path.equals("/memberPayHome")) {
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin(activity, null, 0);
                        return true;
                    }
                    // After the login check, the VIP pay screen opens with a PayContext whose from
                    // type is 6.
                    PayContext payContext = new PayContext();
                    payContext.setFromType(6);
                    FlowUtil.startVipPay(activity, payContext, 0);

                    return true;
                } else if (path.equals("/feedTag")) {
                    long id = Long.parseLong(uri.getQueryParameter("id"));
                    // The feed tag id is required as a long. The tag detail opens without any
                    // cache lookup.
                    FlowUtil.startFeedTagDetailActivity(activity, id, null);
                    return true;
                } else if (path.equals("/mallItemDetail")) {
                    // itemId is required. skuId is optional and stays null when missing or
                    // non-numeric, since only NumberFormatException is caught around it.
                    int itemId = Integer.parseInt(uri.getQueryParameter("itemId"));
                    Integer skuId = null;
                    try {
                        skuId = Integer.parseInt(uri.getQueryParameter("skuId"));
                    } catch (NumberFormatException e) {
                    }
                    FlowUtil.startShopItem(activity, itemId, skuId);
                    return true;
                } else if (path.equals("/imagePreview")) {
                    String id = uri.getQueryParameter("id");
                    String url = uri.getQueryParameter("url");
                    // An id preview takes precedence over a url preview. An id without a slash is
                    // URL-decoded as UTF-8 first, so a%2Fb becomes a/b; an id that already
                    // contains a slash is used as is.
                    if (id != null && id.trim().length() > 0) {
                        FlowUtil.startImagePreview(activity, !id.contains("/") ? URLDecoder.decode(id, "utf-8") : id);
                    } else if (url != null && url.trim().length() > 0) {
                        FlowUtil.startImagePreviewWithUrl(activity, url);
                    }
                    return true;
                } else if (path.equals("/daka")) {
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin(activity, null, 0);
                        return true;
                    }
                    boolean toFeedFlow = "1".equalsIgnoreCase(uri.getQueryParameter("toFeedFlow"));
                    Long tagId = null;
                    // tagId stays null when missing or non-numeric, which means no tag.
                    try {
                        tagId = Long.parseLong(uri.getQueryParameter("tagId"));
                    } catch (Exception e) {
                    }
                    // With no tag, or a tag already returned by getCachedFeedTag, the feed editor
                    // opens at once with a TrainContext of type 4 carrying the tag id.
                    if (tagId == null || FeedManager.getInstance().getCachedFeedTag(tagId) != null) {
                        TrainContext trainContext = new TrainContext();
                        trainContext.setType(4);
                        trainContext.setTagId(tagId);

                        FlowUtil.startFeedEdit(AppUtil.getIContext(activity), trainContext, 0);
                    } else {
                        // Otherwise feed tags are queried first. The editor opens in the callback
                        // whatever the result, with the same context values.
                        activity.showDefaultLoading();
                        final Long tagIdFinal = tagId;
                        FeedManager.getInstance().queryFeedTags(activity, new ActionTask.ResultCallback<FeedTagsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse result, FeedTagsResponseBean resps) {
                                activity.dismissLoading();
                                TrainContext trainContext = new TrainContext();
                                trainContext.setType(4);
                                trainContext.setTagId(tagIdFinal);

                                FlowUtil.startFeedEdit(AppUtil.getIContext(activity), trainContext, 0);
                            }
                        });
                    }

                    return true;
                } else if (path.equals("/orderDetail")) {
                    // Order details need login. A logged-out user gets no screen and no login
                    // prompt, but the URL still counts as handled.
                    if (ContextManager.getInstance().isLoggedIn()) {
                        String sid = uri.getQueryParameter("serialId");
                        if (sid != null) {
                            String userId = uri.getQueryParameter("userId");
                            // With a userId parameter, the order opens only when userId equals the
                            // current user's id as text, and no cache check is made. A mismatch
                            // opens nothing.
                            if (userId != null) {
                                if (userId.equals("" + ContextManager.getInstance().getCurrentUser().getId())) {
                                    FlowUtil.startShopOrderDetail(activity, sid);
                                }
                            } else if (ShopCacheManager.getInstance().getCachedOrder(sid) != null) {
                                // Without userId, a cached order opens at once. Otherwise it is
                                // queried and opens only if the reply succeeds and contains an
                                // order.
                                FlowUtil.startShopOrderDetail(activity, sid);
                            } else {
                                activity.showDefaultLoading();
                                ShopCacheManager.getInstance().queryOrder(activity, sid, new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                                    @Override
                                    public void actionFinished(final ActionRequest request, final ActionResponse result, final ShopOrderResponseBean response) {
                                        activity.dismissLoading();
                                        if (ResponseBean.isSuccess(response) && response.getOrder() != null) {
                                            FlowUtil.startShopOrderDetail(activity, sid);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    return true;
                } else if (path.equals("/mallSupportDetail")) {
                    // After-sale detail needs login. A userId parameter, when given, must match
                    // the current user, or the branch returns without doing anything.
                    if (ContextManager.getInstance().isLoggedIn()) {
                        String serialId = uri.getQueryParameter("serialId");
                        String userId = uri.getQueryParameter("userId");
                        if (!(userId == null || userId.equals("" + ContextManager.getInstance().getCurrentUser().getId()))) {
                            return true;
                        }
                        if (serialId != null) {
                            final String sid = serialId;
                            // The chain needs the service and then its order. Loading shown at any
                            // step is dismissed either in startServiceDetailRunnable or on an
                            // error path.
                            final ShopService service = ShopCacheManager.getInstance().getCachedService(serialId);
                            final Runnable startServiceDetailRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Runs last. It dismisses loading, reads the service again,
                                    // and opens the exchange and refund screen with the service's
                                    // order serial id and entry id.
                                    activity.dismissLoading();
                                    ShopService service = ShopCacheManager.getInstance().getCachedService(sid);
                                    if (service != null) {
                                        FlowUtil.startShopExchangeRefundService(activity, service.getOrderSerialId(), service.getOrderEntryId());
                                    }
                                }
                            };

                            // Runs after a successful service query. If the order behind the
                            // service is not cached, it is queried first, then the detail step
                            // runs. A failed order query dismisses loading and shows the error.
                            final Runnable requestServiceRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    ShopService service = ShopCacheManager.getInstance().getCachedService(sid);
                                    if ((service != null ? ShopCacheManager.getInstance().getCachedOrder(service.getOrderSerialId()) : null) == null) {
                                        activity.showDefaultLoading();
                                        ShopCacheManager.getInstance().queryOrder(activity, service.getOrderSerialId(), new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                                            @Override
                                            public void actionFinished(final ActionRequest request, final ActionResponse result, final ShopOrderResponseBean orderResp) {
                                                if (ResponseBean.isSuccess(orderResp)) {
                                                    startServiceDetailRunnable.run();
                                                } else {
                                                    activity.dismissLoading();
                                                    activity.showNetworkError(orderResp);
                                                }
                                            }
                                        });
                                    } else {
                                        startServiceDetailRunnable.run();
                                    }
                                }
                            };

                            // A cached service skips both queries and goes straight to the detail
                            // step, even when its order is not cached.
                            if (service == null) {
                                activity.showDefaultLoading();
                                ShopCacheManager.getInstance().queryService(activity, serialId, new ActionTask.ResultCallback<ShopServiceResponseBean>() {
                                    @Override
                                    public void actionFinished(final ActionRequest request, final ActionResponse result, final ShopServiceResponseBean response) {
                                        if (ResponseBean.isSuccess(response)) {
                                            requestServiceRunnable.run();
                                        } else {
                                            activity.dismissLoading();
                                            activity.showNetworkError(response);
                                        }
                                    }
                                });
                            } else {
                                startServiceDetailRunnable.run();
                            }
                        }
                    }

                    return true;
                } else if (path.equals("/refreshPayMember")) {
                    // This path and the next two only ask ContextManager to refresh, with no
                    // callback, and open no screen.
                    ContextManager.getInstance().checkVip(activity, null);
                    return true;
                } else if (path.equals("/refreshUserState")) {
                    ContextManager.getInstance().updateUserState(activity, null);
                    return true;
                } else if (path.equals("/updateUserTrainState")) {
                    ContextManager.getInstance().queryMyProfile(activity, null);
                    return true;
                } else if (path.equals("/mallClassifyPage")) {
                    // url and title are both optional and are forwarded to the shop main screen.
                    FlowUtil.startShopMain(activity, uri.getQueryParameter("url"), uri.getQueryParameter("title"));
                    return true;
                } else if (path.equals("/messageCenter")) {
                    // The message center is login-gated, like coupons and follow.
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin(activity, null, 0);
                        return true;
                    }
                    FlowUtil.startMessages(activity);
                    return true;
                } else if (path.equals("/run")) {
                    // Recognised, but does nothing besides reporting the URL as handled.
                    return true;
                } else if (path.equals("/activities")) { // 跳转到活动列表中
                    FlowUtil.startActivities(activity);
                    return true;
                } else if (path.equals("/stTraining")) {
                    // id is required; mode defaults to 0 when missing or non-numeric.
                    int stId = Integer.parseInt(uri.getQueryParameter("id"));
                    int mode = 0;
                    try {
                        mode = Integer.parseInt(uri.getQueryParameter("mode"));
                    } catch (Exception e) {
                    }

                    // 两个参数都解析成功时才使用，否则都为0
                    Integer planId = 0;
                    Integer planItemId = 0;
                    try {
                        int parsedPlanId = Integer.parseInt(uri.getQueryParameter("planId"));
                        int parsedItemId = Integer.parseInt(uri.getQueryParameter("itemId"));
                        // Each parsed value replaces the 0 default only when it is nonzero.
                        if (parsedPlanId != 0) planId = parsedPlanId;
                        if (parsedItemId != 0) planItemId = parsedItemId;
                    } catch (Exception e) {
                    }

                    // The PayContext always receives both ids, 0 when they were not supplied.
                    PayContext payContext = new PayContext();
                    payContext.setPlanId(planId);
                    payContext.setPlanItemId(planItemId);
                    FlowUtil.startStructedPlanPreview(activity, stId, payContext, mode);

                    return true;
                } else if (path.equals("/motionLibraryHome")) {
                    // This path and the next few open a fixed screen with no parameters.
                    FlowUtil.startMovementHome(activity);
                    return true;
                } else if (path.equals("/STHome")) {
                    FlowUtil.startStructedHome(activity);
                    return true;
                } else if (path.equals("/bodyRecord")) {
                    FlowUtil.startBodyMeasuresments(activity);
                    return true;
                } else if (path.equals("/mallPay")) {
                    // A missing or blank sid does nothing beyond returning true.
                    String sid = uri.getQueryParameter("sid");
                    if (sid != null && sid.trim().length() != 0) {
                        final String sidInner = sid;
                        // A payWay of 0, or no payWay, selects Alipay; any other value selects
                        // Wechat.
                        String _payWay = "Alipay";
                        if (uri.getQueryParameter("payWay") != null && !"0".equals(uri.getQueryParameter("payWay"))) {
                            _payWay = "Wechat";
                        }
                        final String payWay = _payWay;

                        activity.showDefaultLoading();
                        // The server is asked for third-party pay data for this order. Loading is
                        // dismissed before the reply is checked.
                        ShopCacheManager.getInstance().requestPayOrder(activity, sidInner, payWay, new ActionTask.ResultCallback<ShopThirdPayResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse result, ShopThirdPayResponseBean resp) {
                                activity.dismissLoading();
                                if (ResponseBean.isSuccess(resp)) {
                                    // The pay SDK calls and the lookup of the content view happen
                                    // on the UI thread.
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The activity's content view serves two purposes. It
                                            // is searched for the WebView that receives the
                                            // result, and it holds the pay callback through a view
                                            // tag.
                                            final View view = activity.findViewById(android.R.id.content);

                                            if ("Alipay".equalsIgnoreCase(payWay)) {
                                                // Reports the outcome to the page by calling
                                                // payMallSuccess or payMallFailed with the order
                                                // sid; for sid S1 that is
                                                // javascript:payMallSuccess('S1'). If the view tree
                                                // has no WebView, nothing is reported.
                                                final PayStarter.PayCallback callback = new PayStarter.PayCallback() {
                                                    @Override
                                                    public void onAlipayFinished(PayResult payResult) {
                                                        MainThreadUtil.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                WebView _wv = com.talrizo.core.util.ViewUtil.findFirstView(view, WebView.class);
                                                                if (_wv != null) {
                                                                    if (PayResult.isStatusSuccess(payResult)) {
                                                                        _wv.loadUrl("javascript:payMallSuccess('" + sidInner + "')");
                                                                    } else {
                                                                        _wv.loadUrl("javascript:payMallFailed('" + sidInner + "')");
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                };
                                                // The starter only receives a WeakReference. This
                                                // tag is the strong reference that stops the
                                                // callback from being garbage-collected before
                                                // payment finishes; a later payment replaces it
                                                // under the same key.
                                                view.setTag(R.id.tag_pay, callback);
                                                PayStarter.startPay(activity, resp.getThirdPayStr(), new WeakReference<PayStarter.PayCallback>(callback));
                                            } else if ("Wechat".equalsIgnoreCase(payWay)) {
                                                // The WeChat path mirrors the Alipay one, taking
                                                // success from the boolean the SDK passes back.
                                                final IWeChatApi.PayCallback callback = new IWeChatApi.PayCallback() {
                                                    @Override
                                                    public void onWeChatPayFinish(final boolean success, int errCode) {
                                                        MainThreadUtil.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                WebView _wv = com.talrizo.core.util.ViewUtil.findFirstView(view, WebView.class);
                                                                if (_wv != null) {
                                                                    if (success) {
                                                                        _wv.loadUrl("javascript:payMallSuccess('" + sidInner + "')");
                                                                    } else {
                                                                        _wv.loadUrl("javascript:payMallFailed('" + sidInner + "')");
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                };
                                                view.setTag(R.id.tag_pay, callback);
                                                // Here thirdPayStr is parsed from JSON into
                                                // WeChatPaymentInfoBean, whereas the Alipay path
                                                // passes the string as is.
                                                IWeChatApi.getPayInstance().pay(activity, JsonUtil.fromJsonString(resp.getThirdPayStr(), WeChatPaymentInfoBean.class), new WeakReference<IWeChatApi.PayCallback>(callback));
                                            }
                                        }
                                    });
                                } else {
                                    // A failed pay-order request shows the error, and no SDK is
                                    // started.
                                    activity.showNetworkError(resp);
                                }
                            }
                        });
                    }

                    return true;
                } else if (path.equals("/userTrainingPlan")) {
                    FlowUtil.startSyllabusPlanDetail(activity);
                    return true;
                } else if (path.equals("/tpInfo") || path.equals("/tpDesc")) {
                    // The plan id is required as an int; pageId becomes the PayContext refer page
                    // id.
                    int planId = Integer.parseInt(uri.getQueryParameter("id"));
                    String referId = uri.getQueryParameter("pageId");
                    PayContext context = new PayContext();
                    context.setReferPageId(referId);
                    FlowUtil.startSyllabusPreview(activity, planId, context);
                    return true;
                } else if (path.equals("/tpList")) {
                    // Opens the plan chooser with a null argument.
                    FlowUtil.startSyllabusChoose(activity, null);
                    return true;
                } else if (path.equals("/customerService")) {
                    // groupId and staffId each default to 0 when missing or non-numeric. from and
                    // url may be null, and a fixed empty string is passed alongside them.
                    long groupId = 0;
                    try {
                        groupId = Long.parseLong(uri.getQueryParameter("groupId"));
                    } catch (Exception e) {
                    }
                    long userId = 0;
                    try {
                        userId = Long.parseLong(uri.getQueryParameter("staffId"));
                    } catch (Exception e) {
                    }
                    String param = null;
                    String url;
                    try {
                        param = uri.getQueryParameter("from");
                        url = uri.getQueryParameter("url");
                    } catch (Exception e) {
                        url = null;
                    }
                    FlowUtil.startCustomServices(activity, null, url, param, "", groupId, userId);
                    return true;
                } else if (path.equals("/addFriend")) {
                    FlowUtil.startRecommendUser(activity);
                    return true;
                } else if (path.equals("/programVip")) {
                    // Uses the stored program category when present. Otherwise it queries the
                    // category, reads it again from ProgramManager after success, and opens its
                    // essence list.
                    ProgramsCategoryResponseBean cat = ProgramManager.getInstance().getProgramsCategory();
                    if (cat != null) {
                        FlowUtil.startPrograms(activity, cat.getCatEssence(), true);
                    } else {
                        activity.showDefaultLoading();
                        ProgramManager.getInstance().queryProgramCategory(activity, new ActionTask.ResultCallback<ProgramsCategoryResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse result, ProgramsCategoryResponseBean resps) {
                                activity.dismissLoading();
                                if (ResponseBean.isSuccess(resps)) {
                                    ProgramsCategoryResponseBean cat = ProgramManager.getInstance().getProgramsCategory();
                                    if (cat != null) {
                                        FlowUtil.startPrograms(activity, cat.getCatEssence(), true);
                                    }
                                } else {
                                    com.talrizo.core.util.ViewUtil.showNetworkError(activity, resps);
                                }
                            }
                        });
                    }
                    return true;
                } else if (path.equals("/programAll")) {
                    FlowUtil.startProgramCatNormal(activity);
                    return true;
                } else if (path.equals("/oldDrivers")) {
                    FlowUtil.startStructedOldDrivers(activity);
                    return true;
                } else if (path.equals("/fatCamp")) {
                    FlowUtil.startFatLose(activity);
                    return true;
                } else if (path.equals("/stCreate")) {
                    // Creation is refused only when the user already has more trainings than
                    // getStMax returns. With a max of 10, a list of 10 still passes and a list of
                    // 11 is refused.
                    List<StructuredTrainingBean> trains = MovementManager.getInstance().getMyTrainsCopy();
                    int count = SystemConfigManager.getInstance().getStMax();
                    if (trains.size() > count) {
                        com.talrizo.core.util.ViewUtil.showToast(activity, "已达到数量上限，无法添加更多训练");
                        return true;
                    }

                    // Opens the training editor with no existing training.
                    FlowUtil.startStructedAddEdit(activity, null, null, 0);
                    return true;
                } else if (path.equals("/bindWechat")) {
                    // Binding starts only when the current user is not yet bound; a bound user
                    // just gets a true return.
                    UserBean user = ContextManager.getInstance().getCurrentUser();
                    if (!UserBean.isWeixinBind(user)) {
                        activity.showDefaultLoading();
                        // The WeChat API is initialised with the application context right before
                        // the login request.
                        IWeChatApi.getDefaultInstance().init(AppManager.getInstance().getAppContext());
                        IWeChatApi.getDefaultInstance().sendLogin(activity, new IWeChatApi.LoginCallback() {
                            @Override
                            public void onWeChatLoginFinish(boolean success, UserResponseBean resp) {
                                activity.dismissLoading();
                                // On failure the error is shown; on success nothing more is done
                                // in this callback.
                                if (!success) {
                                    activity.showNetworkError(resp);
                                    return;
                                }

                            }
                        });
                    }
                    return true;
                } else if (path.equals("/infoVideo")) {
                    // url and the cached info title are both optional, and the player opens only
                    // for a non-blank url. This branch has no return of its own, so it falls
                    // through to the final OutSideUrlParserActivity check.
                    String url = null;
                    String title = null;
                    try {
                        url = uri.getQueryParameter("url");
                    } catch (Exception e) {
                    }
                    try {
                        int id = Integer.parseInt(uri.getQueryParameter("id"));
                        InfoBean info = InfoManager.getInstance().getCachedInfo(id);
                        if (info != null) title = info.getTitle();
                    } catch (Exception e) {
                    }

                    if (url != null && url.trim().length() > 0) FlowUtil.startPlayVideo(activity, url, title, null);
                } else if (path.equals("/copyText")) {
                    // Blank text is not copied; the URL is reported as handled either way.
                    String text = uri.getQueryParameter("text");

                    if (text != null && text.trim().length() > 0) AppUtil.copyToClipboard(activity, text);
                    return true;
                } else if (path.equals("/redeem")) {
                    FlowUtil.startRedeemCode(activity);
                    return true;
                } else if (path.equals("/reward")) {
                    // code and type are sent as given, possibly null. Only a failure produces
                    // visible feedback here.
                    String code = uri.getQueryParameter("code");
                    String type = uri.getQueryParameter("type");
                    activity.showDefaultLoading();
                    PaymentManager.getInstance().requestRedeemAll(activity.getContext(), code, type, new ActionTask.ResultCallback<RedeemResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, RedeemResponseBean resp) {
                            activity.dismissLoading();
                            if (!ResponseBean.isSuccess(resp)) {
                                com.talrizo.core.util.ViewUtil.showNetworkError(activity, resp);
                            }
                        }
                    });

                    return true;
                } else if (path.equals("/planReport")) {
                    // startDay and endDay must both parse as ints. Like /infoVideo, this branch
                    // falls through to the final check instead of returning.
                    FlowUtil.startSyllabusReport(activity, Integer.parseInt(uri.getQueryParameter("startDay")), Integer.parseInt(uri.getQueryParameter("endDay")));
                }
            } catch (Exception e) {
                // Any exception from a branch above, including NumberFormatException and a
                // decoding error, reports the URL as handled.
                return true;
            }

            // Reached for unmatched paths and for the two branches without their own return. The
            // URL counts as handled unless the current activity is OutSideUrlParserActivity.
            try{
                return !(activity instanceof OutSideUrlParserActivity);
            }catch(Exception ee){
                return true;
            }


        } else {
            // Non-protocol URLs. Any other app scheme, meaning text with :// that does not start
            // with http, is offered to the system; http(s) and scheme-less text return false.
            if (protocolUrl.contains("://") && !protocolUrl.startsWith("http")) {
                // This exact URL launches the app by its package name instead of resolving the
                // scheme.
                if (protocolUrl.equals("weixin://search")) {
                    AppUtil.startApp(activity, "com.tencent.mm");
                    return true;
                }

                // Sends a generic VIEW intent with the parsed URI. If no activity can handle it,
                // startActivity throws.
                try {
                    Intent i = new Intent();
                    i.setAction("android.intent.action.VIEW");
                    i.setData(uri);
                    activity.startActivity(i);
                    return true;
                } catch (Throwable e) {
                    // When launching fails, the two listed scheme prefixes still count as handled;
                    // any other scheme counts as not handled.
                    return protocolUrl.startsWith("alipays://") || protocolUrl.startsWith("weixin://");
                }
            } else {
                return false; // 不解析非网址
            }
        }
    }

    /**
     * Entry point for any URL string. Returns true for login redirects, for protocol URLs accepted
     * by parseProtocolUrl, for app store links and for web URLs. The ext branch and the fallback
     * branch both return false.
     */
    public static final boolean parseUrl(BaseActivity activity, String url, String title, ShareObjectBean shareObject) {
        if (url == null || url.trim().length() == 0)
            return false;
        // A URL ending in token= while logged out goes to login instead and is reported as
        // handled; the URL itself is not opened.
        if (url.endsWith("token=") && !ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(activity, null, 0);
            return true;
        }

        if (isRFProtocol(url)) {
            return parseProtocolUrl(activity, url, shareObject);
        } else {
            // App store links in the listed forms open the app's store entry instead of a web
            // page.
            if (url.startsWith("itms-appss") || url.startsWith("http://itunes.apple.com/cn/app/") || url.startsWith("https://itunes.apple.com/cn/app/")) {
                AppHelper.viewAppInAppStore(activity);
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // Every other http or https URL opens in the in-app web view with the given title;
                // the two false flags and null are passed as they stand.
                FlowUtil.startWebView(activity, url, title, false, false, null);
                return true;
            } else if (url.startsWith("http://ext") || url.startsWith("https://ext") || url.startsWith("ext")) {
                AppHelper.startUrlInBrowser(activity, url);
            } else {
                // Unrecognised text. When the current activity is OutSideUrlParserActivity,
                // AppUtil.startCurrentActivity is called for it.
                if (activity instanceof OutSideUrlParserActivity) {
                    AppUtil.startCurrentActivity(activity);
                }
            }

            return false;
        }
    }


    /**
     * 发送扫码登录的请求
     */
    private static void sendTvLoginRequest(final BaseActivity activity, final String qrCodeId) {
        // Loading is shown until the server answers. The activity is finished on success and on
        // failure alike, so the scan screen closes in either case.
        activity.showDefaultLoading();
        LoginManager.getInstance().sendQrCodeLogin(activity, qrCodeId, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse result, ResponseBean resps) {
                activity.dismissLoading();
                // Success shows a toast before closing; failure shows the network error before
                // closing.
                if (ResponseBean.isSuccess(resps)) {
                    com.talrizo.core.util.ViewUtil.showToast(activity, "登录成功(*ﾟ▽ﾟ*)");
                    activity.finish();
                } else {
                    com.talrizo.core.util.ViewUtil.showNetworkError(activity, resps);
                    activity.finish();
                }
            }
        });
    }

    /**
     * 发送评论
     */
    private static void sendTvCommentRequest(final BaseActivity activity, final int programId, final String qrCodeId, String userId) {
        // Updates the QR code status, opens the program comment editor with the QR id attached,
        // then closes this activity.
        final Runnable startCommentRunnable = new Runnable() {
            @Override
            public void run() {
                // Passes the same status value 1 as the clock-in helpers.
                AppUtil.tvUpdateQrStatus(activity, qrCodeId, 1, null);
                FlowUtil.startProgramCommentEdit(activity, programId, null, null, qrCodeId);
                activity.finish();
            }
        };

        // No u parameter: the QR login is sent first, and the editor opens only if it succeeds. On
        // failure the error is shown and the activity closes.
        if (TextUtils.isEmpty(userId)) {
            activity.showDefaultLoading();
            LoginManager.getInstance().sendQrCodeLogin(activity, qrCodeId, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse result, ResponseBean resps) {
                    activity.dismissLoading();
                    if (ResponseBean.isSuccess(resps)) {
                        startCommentRunnable.run();
                    } else {
                        com.talrizo.core.util.ViewUtil.showNetworkError(activity, resps);
                        activity.finish();
                    }
                }
            });
        } else if (("" + ContextManager.getInstance().getCurrentUser().getId()).equals(userId)) {
            // When u equals the current user's id as text, the editor opens without a login
            // request.
            startCommentRunnable.run();
        } else {
            // A different account only gets a toast. Unlike the error path above, the activity
            // stays open.
            com.talrizo.core.util.ViewUtil.showToast(activity, "TV端和手机端登录并非同一账号,请确认");
        }
    }

    /**
     * 手机扫电视的二维码进行打卡
     */
    private static void sendTvClockInRequest(final BaseActivity activity, String qrCodeId, int programId, String type, int data, String userId) {
        // Program clock-in. The runnable runs once, after all three refresh requests have
        // answered, whether they succeeded or not.
        final Runnable doRunnable = new ProgramQrLoginRunnable(activity, qrCodeId, programId, data, userId);
        activity.showDefaultLoading();
        // The counter tracks outstanding work. The first two increments (the guard plus the first
        // request) give 2, and two more before the other requests give 4. The three callbacks and
        // the final guard decrement bring it to 0, and whichever of those four comes last runs
        // doRunnable. AtomicInteger keeps the decrements consistent if callbacks arrive on
        // different threads.
        final AtomicInteger count = new AtomicInteger();
        // 额外计数一次，保证所有请求发出后才可能执行
        count.incrementAndGet();
        count.incrementAndGet();
        // queryProgramHistory is requested twice, each call with its own count, so both replies
        // must arrive.
        ProgramManager.getInstance().queryProgramHistory(activity, new ActionTask.ResultCallback<ProgramHistoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse result, ProgramHistoryResponseBean response) {
                // Each callback decrements whatever the result, so a failed refresh does not block
                // the runnable.
                if (count.decrementAndGet() == 0) doRunnable.run();
            }
        });
        count.incrementAndGet();
        ProgramManager.getInstance().recoverUserVideoStats(activity, new ActionTask.ResultCallback<UserVideoHistoryStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse result, UserVideoHistoryStatResponseBean statResps) {
                if (count.decrementAndGet() == 0) doRunnable.run();
            }
        });
        count.incrementAndGet();
        ProgramManager.getInstance().queryProgramHistory(activity, new ActionTask.ResultCallback<ProgramHistoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse result, ProgramHistoryResponseBean response) {
                if (count.decrementAndGet() == 0) doRunnable.run();
            }
        });
        // Guard decrement, made after every request has been issued. It keeps a callback that
        // completes synchronously from reaching 0 while requests are still unsent.
        if (count.decrementAndGet() == 0) doRunnable.run();
    }

    /**
     * 手机扫电视的二维码进行视频结束后的打卡
     */
    private static void sendTvClockInRequest(final BaseActivity activity, String qrCodeId, int videoId, String userId) {
        // Video clock-in variant with two refresh requests. The count peaks at 3 (the guard plus
        // two requests), and the two callbacks plus the final guard decrement bring it to 0, so
        // VideoQrLoginRunnable runs exactly once.
        activity.showDefaultLoading();
        final Runnable doRunnable = new VideoQrLoginRunnable(activity, qrCodeId, videoId, userId);
        final AtomicInteger count = new AtomicInteger();
        // 额外计数一次，保证所有请求发出后才可能执行
        count.incrementAndGet();
        count.incrementAndGet();
        ProgramManager.getInstance().recoverUserVideoStats(activity, new ActionTask.ResultCallback<UserVideoHistoryStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse result, UserVideoHistoryStatResponseBean statResps) {
                if (count.decrementAndGet() == 0) doRunnable.run();
            }
        });
        count.incrementAndGet();
        ProgramManager.getInstance().queryProgramHistory(activity, new ActionTask.ResultCallback<ProgramHistoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse result, ProgramHistoryResponseBean response) {
                if (count.decrementAndGet() == 0) doRunnable.run();
            }
        });
        // The guard is released only after both requests are sent, mirroring the program variant.
        if (count.decrementAndGet() == 0) doRunnable.run();
    }

}
