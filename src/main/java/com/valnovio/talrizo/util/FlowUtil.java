/*
 * Central navigation and lifecycle helper: static methods build Intents for the app's screens and
 * start them from an Activity, Fragment or IContext, passing ids as extras and whole beans as JSON
 * strings. A few screens get their input through static fields or managers that must be set just
 * before the start call. initApp and loadResource set up the singleton managers at startup and
 * register the shared WebView URL hook and network result hook. clearResource, exit, logout and
 * restart tear that state down again. The optimizeUserExperience methods share the hasUpdateVideos
 * flag so the video library is fetched once per process.
 */
package com.valnovio.talrizo.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.IContext;
import com.talrizo.core.bean.DisposableTrainingBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.TimerBean;
import com.talrizo.core.bean.TimerStepBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.city.CityManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfosManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.server.ServerManager;
import com.talrizo.core.business.user.UserAnalysisManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.model.video.VideoLibrary;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;
import com.talrizo.core.network.action.UrlCacheManager;
import com.talrizo.core.thread.CommonAsyncTask;
import com.talrizo.core.ui.imageview.ImageManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LocalMediaFileUtil;
import com.talrizo.core.util.LogUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.FileUtil2;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.lib.push.PushManager;
import com.talrizo.location.bean.PoiBean;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.ShareManager;
import com.valnovio.talrizo.business.StickerManager;
import com.valnovio.talrizo.module.address.PickAddressActivity;
import com.valnovio.talrizo.module.address.SearchAddressActivity;
import com.valnovio.talrizo.module.address.city.PickCityAcitvity;
import com.valnovio.talrizo.module.comment.CommentListActivity;
import com.valnovio.talrizo.module.comment.edit.CommentEditActivity;
import com.valnovio.talrizo.module.comment.hot.HotCommentListActivity;
import com.valnovio.talrizo.module.download.DownloadActivity;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.feed.FeedDetailActivity;
import com.valnovio.talrizo.module.feed.FeedPhotoActivity;
import com.valnovio.talrizo.module.feed.feededit.FeedEditActivity2;
import com.valnovio.talrizo.module.feed.feedfollows.AddMoreFollowsActivity;
import com.valnovio.talrizo.module.feed.list.FeedPhotosActivity;
import com.valnovio.talrizo.module.feed.list.FeedsActivity;
import com.valnovio.talrizo.module.feed.praise.FeedPraiseListActivity;
import com.valnovio.talrizo.module.feed.tag.FeedTagChooseActivity;
import com.valnovio.talrizo.module.feed.tag.FeedTagSearchActivity;
import com.valnovio.talrizo.module.group.detail.GroupDetailActivity;
import com.valnovio.talrizo.module.group.detail.GroupMoreActivity;
import com.valnovio.talrizo.module.group.list.GroupListActivity;
import com.valnovio.talrizo.module.group.my.GroupMyActivity;
import com.valnovio.talrizo.module.group.search.GroupSearchActivity;
import com.valnovio.talrizo.module.group.topic.comment.edit.TopicCommentEditActivity;
import com.valnovio.talrizo.module.group.topic.detail.TopicDetailActivity;
import com.valnovio.talrizo.module.group.topic.edit.TopicEditActivity;
import com.valnovio.talrizo.module.group.topic.my.TopicMyActivity;
import com.valnovio.talrizo.module.group.topic.other.UserTopicsActivity;
import com.valnovio.talrizo.module.group.topic.praise.TopicPraiseUsersListActivity;
import com.valnovio.talrizo.module.group.topic.praise.UserPraiseTopicsActivity;
import com.valnovio.talrizo.module.group.user.GroupUsersActivity;
import com.valnovio.talrizo.module.home.HomeActivity;
import com.valnovio.talrizo.module.infos.InfoDetailActivity;
import com.valnovio.talrizo.module.infos.InfoFavActivity;
import com.valnovio.talrizo.module.infos.InfosActivity;
import com.valnovio.talrizo.module.infos.other.UserInfosActivity;
import com.valnovio.talrizo.module.infos.search.InfoSearchActivity;
import com.valnovio.talrizo.module.login.ForgotPasswordActivity;
import com.valnovio.talrizo.module.login.LoginActivity;
import com.valnovio.talrizo.module.login.NickNameActivity;
import com.valnovio.talrizo.module.login.PerfectUserHealthyDataActivity;
import com.valnovio.talrizo.module.login.RegistActivity;
import com.valnovio.talrizo.module.login.RegistFlowActivity;
import com.valnovio.talrizo.module.login.UploadPhotoActivity;
import com.valnovio.talrizo.module.login.tvlogin.ScanQrCodeActivity;
import com.valnovio.talrizo.module.message.MessageActivity;
import com.valnovio.talrizo.module.player.VideoPlayerActivity;
import com.valnovio.talrizo.module.profile.ProfileOtherActivity2;
import com.valnovio.talrizo.module.profile.fans.FansActivity;
import com.valnovio.talrizo.module.profile.follow.FollowsActivity;
import com.valnovio.talrizo.module.profile.search.UserSearchActivity;
import com.valnovio.talrizo.module.search.InfoAndTopicSearchActivity;
import com.valnovio.talrizo.module.search.UserAndFeedSearchActivity;
import com.valnovio.talrizo.module.search.UserSearchResultActivity;
import com.valnovio.talrizo.module.setting.FeedbackActivity;
import com.valnovio.talrizo.module.setting.ProfileAnalyseActivity;
import com.valnovio.talrizo.module.setting.ProfileSettingActivity2;
import com.valnovio.talrizo.module.setting.SettingMoreActivity;
import com.valnovio.talrizo.module.setting.detail.ModifyIntroActivity;
import com.valnovio.talrizo.module.setting.detail.ModifyNickNameActivity;
import com.valnovio.talrizo.module.setting.detail.SetUserAvatarActivity;
import com.valnovio.talrizo.module.share.ShareTrainDialogActivity;
import com.valnovio.talrizo.module.timer.TimerEditActivity;
import com.valnovio.talrizo.module.timer.TimerEditStepActivity;
import com.valnovio.talrizo.module.timer.TimerEditTitleActivity;
import com.valnovio.talrizo.module.timer.TimerListActivity;
import com.valnovio.talrizo.module.timer.TimerManager;
import com.valnovio.talrizo.module.timer.TimerRunActivity;
import com.valnovio.talrizo.module.train.all.ProgramAndVideosAllActivity;
import com.valnovio.talrizo.module.train.detail.TrainDetailActivity;
import com.valnovio.talrizo.module.train.finish.TrainFinishActivity;
import com.valnovio.talrizo.module.train.history.TrainHistoryActivity;
import com.valnovio.talrizo.module.train.library.VideosAllActivity;
import com.valnovio.talrizo.module.train.preview.TrainPreviewActivity;
import com.valnovio.talrizo.module.user.at.AtUserChooseActivity;
import com.valnovio.talrizo.module.user.at.AtUserSearchActivity;
import com.valnovio.talrizo.module.user.recommend.UserListContactActivity;
import com.valnovio.talrizo.module.user.recommend.UserListSinaActivity;
import com.valnovio.talrizo.module.util.PhotoActivity;
import com.valnovio.talrizo.module.util.actionsheet.date.ActionSheetDateActivity;
import com.valnovio.talrizo.module.util.actionsheet.date.IActionSheetDateListener;
import com.valnovio.talrizo.module.util.actionsheet.picker.ActionSheetPickerActivity;
import com.valnovio.talrizo.module.util.actionsheet.picker.IActionSheetPickerListener;
import com.valnovio.talrizo.module.webview.WebViewActionHandle;
import com.valnovio.talrizo.module.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and extends the core flow class, whose helpers (logoutNotRoboot,
 * startUrlInBrowser, deleteAllFiles, setNextActivityAnimationFadeIn) are called here without
 * qualification.
 */
public final class FlowUtil extends com.talrizo.core.app.FlowUtil {

    /**
     * Tab positions for HomeActivity; startHome(Activity, int) passes one of these under
     * "KEY_I_TAB_INDEX", e.g. HOME_TAB_INDEX_TOPIC sends 2.
     */
    public static final int HOME_TAB_INDEX_TRIAN = 0;
    public static final int HOME_TAB_INDEX_INFO = 1;
    public static final int HOME_TAB_INDEX_TOPIC = 2;
    public static final int HOME_TAB_INDEX_SETTING = 3;

    /**
     * The private constructor keeps callers on the static API.
     */
    private FlowUtil() {
    }

    /**
     * Registered in initApp as the common WebView handler, so every WebView URL goes through
     * UrlParserFT first.
     */
    private static final WebViewActionHandle.IWebViewActionHandle webViewActionHandle = new WebViewActionHandle.IWebViewActionHandle() {
        @Override
        public boolean onWebViewActionHandle(BaseActivity activity, String url) {
            // The boolean result from UrlParserFT is returned unchanged; a null third argument is
            // passed for every URL.
            return UrlParserFT.parseProtocolUrl(activity, url, null);
        }
    };

    /**
     * Registered in initApp through NetworkTask.setCommonHandle so it sees every HTTP result
     * before the caller does. Returning true marks the response as handled.
     */
    private static final NetworkTask.INetworkCommonHandle networkCommonHanlde = new NetworkTask.INetworkCommonHandle() {
        @Override
        public boolean preHandleResult(HttpRequest request, HttpResponse response) {
            // Any Throwable, including a JSON parse failure on a non-JSON body, is swallowed and
            // the method falls through to false, so the normal result path continues.
            try {
                if (response.isStatusOK()) {
                    // Only responses with an OK HTTP status are parsed; for other statuses the
                    // method returns false without reading the body.
                    ResponseBean responseBean = JsonUtil.fromJsonString(response.getResponseString(), ResponseBean.class);
                    if (ResponseBean.isTokenInvaild(responseBean)) {
                        // The alert needs a live activity that implements IContext; if there is
                        // none, no dialog appears but the response is still consumed below.
                        final Activity currentActivity = App.currentApp().getCurrentActivity();
                        if (currentActivity != null && !currentActivity.isFinishing() && currentActivity instanceof IContext) {
                            ViewUtil.showAlert((IContext) currentActivity, "你已在其他地方登录", "我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The mobile number is read before the logout call, while
                                        // the user is still available, so the login screen can be
                                        // prefilled after the session is cleared.
                                        String mobile = ContextManager.getInstance().hasLogin() ? ContextManager.getInstance().getUser().getMobile() : null;
                                        logoutNotRoboot(App.currentApp().getApplicationContext());
                                        startLogin((IContext) currentActivity, mobile);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        // Returns true for an invalid token whether or not a dialog was shown, so
                        // the original caller does not process that response.
                        return true;
                    }
                }
            } catch (Throwable e) {
            }
            return false;
        }
    };

    /**
     * Sets up the core singletons and registers the two shared hooks; loadResource calls this
     * first, so both startup paths end with the hooks in place.
     */
    public static void initApp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The "hasStarted" flag sits in the package-named private preferences. While it is unset,
        // the URL cache is initialised, destroyed and released once before the regular init below.
        // commit() writes the flag synchronously before that work starts. clearResource deletes
        // the data directory, and with it this flag, so the step runs again after a logout.
        if (!sp.getBoolean("hasStarted", false)) {
            sp.edit().putBoolean("hasStarted", true).commit();

            try {
                UrlCacheManager.getInstance().init(context);
                UrlCacheManager.getInstance().destroy();
                UrlCacheManager.getInstance().release();
            } catch (Exception e) {
            }
        }
        // These inits run on every call and in this order. TaskScheduler.start comes before the
        // managers that follow it.
        UrlCacheManager.getInstance().init(context);
        ImageManager.getInstance().init(context);
        ServerManager.getInstance().init(context);
        TaskScheduler.start();
        SystemConfigManager.getInstance().init(context);
        ContextManager.getInstance().init(context);
        ShareManager.getInstance().init(context);
        PushManager.getInstance().init(context);
        // The hooks are installed last, after the managers they rely on have been initialised.
        WebViewActionHandle.setCommonWebViewHandle(webViewActionHandle);
        NetworkTask.setCommonHandle(networkCommonHanlde);
    }

    /**
     * Full startup: runs initApp, then initialises the feature managers, the video and image
     * downloaders and StickerManager in a fixed sequence.
     */
    public static void loadResource(Context context) {
        initApp(context);
        VideoManager.getInstance().init(context);
        DownloadManager.getVideoDownloader().init(context);
        DownloadManager.getImageDownloader().init(context);
        TimerManager.getInstance().init(context);
        UserManager.getInstance().init(context);
        CityManager.getInstance().init(context);
        ProgramManager.getInstance().init(context);
        InfosManager.getInstance().init(context);
        FeedManager.getInstance().init(context);
        MessageManager.getInstance().init(context);
        GroupManager.getInstance().init(context);
        UserAnalysisManager.getInstance().init(context);
        StickerManager.getInstance().init(context);
    }

    /**
     * On Android the parent of getCacheDir() is the app's private data directory. The whole
     * directory is therefore handed to deleteAllFiles, not just the cache, and that includes the
     * shared preferences holding "hasStarted". The parent of the external cache dir and the
     * FileUtil2 directory follow.
     */
    public static void clearResource(Context context) {
        // All three deletions share one try block, so an exception in the first skips the other
        // two. The manager clear() calls below still run either way.
        try {
            if (context.getCacheDir() != null) {
                deleteAllFiles(context.getCacheDir().getParentFile());
            }
            if (context.getExternalCacheDir() != null) {
                deleteAllFiles(context.getExternalCacheDir().getParentFile());
            }
            deleteAllFiles(FileUtil2.getFileDir(context));
        } catch (Exception e) {
        }
        // Clears in-memory state held by the managers after their files are removed. VideoManager,
        // UserManager and CityManager are not cleared here.
        ContextManager.getInstance().clear();
        ProgramManager.getInstance().clear();
        InfosManager.getInstance().clear();
        TimerManager.getInstance().clear();
        FeedManager.getInstance().clear();
        MessageManager.getInstance().clear();
        GroupManager.getInstance().clear();
    }

    /**
     * Static, so it lasts for the process. It is set when the pre-login warm-up has requested the
     * video library, and the post-home warm-up then skips a second request. No code shown resets
     * it.
     */
    private static boolean hasUpdateVideos = false;

    /**
     * Prefetches programs, recommended infos and the full video list with null callbacks; the
     * results are not read here.
     */
    public static void optimizeUserExperienceBeforeLogin(Context context) {
        ProgramManager.getInstance().requestPrograms(context, null);
        InfosManager.getInstance().requestRecommends(context, null);
        // Set before the request is issued, so a later optimizeUserExperienceAfterHome skips its
        // request even if this one fails.
        hasUpdateVideos = true;
        VideoLibrary.getInstance().requestAllVideo(context, null);
    }

    /**
     * Called from startHome two seconds after leaving the splash screen. It recovers program stats
     * and plans only for a logged-in user, and always refreshes hot keys, stickers and feed tags.
     */
    public static void optimizeUserExperienceAfterHome(Context context) {
        if (ContextManager.getInstance().hasLogin()) {
            ProgramManager.getInstance().recoverUserProgramStats(context);
            ProgramManager.getInstance().recoverUserVideoStats(context, null);
            ProgramManager.getInstance().requestRecoverProgramPlans(context, null);
        }
        InfosManager.getInstance().queryHotKeys(context);
        FeedManager.getInstance().queryHotKeys(context);
        StickerManager.getInstance().refresh(context);
        FeedManager.getInstance().queryFeedTags(context, null);
        // Example: a cold start that went through the pre-login path has hasUpdateVideos true, so
        // only one requestAllVideo runs in this process.
        if (!hasUpdateVideos) {
            VideoLibrary.getInstance().requestAllVideo(context, null);
        }
    }

    /**
     * Schedules the launcher intent of this package through AlarmManager as a PendingIntent, then
     * finishes the app's activities so the app comes back through its launch activity.
     */
    public static void restart(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
        mgr.set(AlarmManager.ELAPSED_REALTIME, 1500, restartIntent);
        App.currentApp().finishActivities();
    }

    /**
     * Shutdown path. Messages are cleared, local media is deleted except the files the context and
     * sticker managers keep, video downloads are cancelled, the URL cache is stored, and the app
     * exits.
     */
    public static void exit(Context context) {
        MessageManager.getInstance().clear();

        List<String> keptFiles = new ArrayList<String>();
        // If either getter throws, the kept list holds only what was added so far, and
        // deleteMediaFiles then removes the files that were not listed.
        try {
            keptFiles.addAll(ContextManager.getInstance().getKeptLocalMediaList());
            keptFiles.addAll(StickerManager.getInstance().getKeptImages());
        } catch (Exception e) {
        }
        LocalMediaFileUtil.deleteMediaFiles(context, keptFiles);

        // Downloads are cancelled and the URL cache stored before exitApp, so these steps still
        // run while the process is alive.
        DownloadManager.getVideoDownloader().cancelAllDownloadJobRightNow();
        UrlCacheManager.getInstance().store();
        App.currentApp().exitApp();
    }

    /**
     * Wipes files and manager state with clearResource, then restarts. Because the data directory
     * is gone, the next launch sees a first start again.
     */
    public static void logout(final Context context) {
        clearResource(context);
        restart(context);
    }

    /**
     * Starts HomeActivity and then asks App to finish activities with HomeActivity.class as the
     * argument, on the UI thread. Only when called from SplashActivity does it also schedule the
     * post-home warm-up.
     */
    public static void startHome(Activity context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        try {
            // The transition override is wrapped in a try so an animation failure cannot stop the
            // navigation.
            context.overridePendingTransition(android.R.anim.fade_in, R.anim.splash_finish);
        } catch (Exception e) {
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.currentApp().finishActivities(HomeActivity.class);
            }
        });
        if (context instanceof SplashActivity) {
            // The warm-up runs 2000 ms later on the app handler. Using the application context
            // avoids holding the splash activity, which may be finished by then.
            App.currentApp().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity topActivity = App.currentApp().getCurrentActivity();
                    // The check skips the warm-up when no activity is in front at that moment, for
                    // example after the user has left the app.
                    if (topActivity != null) {
                        optimizeUserExperienceAfterHome(App.currentApp().getApplicationContext());
                    }
                }
            }, 2000);
        }
    }

    /**
     * Same as startHome(Activity) but passes the tab index, and it does not schedule the post-home
     * warm-up even from the splash screen.
     */
    public static void startHome(Activity context, int tabIndex) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("KEY_I_TAB_INDEX", tabIndex);
        context.startActivity(intent);
        try {
            context.overridePendingTransition(android.R.anim.fade_in, R.anim.splash_finish);
        } catch (Exception e) {
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.currentApp().finishActivities(HomeActivity.class);
            }
        });
    }

    /**
     * TimerEditActivity receives its timer through TimerManager's current timer, not through an
     * extra. Setting it to null here opens the editor for a new timer.
     */
    public static void startCreateTimer(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), TimerEditActivity.class);
        TimerManager.getInstance().setCurrentTimer(null);
        fragment.startActivity(intent);
    }

    /**
     * Stores the bean as TimerManager's current timer before the start, so the editor opens the
     * bean that was passed in. A later call replaces it.
     */
    public static void startTimerDetail(Fragment fragment, TimerBean timerBean) {
        Intent intent = new Intent(fragment.getActivity(), TimerEditActivity.class);
        TimerManager.getInstance().setCurrentTimer(timerBean);
        fragment.startActivity(intent);
    }

    /**
     * TimerRunActivity also reads TimerManager's current timer, so starting a run replaces
     * whatever the editor was using.
     */
    public static void startTimerRun(Activity context, TimerBean timerBean) {
        Intent intent = new Intent(context, TimerRunActivity.class);
        TimerManager.getInstance().setCurrentTimer(timerBean);
        context.startActivity(intent);
    }

    /**
     * The timer is handed over through a static field on TimerEditTitleActivity, which must be
     * assigned before startActivity. The last caller's value wins.
     */
    public static void startTimerEditTitle(Activity context, TimerBean timer) {
        TimerEditTitleActivity.timer = timer;
        Intent intent = new Intent(context, TimerEditTitleActivity.class);
        context.startActivity(intent);
    }

    /**
     * Like startTimerEditTitle, the step bean goes through the static TimerEditStepActivity.step,
     * assigned before the activity starts.
     */
    public static void startTimerEditStep(Activity context, TimerStepBean step) {
        TimerEditStepActivity.step = step;
        Intent intent = new Intent(context, TimerEditStepActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a non-cancellable upgrade dialog whose positive button opens the given url in a
     * browser. Any failure to build or show it, for example a context that cannot host a dialog,
     * is swallowed.
     */
    public static void showUpgrade(final Context context, String upgradeInfo, final String url, boolean force) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("更新提示");
            builder.setMessage(upgradeInfo);
            builder.setCancelable(false);
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startUrlInBrowser(context, url);
                }
            });
            // With force true there is no dismiss button, and since the dialog cannot be cancelled
            // by back or outside touch, the update button is the only way out.
            if (!force) builder.setNegativeButton("下次再说", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The share object crosses to WebViewActivity as a JSON string, and the URL goes under
     * WebViewActivity's own key constants.
     */
    public static void startWebView(Context context, String url, ShareObjectBean sharBean) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_S_URL, url);
        intent.putExtra(WebViewActivity.KEY_O_SHARE_OBJECT, JsonUtil.toJsonString(sharBean));
        context.startActivity(intent);
    }

    /**
     * InfosActivity uses the same "KEY_I_TAB_INDEX" key as HomeActivity; the tab value is passed
     * through unchecked.
     */
    public static void startInfos(Context context, int tab) {
        Intent intent = new Intent(context, InfosActivity.class);
        intent.putExtra("KEY_I_TAB_INDEX", tab);
        context.startActivity(intent);
    }

    /**
     * Each login and register entry first resets LoginManager's profile-completion flag to false.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity in the task and clears what lies
     * above it.
     */
    public static void startLogin(IContext context, String mobile) {
        LoginManager.getInstance().setNeedCompleteProfile(false);
        Intent intent = new Intent(context.getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The mobile number travels under RegistActivity.KEY_S_MOBILE even for LoginActivity; a
        // null mobile is put as a null extra.
        intent.putExtra(RegistActivity.KEY_S_MOBILE, mobile);
        context.startActivity(intent);
    }

    /**
     * Mirrors startLogin but opens RegistActivity with the same profile-flag reset, flag and
     * mobile key.
     */
    public static void startRegist(IContext context, String mobile) {
        LoginManager.getInstance().setNeedCompleteProfile(false);
        Intent intent = new Intent(context.getContext(), RegistActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RegistActivity.KEY_S_MOBILE, mobile);
        context.startActivity(intent);
    }

    /**
     * Opens the health-data screen with CLEAR_TOP; unlike the login entries it does not touch
     * LoginManager.
     */
    public static void startPerfectHealthyData(Context context) {
        Intent intent = new Intent(context, PerfectUserHealthyDataActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Result-returning form of startLogin: the outcome comes back to the caller's onActivityResult
     * with activityRequestCode.
     */
    public static void startLogin(IContext context, String mobile, int activityRequestCode) {
        LoginManager.getInstance().setNeedCompleteProfile(false);
        Intent intent = new Intent(context.getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RegistActivity.KEY_S_MOBILE, mobile);
        context.startActivityForResult(intent, activityRequestCode);
    }

    /**
     * Resets the profile-completion flag and opens the QR scanner for a result under
     * activityRequestCode.
     */
    public static void startScanQRCode(IContext context, String mobile, int activityRequestCode) {
        LoginManager.getInstance().setNeedCompleteProfile(false);
        Intent intent = new Intent(context.getContext(), ScanQrCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, activityRequestCode);
    }

    /**
     * Result-returning form of startRegist, with the same flag reset and mobile extra.
     */
    public static void startRegist(IContext context, String mobile, int activityRequestCode) {
        LoginManager.getInstance().setNeedCompleteProfile(false);
        Intent intent = new Intent(context.getContext(), RegistActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RegistActivity.KEY_S_MOBILE, mobile);
        context.startActivityForResult(intent, activityRequestCode);
    }

    /**
     * Uses ForgotPasswordActivity's own mobile key, unlike the login and register entries.
     */
    public static void startForgotPassword(Context context, String mobile) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ForgotPasswordActivity.KEY_S_MOBILE, mobile);
        context.startActivity(intent);
    }

    public static void startInputNickName(Context context) {
        Intent intent = new Intent(context, NickNameActivity.class);
        context.startActivity(intent);
    }

    /**
     * The outcome of the registration flow returns to the caller under requestCode.
     */
    public static void startRegistFlow(IContext context, int requestCode) {
        Intent intent = new Intent(context.getContext(), RegistFlowActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startUploadPhoto(Context context) {
        Intent intent = new Intent(context, UploadPhotoActivity.class);
        context.startActivity(intent);
    }

    public static void startFeedback(Context context, String tag) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Null topic or feed ids are left out, so FeedbackActivity sees those extras as absent rather
     * than as some default id.
     */
    public static void startFeedback(Context context, String tag, Long topicId, Long feedId) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (topicId != null) intent.putExtra("KEY_L_TOPIC_ID", topicId);
        if (feedId != null) intent.putExtra("KEY_L_FEED_ID", feedId);
        context.startActivity(intent);
    }
    /**
     * Opens a fixed page in WebViewActivity with no share object.
     */
    public static void startAbout(Context context) {
        startWebView(context, "http://news.app.example/?p=180", null);
    }

    public static void startProfileSetting(IContext context) {
        Intent intent = new Intent(context.getContext(), ProfileSettingActivity2.class);
        context.startActivity(intent);
    }

    /**
     * Chooses the screen by membership. If ProgramManager reports that the program's train plan is
     * joined, the detail screen opens with the optional daily id. Otherwise the preview opens and
     * defaultDailyId is dropped. programBean must not be null.
     */
    public static void startProgramDetail(IContext context, ProgramBean programBean, Integer defaultDailyId) {
        if (ProgramManager.getInstance().isJoinedTrainPlan(programBean.getId())) {
            startProgramDetailJoined(context, programBean.getId(), defaultDailyId);
        } else {
            startProgramDetailPreview(context, programBean.getId());
        }
    }

    public static void startProgramDetailPreview(IContext context, int programId) {
        Intent intent = new Intent(context.getContext(), TrainPreviewActivity.class);
        intent.putExtra("KEY_I_PROGRAM_ID", programId);
        context.startActivity(intent);
    }

    /**
     * When dailyId is null no "KEY_I_DAILY_ID" extra is written, so TrainDetailActivity sees no
     * daily id. A value is unboxed to int first.
     */
    public static void startProgramDetailJoined(IContext context, int programId, Integer dailyId) {
        Intent intent = new Intent(context.getContext(), TrainDetailActivity.class);
        intent.putExtra("KEY_I_PROGRAM_ID", programId);
        if (dailyId != null) intent.putExtra("KEY_I_DAILY_ID", dailyId.intValue());
        context.startActivity(intent);
    }

    public static void startTrainHistory(Context context) {
        Intent intent = new Intent(context, TrainHistoryActivity.class);
        context.startActivity(intent);
    }

    public static void startModifyNickName(Context context) {
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        context.startActivity(intent);
    }

    public static void startModifySign(Context context) {
        Intent intent = new Intent(context, ModifyIntroActivity.class);
        context.startActivity(intent);
    }

    /**
     * modifyUserProfile is passed as a flag to PickCityAcitvity; the picked city comes back under
     * requestCode.
     */
    public static void startPickCity(Activity context, int requestCode, boolean modifyUserProfile) {
        Intent intent = new Intent(context, PickCityAcitvity.class);
        intent.putExtra("KEY_B_IS_MODIFY_USER_PROFILE", modifyUserProfile);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The three startPlayVideo overloads open the same player with the source serialized to JSON
     * under a different key each: program daily, disposable training or single video.
     */
    public static void startPlayVideo(IContext context, ProgramDailyBean programDaily, int requestCode) {
        Intent intent = new Intent(context.getContext(), VideoPlayerActivity.class);
        intent.putExtra("KEY_O_PROGRAM_DAILY", JsonUtil.toJsonString(programDaily));
        context.startActivityForResult(intent, requestCode);
    }

    public static void startPlayVideo(IContext context, DisposableTrainingBean train, int requestCode) {
        Intent intent = new Intent(context.getContext(), VideoPlayerActivity.class);
        intent.putExtra("KEY_O_DISPOSABLE_TRAIN", JsonUtil.toJsonString(train));
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * A null video is ignored and no activity starts; the other two overloads do no such check.
     */
    public static void startPlayVideo(IContext context, VideoBean video, int requestCode) {
        if (video != null) {
            Intent intent = new Intent(context.getContext(), VideoPlayerActivity.class);
            intent.putExtra("KEY_O_VIDEO_BEAN", JsonUtil.toJsonString(video));
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * PhotoActivity takes either "KEY_S_IMAGE_ID" here or "KEY_S_IMAGE_URL" in
     * startImagePreviewWithUrl, and both fade in and out.
     */
    public static void startImagePreview(Activity context, String feedImageId) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("KEY_S_IMAGE_ID", feedImageId);
        context.startActivity(intent);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startImagePreviewWithUrl(Activity context, String url) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("KEY_S_IMAGE_URL", url);
        context.startActivity(intent);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * TrainFinishActivity also has overloads keyed by the source type: program daily, program
     * daily with uuid and channel, disposable training or video, each as JSON.
     */
    public static void startTrainFinish(IContext context, ProgramDailyBean programDaily) {
        Intent intent = new Intent(context.getContext(), TrainFinishActivity.class);
        intent.putExtra("KEY_O_PROGRAM_DAILY", JsonUtil.toJsonString(programDaily));
        context.startActivity(intent);
    }

    /**
     * Adds the session uuid and training channel to the program-daily extras; the same channel key
     * is used by startFeedEdit.
     */
    public static void startTrainFinish(IContext context, ProgramDailyBean programDaily, String uuid, int trainChanel) {
        Intent intent = new Intent(context.getContext(), TrainFinishActivity.class);
        intent.putExtra("KEY_O_PROGRAM_DAILY", JsonUtil.toJsonString(programDaily));
        intent.putExtra("KEY_S_UUID", uuid);
        intent.putExtra("KEY_I_TRAIN_CHANEL", trainChanel);
        context.startActivity(intent);
    }

    public static void startTrainFinish(IContext context, DisposableTrainingBean disposable) {
        Intent intent = new Intent(context.getContext(), TrainFinishActivity.class);
        intent.putExtra("KEY_O_DISPOSABLE_TRAINING", JsonUtil.toJsonString(disposable));
        context.startActivity(intent);
    }

    public static void startTrainFinish(IContext context, VideoBean videoBean) {
        Intent intent = new Intent(context.getContext(), TrainFinishActivity.class);
        intent.putExtra("KEY_O_VIDEO", JsonUtil.toJsonString(videoBean));
        context.startActivity(intent);
    }

    public static void startTimerList(IContext context) {
        Intent intent = new Intent(context.getContext(), TimerListActivity.class);
        context.startActivity(intent);
    }

    public static void startDownloadManager(IContext context) {
        Intent intent = new Intent(context.getContext(), DownloadActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the comment editor for a program with request code 0. Null target user or comment ids
     * are left out, so it opens as a new top-level comment. After the fade transition the "5_5"
     * event is logged.
     */
    public static void startProgramCommentEdit(IContext context, int programdId, Long userId, Long commentId, String uuid) {
        Intent intent = new Intent(context.getContext(), CommentEditActivity.class);
        intent.putExtra("KEY_I_PROGRAM_ID", programdId);
        if (userId != null) intent.putExtra("KEY_L_TO_USER_ID", userId);
        if (commentId != null) intent.putExtra("KEY_L_TO_COMMENT_ID", commentId);
        intent.putExtra("KEY_S_UUID", uuid);
        context.startActivityForResult(intent, 0);
        context.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LogUtil.logEvent(context.getActivity(), "5_5");
    }

    /**
     * commentId is put even when null, unlike the edit methods, which leave null ids out.
     */
    public static void startProgramCommentList(IContext context, int programdId, Long commentId) {
        Intent intent = new Intent(context.getContext(), CommentListActivity.class);
        intent.putExtra("KEY_I_PROGRAM_ID", programdId);
        intent.putExtra("KEY_L_FROM_COMMENT_ID", commentId);
        context.startActivity(intent);
    }

    /**
     * Feed counterpart of startProgramCommentEdit, using the feed id key, request code 0 and a
     * fade. No event is logged.
     */
    public static void startFeedCommentEdit(Activity context, long feedId, Long userId, Long commentId) {
        Intent intent = new Intent(context, CommentEditActivity.class);
        intent.putExtra("KEY_L_FEED_ID", feedId);
        if (userId != null) intent.putExtra("KEY_L_TO_USER_ID", userId);
        if (commentId != null) intent.putExtra("KEY_L_TO_COMMENT_ID", commentId);
        context.startActivityForResult(intent, 0);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same list screen as the program and info variants; CommentListActivity tells them apart by
     * which id key is present.
     */
    public static void startFeedCommentList(IContext context, long feedId, Long commentId) {
        Intent intent = new Intent(context.getContext(), CommentListActivity.class);
        intent.putExtra("KEY_L_FEED_ID", feedId);
        intent.putExtra("KEY_L_FROM_COMMENT_ID", commentId);
        context.startActivity(intent);
    }

    /**
     * Passes the info id together with the WebView URL and share keys, so InfoDetailActivity gets
     * the same page inputs as WebViewActivity.
     */
    public static void startInfoDetail(IContext context, int infoId, String url, ShareObjectBean shareObj) {
        Intent intent = new Intent(context.getContext(), InfoDetailActivity.class);
        intent.putExtra("KEY_I_INFO_ID", infoId);
        intent.putExtra(WebViewActivity.KEY_S_URL, url);
        intent.putExtra(WebViewActivity.KEY_O_SHARE_OBJECT, JsonUtil.toJsonString(shareObj));
        context.startActivity(intent);
    }

    /**
     * Derives the url and share object from the bean through AppUtil; lastClickInfo must not be
     * null.
     */
    public static void startInfoDetail(IContext context, InfoBean lastClickInfo) {
        startInfoDetail(context, lastClickInfo.getId(), lastClickInfo.getUrl(), AppUtil.getInfoShareObject(lastClickInfo));
    }

    /**
     * Info counterpart of the comment editor, logging the "5_6" event after the fade transition.
     */
    public static void startInfoCommentEdit(Activity context, int infoId, Long userId, Long commentId) {
        Intent intent = new Intent(context, CommentEditActivity.class);
        intent.putExtra("KEY_I_INFO_ID", infoId);
        if (userId != null) intent.putExtra("KEY_L_TO_USER_ID", userId);
        if (commentId != null) intent.putExtra("KEY_L_TO_COMMENT_ID", commentId);
        context.startActivityForResult(intent, 0);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LogUtil.logEvent(context, "5_6");
    }

    public static void startInfoCommentList(IContext context, int infoDd, Long commentId) {
        Intent intent = new Intent(context.getContext(), CommentListActivity.class);
        intent.putExtra("KEY_I_INFO_ID", infoDd);
        intent.putExtra("KEY_L_FROM_COMMENT_ID", commentId);
        context.startActivity(intent);
    }

    /**
     * The four hot-comment entries share HotCommentListActivity and differ only in the id key:
     * program, feed, info or topic.
     */
    public static void startProgramHotCommentList(IContext context, int programId) {
        Intent intent = new Intent(context.getContext(), HotCommentListActivity.class);
        intent.putExtra("KEY_I_PROGRAM_ID", programId);
        context.startActivity(intent);
    }

    public static void startFeedHotCommentList(IContext context, long feedId) {
        Intent intent = new Intent(context.getContext(), HotCommentListActivity.class);
        intent.putExtra("KEY_L_FEED_ID", feedId);
        context.startActivity(intent);
    }

    public static void startInfoHotCommentList(IContext context, int infoId) {
        Intent intent = new Intent(context.getContext(), HotCommentListActivity.class);
        intent.putExtra("KEY_I_INFO_ID", infoId);
        context.startActivity(intent);
    }

    public static void startTopicHotComment(IContext context, long topicId) {
        Intent intent = new Intent(context.getContext(), HotCommentListActivity.class);
        intent.putExtra("KEY_L_TOPIC_ID", topicId);
        context.startActivity(intent);
    }

    /**
     * Extras depend on feedType. With 1, share object, program, daily, feel, default photo and
     * uuid are written. With 2, share object, video, feel and default photo are written. With 0,
     * only the share object is written. Any other value carries just the type and channel, and
     * arguments unused by the chosen branch are dropped.
     */
    public static void startFeedEdit(IContext context, int feedType, ShareObjectBean shareObj, int feel, int videoId, int programId, int dailyId, String defaultPhoto, String uuid, int trainChanel) {
        Intent intent = new Intent(context.getContext(), FeedEditActivity2.class);
        intent.putExtra("KEY_NEW_FEED_TYPE", feedType);
        intent.putExtra("KEY_I_TRAIN_CHANEL", trainChanel);
        if (feedType == 1) { // program
            intent.putExtra("KEY_O_SHARE_OBJECT", JsonUtil.toJsonString(shareObj));
            intent.putExtra("KEY_I_PROGRAM_ID", programId);
            intent.putExtra("KEY_I_DAILY_ID", dailyId);
            intent.putExtra("KEY_I_FEEL", feel);
            intent.putExtra("KEY_S_DEFAULT_PHOTO", defaultPhoto);
            intent.putExtra("KEY_S_UUID", uuid);
        } else if (feedType == 2) { // video
            intent.putExtra("KEY_O_SHARE_OBJECT", JsonUtil.toJsonString(shareObj));
            intent.putExtra("KEY_I_VIDEO_ID", videoId);
            intent.putExtra("KEY_I_FEEL", feel);
            intent.putExtra("KEY_S_DEFAULT_PHOTO", defaultPhoto);
        } else if (feedType == 0) { // normal
            intent.putExtra("KEY_O_SHARE_OBJECT", JsonUtil.toJsonString(shareObj));
        }
        context.startActivity(intent);
    }

    public static void startAddMoreFollows(Context context) {
        Intent intent = new Intent(context, AddMoreFollowsActivity.class);
        context.startActivity(intent);
    }

    /**
     * FeedsActivity runs in list mode here and in grid mode in startFeedGrid; each sets only its
     * own mode flag.
     */
    public static void startFeedList(IContext context, long userId) {
        Intent intent = new Intent(context.getContext(), FeedsActivity.class);
        intent.putExtra("KEY_B_MODE_LIST", true);
        intent.putExtra("KEY_L_USER_ID", userId);
        context.startActivity(intent);
    }

    public static void startInfoFavs(IContext context, long userId) {
        Intent intent = new Intent(context.getContext(), InfoFavActivity.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        context.startActivity(intent);
    }

    /**
     * Opens another user's profile by id and logs the "5_18" event after starting it.
     */
    public static void startUserProfile(IContext context, long userId) {
        Intent intent = new Intent(context.getContext(), ProfileOtherActivity2.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        context.startActivity(intent);
        LogUtil.logEvent(context.getContext(), "5_18");
    }

    /**
     * Only the feed id is passed, so feed must not be null.
     */
    public static void startFeedPraiseList(IContext context, FeedBean feed) {
        Intent intent = new Intent(context.getContext(), FeedPraiseListActivity.class);
        intent.putExtra("KEY_L_FEED_ID", feed.getId());
        context.startActivity(intent);
    }

    public static void startFollows(IContext context, long userId) {
        Intent intent = new Intent(context.getContext(), FollowsActivity.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        context.startActivity(intent);
    }

    public static void startFans(IContext context, long userId) {
        Intent intent = new Intent(context.getContext(), FansActivity.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        context.startActivity(intent);
    }

    public static void startMessages(IContext context) {
        Intent intent = new Intent(context.getContext(), MessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * The user search has two forms: one that starts it plainly and one with a request code; both
     * fade in and out.
     */
    public static void startUserSearch(IContext context) {
        Intent intent = new Intent(context.getContext(), UserSearchActivity.class);
        context.startActivity(intent);
        context.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startUserSearch(IContext context, int requestCode) {
        Intent intent = new Intent(context.getContext(), UserSearchActivity.class);
        context.startActivityForResult(intent, requestCode);
        context.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startVideoLibrary(IContext context) {
        Intent intent = new Intent(context.getContext(), VideosAllActivity.class);
        context.startActivity(intent);
    }

    public static void startGroupDetail(IContext context, long groupId) {
        Intent intent = new Intent(context.getContext(), GroupDetailActivity.class);
        intent.putExtra("KEY_L_GROUP_ID", groupId);
        context.startActivity(intent);
    }

    public static void startGroupInfo(IContext context, long groupId) {
        Intent intent = new Intent(context.getContext(), GroupMoreActivity.class);
        intent.putExtra("KEY_L_GROUP_ID", groupId);
        context.startActivity(intent);
    }

    /**
     * Passes topic and group ids from the bean. defaultFromCommentId is put even when null; topic
     * must not be null.
     */
    public static void startTopicDetail(IContext context, GroupTopicBean topic, Long defaultFromCommentId) {
        Intent intent = new Intent(context.getContext(), TopicDetailActivity.class);
        intent.putExtra("KEY_L_GROUP_TOPIC_ID", topic.getId());
        intent.putExtra("KEY_L_GROUP_ID", topic.getGroupId());
        intent.putExtra("KEY_L_COMMENT_DEFAULT_FROM_ID", defaultFromCommentId);
        context.startActivity(intent);
    }

    /**
     * A null groupId leaves the group key out, so TopicEditActivity starts without a preset group.
     */
    public static void startGroupTopicEdit(IContext context, Long groupId) {
        Intent intent = new Intent(context.getContext(), TopicEditActivity.class);
        if (groupId != null) intent.putExtra("KEY_L_GROUP_ID", groupId);
        context.startActivity(intent);
    }

    public static void startGroupUsers(IContext context, long groupId) {
        Intent intent = new Intent(context.getContext(), GroupUsersActivity.class);
        intent.putExtra("KEY_L_GROUP_ID", groupId);
        context.startActivity(intent);
    }

    /**
     * Either bean may be null and its extras are then skipped. With no comment bean the editor
     * gets no reply target.
     */
    public static void startTopicCommentEdit(IContext context, GroupTopicBean topicBean, GroupTopicCommentBean commentBean) {

        Intent intent = new Intent(context.getContext(), TopicCommentEditActivity.class);
        if (topicBean != null) {
            intent.putExtra("KEY_L_GROUP_ID", topicBean.getGroupId());
            intent.putExtra("KEY_L_TOPIC_ID", topicBean.getId());
            intent.putExtra("KEY_L_AUTHOR_ID", topicBean.getId());
        }
        if (commentBean != null) {
            intent.putExtra("KEY_L_TO_USER_ID", commentBean.getUserId());
            intent.putExtra("KEY_L_TO_COMMENT_ID", commentBean.getId());
        }
        context.startActivity(intent);
        context.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startGroupMy(IContext context) {
        Intent intent = new Intent(context.getContext(), GroupMyActivity.class);
        context.startActivity(intent);
    }

    /**
     * The same TopicMyActivity serves both lists: "KEY_B_IS_JOIN" is false here and true in
     * startTopicJoin.
     */
    public static void startTopicMy(IContext context) {
        Intent intent = new Intent(context.getContext(), TopicMyActivity.class);
        intent.putExtra("KEY_B_IS_JOIN", false);
        context.startActivity(intent);
    }

    public static void startTopicJoin(IContext context) {
        Intent intent = new Intent(context.getContext(), TopicMyActivity.class);
        intent.putExtra("KEY_B_IS_JOIN", true);
        context.startActivity(intent);
    }

    public static void startTopicPraiseUsers(IContext context, long topicId) {
        Intent intent = new Intent(context.getContext(), TopicPraiseUsersListActivity.class);
        intent.putExtra("KEY_L_TOPIC_ID", topicId);
        context.startActivity(intent);
    }

    public static void startUserPraiseTopics(IContext context, long userId) {
        Intent intent = new Intent(context.getContext(), UserPraiseTopicsActivity.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        context.startActivity(intent);
    }

    public static void startGroupList(IContext context) {
        Intent intent = new Intent(context.getContext(), GroupListActivity.class);
        context.startActivity(intent);
    }

    public static void startGroupSearch(IContext context) {
        Intent intent = new Intent(context.getContext(), GroupSearchActivity.class);
        context.startActivity(intent);
        context.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startInfoSearch(IContext context) {
        Intent intent = new Intent(context.getContext(), InfoSearchActivity.class);
        context.startActivity(intent);
        context.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens the user's feed photos with defaultFeedPhotoId passed as the initial feed.
     */
    public static void startFeedPhotos(IContext context, long userId, long defaultFeedPhotoId) {
        Intent intent = new Intent(context.getContext(), FeedPhotosActivity.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        intent.putExtra("KEY_L_FEED_ID_DEFAULT", defaultFeedPhotoId);
        context.startActivity(intent);
    }

    /**
     * Starts the single feed photo screen, then applies the inherited fade-in helper to the
     * calling activity.
     */
    public static void startFeedPhoto(IContext context, long feedId) {
        Intent intent = new Intent(context.getContext(), FeedPhotoActivity.class);
        intent.putExtra("KEY_L_FEED_ID", feedId);
        context.startActivity(intent);
        setNextActivityAnimationFadeIn(context.getActivity());
    }

    public static void startFeedGrid(IContext context, long userId) {
        Intent intent = new Intent(context.getContext(), FeedsActivity.class);
        intent.putExtra("KEY_B_MODE_GRID", true);
        intent.putExtra("KEY_L_USER_ID", userId);
        context.startActivity(intent);
    }

    public static void startFeedDetail(Context context, long feedId) {
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra("KEY_L_FEED_ID", feedId);
        context.startActivity(intent);
    }

    public static void startUserTopics(IContext context, long userId) {
        Intent intent = new Intent(context.getContext(), UserTopicsActivity.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        context.startActivity(intent);
    }

    /**
     * The signUser flag goes under "KEY_L_SHOW_PUBLISH_INFO" as a boolean.
     */
    public static void startUserInfos(IContext context, long userId, boolean signUser) {
        Intent intent = new Intent(context.getContext(), UserInfosActivity.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        intent.putExtra("KEY_L_SHOW_PUBLISH_INFO", signUser);
        context.startActivity(intent);
    }

    public static void startSetAvatar(IContext context) {
        Intent intent = new Intent(context.getContext(), SetUserAvatarActivity.class);
        context.startActivity(intent);
    }

    public static void startSettingMore(IContext context) {
        Intent intent = new Intent(context.getContext(), SettingMoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the share dialog activity and applies the inherited fade-in transition.
     */
    public static void showShareTrain(IContext context) {
        Intent intent = new Intent(context.getContext(), ShareTrainDialogActivity.class);
        context.startActivity(intent);
        setNextActivityAnimationFadeIn(context.getActivity());
    }

    /**
     * The picker's data and listener are handed to ActionSheetPickerActivity.init before the
     * start, because the activity reads them from there rather than from extras.
     */
    public static void showActionSheetPicker(final IContext context,
                                             final String title, final List<String> data, String selected, IActionSheetPickerListener listener) {
        ActionSheetPickerActivity.init(context.getActivity(), title, data, selected, listener);
        context.startActivity(new Intent(context.getActivity(), ActionSheetPickerActivity.class));
        setNextActivityAnimationFadeIn(context.getActivity());
    }

    /**
     * As with the picker, init must come before startActivity; selected, min and max are boxed
     * longs passed through as given.
     */
    public static void showActionSheetDate(IContext context, String title, Long selected, Long min, Long max, IActionSheetDateListener listener) {
        ActionSheetDateActivity.init(context.getActivity(), title, selected, min, max, listener);
        context.startActivity(new Intent(context.getContext(), ActionSheetDateActivity.class));
        setNextActivityAnimationFadeIn(context.getActivity());
    }

    public static void startProgramsAndVideosAll(IContext context) {
        context.startActivity(new Intent(context.getContext(), ProgramAndVideosAllActivity.class));
    }

    /**
     * Started for a result with request code 0.
     */
    public static void startProfileAnalySis(IContext context) {
        context.startActivityForResult(new Intent(context.getContext(), ProfileAnalyseActivity.class), 0);
    }

    /**
     * The chosen address returns to the caller's onActivityResult under requestCode.
     */
    public static void startPickPoi(IContext context, int requestCode, PoiBean selected) {
        Intent intent = new Intent(context.getContext(), PickAddressActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Address search also returns its result under requestCode, with the fade-in transition.
     */
    public static void startSearchPoi(IContext context, int requestCode) {
        Intent intent = new Intent(context.getContext(), SearchAddressActivity.class);
        context.startActivityForResult(intent, requestCode);
        setNextActivityAnimationFadeIn(context.getActivity());
    }

    public static void startInfoAndTopicSearch(IContext context) {
        Intent intent = new Intent(context.getContext(), InfoAndTopicSearchActivity.class);
        context.startActivity(intent);
        setNextActivityAnimationFadeIn(context.getActivity());
    }

    public static void startUserAndFeedSearch(IContext context) {
        Intent intent = new Intent(context.getContext(), UserAndFeedSearchActivity.class);
        context.startActivity(intent);
        setNextActivityAnimationFadeIn(context.getActivity());
    }

    /**
     * The whole user list is serialized to JSON in the extra, together with the search keyword.
     */
    public static void startUserList(IContext context, List<UserBean> userList, String keyword) {
        Intent intent = new Intent(context.getContext(), UserSearchResultActivity.class);
        intent.putExtra("KEY_O_USER_LIST", JsonUtil.toJsonString(userList));
        intent.putExtra("KEY_S_KEYWORD", keyword);
        context.startActivity(intent);
    }

    /**
     * The contact list starts only inside the runnable that PermissionUtil runs when the
     * read-contacts check succeeds; null is passed for the other callback.
     */
    public static void startContactList(final IContext context) {
        PermissionUtil.checkPermissionReadContacts(context, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context.getContext(), UserListContactActivity.class);
                context.startActivity(intent);
            }
        }, null);
    }

    public static void startSinaList(IContext context) {
        Intent intent = new Intent(context.getContext(), UserListSinaActivity.class);
        context.startActivity(intent);
    }

    /**
     * The at-user and feed-tag screens all return their selection to the caller under requestCode.
     */
    public static void startAtUserChoose(IContext context, int requestCode) {
        Intent intent = new Intent(context.getContext(), AtUserChooseActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startAtUserSearch(IContext context, int requestCode) {
        Intent intent = new Intent(context.getContext(), AtUserSearchActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startFeedTagChoose(IContext context, int requestCode) {
        Intent intent = new Intent(context.getContext(), FeedTagChooseActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startFeedTagSearch(IContext context, int requestCode) {
        Intent intent = new Intent(context.getContext(), FeedTagSearchActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Finds the installed apps that can handle a market details link for this package and lets the
     * user pick one. The query runs off the main thread through CommonAsyncTask, and the dialog is
     * shown on the app handler. Any exception during setup is swallowed, so nothing appears.
     */
    public static void showAppStoreSelect(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    final PackageManager packagemanager = context.getPackageManager();
                    final List<ResolveInfo> activities = packagemanager.queryIntentActivities(intent, 1);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    BaseAdapter adapter = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            // A null query result counts as zero items, so getView is only reached
                            // when activities is non-null.
                            return activities == null ? 0 : activities.size();
                        }

                        @Override
                        public ResolveInfo getItem(int position) {
                            return activities.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Rows are recycled through convertView; each row shows the handling
                            // app's icon and label from the PackageManager captured above.
                            View view = convertView == null ? LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_store, parent, false) : convertView;

                            ImageView icon = (ImageView) view.findViewById(R.id.icon);
                            TextView text = (TextView) view.findViewById(R.id.text);

                            ResolveInfo resolveInfo = getItem(position);
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            ApplicationInfo applicationInfo = activityInfo.applicationInfo;
                            icon.setImageDrawable(packagemanager.getApplicationIcon(applicationInfo));
                            text.setText(packagemanager.getApplicationLabel(applicationInfo));
                            return view;
                        }
                    };

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // which is the adapter position, so it indexes the same activities
                                // list the rows were built from.
                                ResolveInfo resolveInfo = activities.get(which);
                                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // setPackage sends the market link to the chosen app only, instead
                                // of showing the system chooser again.
                                intent.setPackage(resolveInfo.activityInfo.packageName);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                // 防止ACTION_VIEW无相应Activity时崩溃
                            }
                            // Dismiss runs after the try, so the dialog closes even when starting
                            // the store fails.
                            dialog.dismiss();
                        }
                    };

                    // The first entry is shown as preselected, but nothing starts until an item is
                    // tapped.
                    builder.setSingleChoiceItems(adapter, 0, listener);

                    // With no matching apps no dialog appears at all. Creation and display are
                    // posted to the app handler because dialogs must be shown from the main
                    // thread.
                    if (activities != null && activities.size() > 0) {
                        App.currentApp().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                builder.create().show();
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        };

        // The whole query and dialog setup runs inside CommonAsyncTask, so showAppStoreSelect
        // returns at once.
        CommonAsyncTask.executeAsync(runnable);
    }
}
