/*
 * Routes in-app links and scanned QR codes to screens. parseUrl sorts a URL by prefix and hands rf
 * links to parseProtocolUrl. That method requires scheme rf and host local, then dispatches on the
 * path. A program, info, video, topic or group opens at once when cached; on a cache miss the
 * activity shows loading, fetches it and opens it in the callback. handerQrCodeScanResult reads
 * the t parameter of a scanned link and starts a TV login, clock-in or comment flow. Clock-in and
 * comment first log in by QR code when no user id is given, and otherwise require the phone user's
 * id to match.
 */
package com.valnovio.talrizo.util;

import android.net.Uri;
import android.text.TextUtils;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.GroupsResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfosManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.Arrays;

public class UrlParserFT {
    /**
     * Links must use this scheme together with host local to be handled by parseProtocolUrl; both
     * comparisons there ignore case.
     */
    public static final String PROTOCAL_SCHEME = "rf";
    public static final String PROTOCAL_LOCAL = "local";

    /**
     * A link with this scheme or the HTTP prefix below is not loaded itself; parseUrl sends the
     * user to the app's store page through FlowUtil.
     */
    private static final String APP_STORE_PROTOCAL_SCHEME = "itms-appss";
    private static final String APP_STORE_HTTP_PREFIX = "http://itunes.apple.com/cn/app/";

    public static final String HOST_EXT = "ext";
    //意见反馈
    private static final String PROTOCAL_FEEDBACK = "/feedback";
    //在AppStore中查看
    private static final String PROTOCAL_VIEW_IN_APPSTORE = "/appstore";
    /**
     * Paths are matched exactly and case-sensitively against Uri.getPath, so a trailing slash or
     * an extra segment matches none of them.
     */
    private static final String PROTOCAL_VIEW_IN_APPSTORE_SELECT = "/appstoreSelect";
    //打开新的webview页面
    private static final String PROTOCAL_NEW_WEB_PAGE = "/newWebPage";
    //关闭当前webview页面
    private static final String PROTOCAL_CLOSE_WEB = "/closeWebView";
    //打开Internet浏览器
    private static final String PROTOCAL_WEB_BROWSER = "/webBrowser";
    //调用程序返回
    private static final String PROTOCAL_BACK = "/back";
    //显示课程
    private static final String PROTOCAL_PROGRAM = "/program";
    //定时器
    private static final String PROTOCAL_TIMER = "/timer";
    //健身技巧
    private static final String PROTOCAL_INFO = "/info";
    //用户
    private static final String PROTOCAL_USER = "/user";
    //视频
    private static final String PROTOCAL_VIDEO = "/video";
    //搜索
    private static final String PROTOCAL_USER_SEARCH = "/userSearch";
    //搜索
    private static final String PROTOCAL_SEARCH_USER = "/searchUser";
    //话题
    private static final String PROTOCAL_TOPIC = "/topic";
    //群组
    private static final String PROTOCAL_GROUP = "/group";

    //   解析网址
    public static final boolean parseUrl(BaseActivity activity, final String urlString, String title, ShareObjectBean shareObjectBean) {
        // Null, empty or all-whitespace input returns false before any prefix test.
        if (urlString == null || urlString.trim().length() == 0) {
            return false;
        }

        // Any string beginning with rf goes to parseProtocolUrl, and its answer is returned
        // unchanged; the caller's share bean is passed on, so it takes precedence over one carried
        // in the query.
        if (urlString.startsWith(PROTOCAL_SCHEME)) {
            return parseProtocolUrl(activity, urlString, shareObjectBean);
        } else if (urlString.startsWith(APP_STORE_PROTOCAL_SCHEME) || urlString.startsWith(APP_STORE_HTTP_PREFIX)) {
            FlowUtil.viewAppInAppStore(activity);
        } else if (urlString.startsWith("http://")) {
            // Plain http links open in the in-app web view with no share data and make the method
            // return true; https links are caught only by the ext test below.
            FlowUtil.startWebView(activity, urlString, null);
        } else if (urlString.startsWith("http://"+HOST_EXT) || urlString.startsWith("https://"+HOST_EXT) || urlString.startsWith(HOST_EXT)) {
            FlowUtil.startUrlInBrowser(activity, urlString);
            // Ext links open in the browser yet report false here, whereas the same case in
            // parseProtocolUrl returns true.
            return false;
        } else {
            return false;
        }
        // Reached only by the store and http branches.
        return true;
    }

    public static final boolean parseProtocolUrl(BaseActivity activity, final String urlString, ShareObjectBean shareObjectBeanIn) {
        // Null or blank input returns false; after this, the method returns false only when the
        // scheme or host test below fails.
        if (urlString==null || urlString.trim().length()==0) return false;

        // Ext links open in the browser and report true before the string is ever parsed as a Uri.
        if(urlString.startsWith("http://"+HOST_EXT) || urlString.startsWith("https://"+HOST_EXT) || urlString.startsWith(HOST_EXT)){
            FlowUtil.startUrlInBrowser(activity, urlString);
            return true;
        }


        final Uri uri = Uri.parse(urlString);
        final String scheme = uri.getScheme();

        //查看分享内容
        //queryParameter：shareObject,需要转成ShareObjectBean
        ShareObjectBean shareObjectBeanParse = shareObjectBeanIn;
        // The share bean is read as JSON from the shareObject query parameter only when the caller
        // passed none, and any exception during that read is swallowed. This happens before the
        // scheme check, and the bean is used only by the newWebPage path.
        if (shareObjectBeanIn == null) {
            try {
                String shareObjectContent = uri.getQueryParameter("shareObject");
                shareObjectBeanParse = JsonUtil.fromJsonString(shareObjectContent, ShareObjectBean.class);
            } catch (Exception e) {
            }
        }
        final ShareObjectBean shareObjectBean = shareObjectBeanParse;

        if (!PROTOCAL_SCHEME.equalsIgnoreCase(scheme) || !PROTOCAL_LOCAL.equalsIgnoreCase(uri.getHost())) {
            return false;
        }

        // Once past the scheme check the method always returns true: an unknown path does nothing,
        // and an exception from any branch, such as a missing or non-numeric id, is caught below.
        try {
            String path = uri.getPath();
            String urlNext;
            if (path != null) {
                if (path.equals(PROTOCAL_VIEW_IN_APPSTORE)) {
                    FlowUtil.viewAppInAppStore(activity);
                } else if (path.equals(PROTOCAL_VIEW_IN_APPSTORE_SELECT)) {
                    FlowUtil.showAppStoreSelect(activity);
                } else if (path.equals(PROTOCAL_NEW_WEB_PAGE)) {
                    // An absent or empty url parameter makes this path do nothing.
                    urlNext = uri.getQueryParameter("url");
                    if (urlNext != null && urlNext.length() > 0) {
                        FlowUtil.startWebView(activity, urlNext, shareObjectBean);
                    }
                } else if (path.equals(PROTOCAL_CLOSE_WEB)) {
                    // closeWebView and back both just finish the current activity.
                    activity.finish();
                } else if (path.equals(PROTOCAL_WEB_BROWSER)) {
                    final String url = uri.getQueryParameter("url");
                    if (url != null) {
                        FlowUtil.startUrlInBrowser(activity, url);
                    }
                } else if (path.equals(PROTOCAL_FEEDBACK)) {
                    String placeholder = uri.getQueryParameter("placeholder");
                    // The placeholder is passed on as it is, including null when the parameter is
                    // absent.
                    FlowUtil.startFeedback(activity, placeholder);
                } else if (path.equals(PROTOCAL_BACK)) {
                    activity.finish();
                } else if (path.equals(PROTOCAL_PROGRAM)) {
                    final int id = Integer.parseInt(uri.getQueryParameter("id"));
                    ProgramBean pb = ProgramManager.getInstance().getCachedProgram(id);
                    if (pb != null) {
                        FlowUtil.startProgramDetail(activity, pb, null);
                    } else {
                        // Loading is shown before the fetch and hidden in the callback on every
                        // outcome. The detail page opens only for a status-OK, successful response
                        // that holds at least one program, and it uses the first one.
                        activity.showLoading();
                        ProgramManager.getInstance().requestPrograms(activity, Arrays.asList(id), new NetworkTask.INetworkListener<ProgramResponseBean>() {
                            @Override
                            public void actionFinished(HttpRequest request, HttpResponse response, ProgramResponseBean result) {
                                activity.hideLoading();
                                if (response.isStatusOK() && result != null && result.isSuccess() && result.getPrograms() != null && result.getPrograms().size() > 0) {
                                    ProgramBean programBean = result.getPrograms().get(0);
                                    FlowUtil.startProgramDetail(activity, programBean, null);
                                }
                            }
                        });
                    }
                } else if (path.equals(PROTOCAL_TIMER)) {
                    FlowUtil.startTimerList(activity);
                } else if (path.equals(PROTOCAL_INFO)) {
                    // Same cache-then-fetch flow as programs, but the callback checks only the
                    // result bean, not the HTTP status.
                    final int id = Integer.parseInt(uri.getQueryParameter("id"));
                    InfoBean info = InfosManager.getInstance().getCachedInfo(id);
                    if (info != null) {
                        FlowUtil.startInfoDetail(activity, info);
                    } else {
                        activity.showLoading();
                        InfosManager.getInstance().queryInfos(activity, Arrays.asList(id), new NetworkTask.INetworkListener<InfosResponseBean>() {
                            @Override
                            public void actionFinished(HttpRequest request, HttpResponse response, InfosResponseBean result) {
                                activity.hideLoading();
                                if (result != null && result.isSuccess() && result.getInfos() != null && result.getInfos().size() > 0) {
                                    FlowUtil.startInfoDetail(activity, result.getInfos().get(0));
                                }
                            }
                        });
                    }
                } else if (path.equals(PROTOCAL_USER)) {
                    // The user id is parsed as a long and passed straight to the profile screen
                    // with no lookup.
                    long id = Long.parseLong(uri.getQueryParameter("id"));
                    FlowUtil.startUserProfile(activity, id);
                } else if (path.equals(PROTOCAL_VIDEO)) {
                    int id = 0;
                    try {
                        id = Integer.parseInt(uri.getQueryParameter("id"));
                    } catch (Exception e) {
                    }

                    if (id != 0) {
                        VideoBean videoBean = VideoManager.getInstance().getCachedVideo(id);
                        if (videoBean != null) {
                            FlowUtil.startPlayVideo(activity, videoBean, 0);
                        } else {
                            activity.showLoading();
                            VideoManager.getInstance().requestVideos(activity, Arrays.asList(id), new NetworkTask.INetworkListener<VideosResponseBean>() {
                                @Override
                                public void actionFinished(HttpRequest request, HttpResponse response, VideosResponseBean result) {
                                    activity.hideLoading();
                                    if (result != null && result.isSuccess() && result.getVideos() != null && result.getVideos().size() > 0) {
                                        FlowUtil.startPlayVideo(activity, result.getVideos().get(0), 0);
                                    }
                                }
                            });
                        }
                    } else {
                        String url = uri.getQueryParameter("url");
                        FlowUtil.startPlayVideo(activity, url);
                    }
                } else if (path.equals(PROTOCAL_USER_SEARCH) || path.equals(PROTOCAL_SEARCH_USER)) {
                    // Both path spellings lead to the same user search screen.
                    FlowUtil.startUserSearch(activity);
                } else if (path.equals(PROTOCAL_TOPIC)) {
                    final long id = Long.parseLong(uri.getQueryParameter("id"));
                    GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(id);
                    if (topic != null) {
                        FlowUtil.startTopicDetail(activity, topic, null);
                    } else {
                        activity.showLoading();
                        // The topic is fetched alone by id through an ActionTask callback, and
                        // only the result's success flag is checked before the detail opens.
                        GroupManager.getInstance().queryTopic(activity, id, new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean result) {
                                activity.hideLoading();
                                if (result != null && result.isSuccess()) {
                                    FlowUtil.startTopicDetail(activity, result.getGroupTopic(), null);
                                }
                            }
                        });
                    }
                } else if (path.equals(PROTOCAL_GROUP)) {
                    final long id = Long.parseLong(uri.getQueryParameter("id"));
                    // Only the cached group's id is passed on, so the detail screen gets an id
                    // rather than the bean.
                    GroupBean group = GroupManager.getInstance().getCachedGroup(id);
                    if (group != null) {
                        FlowUtil.startGroupDetail(activity, group.getId());
                    } else {
                        activity.showLoading();
                        // On a cache miss all groups are queried, then the cache is read again by
                        // the same id; the detail opens only if that second lookup finds the
                        // group.
                        GroupManager.getInstance().queryAllGroups(activity, new ActionTask.ResultCallback<GroupsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, GroupsResponseBean result) {
                                activity.hideLoading();
                                if (result != null && result.isSuccess()) {
                                    GroupBean group = GroupManager.getInstance().getCachedGroup(id);
                                    if (group != null) {
                                        FlowUtil.startGroupDetail(activity, group.getId());
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
        // Returned even when the path matched nothing or a branch threw.
        return true;
    }

    /**
     * 扫描二维码,处理TV端登录、打卡、评论
     * @param resultString
     * @return
     * -1 无法处理
     * 0 已处理
     */
    public static int handerQrCodeScanResult(BaseActivity context, String resultString) {
        // result starts at 0 and only the prefix test sets it to -1. Every other failure returns
        // -1 directly, and an unknown t value falls through to 0, so 0 does not by itself mean a
        // flow started.
        int result = 0;
        // Links that do not start with this exact prefix, blank ones included, are rejected with
        // -1.
        if (resultString == null || resultString.trim().length() == 0 || !resultString.startsWith("http://qrcode.example")) {
            result= -1;
        }else{
            Uri uri = Uri.parse(resultString);
            // t=1 is a TV login: it needs a non-empty i value, which is sent as the QR login id.
            if ("1".equals(uri.getQueryParameter("t"))) {
                String uuid = uri.getQueryParameter("i");
                if(TextUtils.isEmpty(uuid)){
                    return -1;
                }
                sendTvLoginRequest(context,uuid);
            } else if ("2".equals(uri.getQueryParameter("t"))) {
                try {
                    String uuid = uri.getQueryParameter("i");
                    // For t=2, both p and d must parse as integers or the catch returns -1. u may
                    // be absent, and then the clock-in first logs in by QR code. Example:
                    // ?t=2&i=abc&p=5&d=9 starts the clock-in for program 5, daily item 9.
                    int programId = Integer.parseInt(uri.getQueryParameter("p"));
                    String isFollow = uri.getQueryParameter("f");
                    int programDailyId = Integer.parseInt(uri.getQueryParameter("d"));
                    String userId = uri.getQueryParameter("u");
                    if(TextUtils.isEmpty(uuid)){
                        return -1;
                    }
                    sendTvClockInRequest(context, uuid,programId,isFollow,programDailyId,userId);
                } catch (Exception e) {
                    return -1;
                }

            } else if ("3".equals(uri.getQueryParameter("t"))) {
                // t=3 needs i and an integer p; for example, ?t=3&i=abc&p=12 starts the comment
                // flow for program 12 and returns 0.
                String uuid = uri.getQueryParameter("i");
                String userId = uri.getQueryParameter("u");
                if(TextUtils.isEmpty(uuid)){
                    return -1;
                }
                try {
                    int programId = Integer.parseInt(uri.getQueryParameter("p"));
                    sendTvCommentRequest(context,programId,uuid,userId);
                } catch (Exception e) {
                    return -1;
                }

            } else {
                // Any other t value, or none at all, counts as handled with 0 and starts nothing.
                result = 0;
            }
        }
        
        return result;
    }

    /**
     * Starts a plan-recovery request without waiting for it. The clock-in then runs after a
     * successful QR login when userId is empty, or at once when userId equals the current user's
     * id as a string. A mismatched id only shows a toast and leaves the activity open.
     */
    private static void sendTvClockInRequest(final BaseActivity context,final String uuid, final int programId, String isFollow, final int programDailyId, String userId) {
        //恢复课程计划
        ProgramManager.getInstance().requestRecoverProgramPlans(context.getApplicationContext(), null);
        // The clock-in marks the QR code with status 1, gets the program from the cache or the
        // network, and opens the training-finish screen for the scanned daily item; a failed fetch
        // shows the error and finishes the activity.
        final Runnable excuteDaka = new Runnable() {
            public void run() {
                //调用tv接口 修改二维码状态
                AppUtil.tvUpdateQrStatus(context, uuid, 1, null);
                ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(programId);
                if (programBean == null) {
                    ProgramManager.getInstance().requestPrograms(context, Arrays.asList(programId), new NetworkTask.INetworkListener<ProgramResponseBean>() {
                        public void actionFinished(HttpRequest request, HttpResponse response, ProgramResponseBean result) {
                            if (!response.isStatusOK() || result == null || !result.isSuccess() || result.getPrograms() == null || result.getPrograms().size() == 0) {
                                ViewUtil.showNetworkError(context, result);
                                context.finish();
                                return;
                            }

                            ProgramDailyBean programDaily = ProgramBean.getDailyBean(result.getPrograms().get(0), programDailyId);
                            FlowUtil.startTrainFinish(context, programDaily, uuid,1);
                        }
                    });
                } else {
                    ProgramDailyBean programDaily = ProgramBean.getDailyBean(programBean, programDailyId);
                    FlowUtil.startTrainFinish(context, programDaily, uuid,1);
                }
            }
        };
        if (TextUtils.isEmpty(userId)) {
            //登录
            context.showLoading();
            // Loading covers only the login call; a failed login shows the error and finishes the
            // activity instead of clocking in.
            LoginManager.getInstance().sendQrCodeLogin(context, uuid, new ActionTask.ResultCallback<ResponseBean>() {
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                    context.hideLoading();
                    if (ResponseBean.isSuccess(result)) {
                        excuteDaka.run();
                    } else {
                        ViewUtil.showNetworkError(context, result);
                        context.finish();
                    }
                }
            });
        } else {
            UserBean currentPhoneUser= ContextManager.getInstance().getCurrentUser();
            // The id becomes a string so it can be compared with the raw query value; for example,
            // user 1001 matches u=1001 but not u=01001.
            String phoneUserId= ""+currentPhoneUser.getId();
            if(phoneUserId.equals(userId)){
                excuteDaka.run();
            }else{
                ViewUtil.showToast(context, "TV端和手机端登录并非同一账号,请确认");
            }

        }
    }

    /**
     * Both outcomes hide loading and finish the activity; only success shows a toast first.
     */
    private static void sendTvLoginRequest(final BaseActivity activity, final String uuid) {
        activity.showLoading();
        LoginManager.getInstance().sendQrCodeLogin(activity, uuid, new ActionTask.ResultCallback<ResponseBean>() {
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                activity.hideLoading();
                if (ResponseBean.isSuccess(result)) {
                    ViewUtil.showToast(activity, "登录成功(*ﾟ▽ﾟ*)");
                    activity.finish();
                } else {
                    ViewUtil.showNetworkError(activity, result);
                    activity.finish();
                }
            }
        });

    }

    /**
     * Uses the same login-or-match gate as the clock-in. The comment action marks the QR code with
     * status 1, opens the program comment editor with the uuid, and finishes the current activity.
     */
    private static void sendTvCommentRequest(final BaseActivity context, final int programId, final String uuid, String userId) {
        final Runnable executeComment = new Runnable() {
            public void run() {
                //调用tv接口 修改二维码状态
                AppUtil.tvUpdateQrStatus(context, uuid, 1, null);
                FlowUtil.startProgramCommentEdit(context, programId, null,null,uuid);
                context.finish();
            }
        };

        if (TextUtils.isEmpty(userId)) {
            //登录
            context.showLoading();
            LoginManager.getInstance().sendQrCodeLogin(context, uuid, new ActionTask.ResultCallback<ResponseBean>() {
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                    context.hideLoading();
                    if (ResponseBean.isSuccess(result)) {
                        executeComment.run();
                    } else {
                        ViewUtil.showNetworkError(context, result);
                        context.finish();
                    }
                }
            });
        } else {
            UserBean currentPhoneUser= ContextManager.getInstance().getCurrentUser();
            String phoneUserId= ""+currentPhoneUser.getId();
            if(phoneUserId.equals(userId)){
                executeComment.run();
            }else{
                ViewUtil.showToast(context, "TV端和手机端登录并非同一账号,请确认");
            }

        }
    }


}
