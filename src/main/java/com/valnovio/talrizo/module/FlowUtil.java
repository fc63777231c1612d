/*
 * Launches the app's screens and runs its start-up and shutdown. Most methods build an explicit
 * Intent, attach plain extras or beans serialized with JsonUtil.toJsonString, and start it through
 * a ControllerHost, Activity, Context or Fragment. Many launchers first check
 * ContextManager.isLoggedIn() and send a logged-out user to startLogin instead of the target
 * screen. Start-up runs in stages: initApp and then initResource initialize singleton managers in
 * a fixed order, the initStartUp methods fire first queries, and initAfterHome spreads further
 * queries over TaskScheduler delays after the home screen opens. Some launchers pass data through
 * shared static state, such as TimerManager's current timer or static fields on the timer
 * activities, rather than through extras. Where a needed feed, structured training or poster list
 * is not cached, the method queries it first and continues in the network callback.
 */
package com.valnovio.talrizo.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.ProtocolUtil;
import com.talrizo.core.bean.BillboardBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.HuaWeiSignIn;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.MiSignIn;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.SharePosterBean;
import com.talrizo.core.bean.StSquareTagBean;
import com.talrizo.core.bean.TimerBean;
import com.talrizo.core.bean.TimerStepBean;
import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.response.FeedResponseBean;
import com.talrizo.core.bean.response.GetSharePostersResponseBean;
import com.talrizo.core.bean.response.ProgramPurchaseResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StPurchaseResponseBean;
import com.talrizo.core.bean.response.StSquareCommentHintResponseBean;
import com.talrizo.core.bean.shop.ShopAddress;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.bean.shop.ShopService;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.billing.PurchaseInfoCache;
import com.talrizo.core.business.changes.ChangesManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.config.ServerManager;
import com.talrizo.core.business.division.DivisionManager;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.download.DownloadPool;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.points.PointsManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.user.AnalysisReportManager;
import com.talrizo.core.business.user.ScaleBindManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.ImageLocal;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.data.RegistContext;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.CacheManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.PinyinUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.customservices.ConsultConfig;
import com.talrizo.customservices.CustomServiceManager;
import com.talrizo.customservices.UserInfoBuilder;
import com.talrizo.libmiuni.MiUniHelper;
import com.talrizo.location.bean.PoiBean;
import com.talrizo.mediaplayer.view.HeaderProvider;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.CommentCache;
import com.valnovio.talrizo.business.RequestTokenInterceptor;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.business.StickerManager;
import com.valnovio.talrizo.module.activities.ActivitiesActivity;
import com.valnovio.talrizo.module.address.PickAddressActivity;
import com.valnovio.talrizo.module.address.SearchAddressActivity;
import com.valnovio.talrizo.module.address.city.PickCityAcitvity;
import com.valnovio.talrizo.module.address.city.PickCityActionSheetActivity;
import com.valnovio.talrizo.module.billing.pay.MiPayActivity;
import com.valnovio.talrizo.module.billing.pay.PayWayActivity;
import com.valnovio.talrizo.module.billing.pay.VipPrivilegeActivity;
import com.valnovio.talrizo.module.billing.pay.ProgramPayActivity;
import com.valnovio.talrizo.module.billing.pay.SyllabusPayActivity;
import com.valnovio.talrizo.module.billing.pay.VipPayActivity;
import com.valnovio.talrizo.module.body.BodyComparePhotoActivity;
import com.valnovio.talrizo.module.body.BodyMeasurementsActivity2;
import com.valnovio.talrizo.module.body.BodyPhotoCompareActivity;
import com.valnovio.talrizo.module.body.BodyPhotosActivity;
import com.valnovio.talrizo.module.comment.CommentListActivity;
import com.valnovio.talrizo.module.comment.edit.CommentEditActivity;
import com.valnovio.talrizo.module.comment.hot.HotCommentListActivity;
import com.valnovio.talrizo.module.dailytraining.DailyTrainingProgramPreviewActivity;
import com.valnovio.talrizo.module.download.DownloadsActivity;
import com.valnovio.talrizo.module.download.movs.DownloadMovsActivity;
import com.valnovio.talrizo.module.download.syllabus.DownloadSyllabusActivity;
import com.valnovio.talrizo.module.download.video.DownloadVideosActivity;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.exchangecode.ExchangeCodeActivity;
import com.valnovio.talrizo.module.favorites.FavoritesActivity;
import com.valnovio.talrizo.module.feed.FeedDetailActivity;
import com.valnovio.talrizo.module.feed.FeedLastestActivity;
import com.valnovio.talrizo.module.feed.feededit.FeedEditActivity;
import com.valnovio.talrizo.module.feed.feededit.FeedEditAddOrUpdateCustomTrainTitleActivity;
import com.valnovio.talrizo.module.feed.feededit.FeedEditChooseCustomTrainOrShareLifeActivity;
import com.valnovio.talrizo.module.feed.feededit.FeedEditChooseCustomTrainTitleActivity;
import com.valnovio.talrizo.module.feed.list.FeedsActivity;
import com.valnovio.talrizo.module.feed.praise.FeedPraiseListActivity;
import com.valnovio.talrizo.module.feed.program.ProgramFeedActivity;
import com.valnovio.talrizo.module.feed.tag.FeedTagChooseActivity;
import com.valnovio.talrizo.module.feed.tag.FeedTagDetailActivity;
import com.valnovio.talrizo.module.feed.tag.FeedTagPartakeListActivity;
import com.valnovio.talrizo.module.feed.tag.FeedTagSearchActivity;
import com.valnovio.talrizo.module.feed.type.FeedListTypeActivity;
import com.valnovio.talrizo.module.group.detail.GroupDetailActivity;
import com.valnovio.talrizo.module.group.detail.GroupMoreActivity;
import com.valnovio.talrizo.module.group.end.TopicMyActivity;
import com.valnovio.talrizo.module.group.list.GroupListActivity;
import com.valnovio.talrizo.module.group.my.GroupMyActivity;
import com.valnovio.talrizo.module.group.topic.detail.TopicDetailActivity;
import com.valnovio.talrizo.module.group.topic.edit.TopicEditActivity;
import com.valnovio.talrizo.module.group.topic.my.TopicMyPublishedActivity;
import com.valnovio.talrizo.module.group.topic.other.UserTopicsActivity;
import com.valnovio.talrizo.module.group.topic.praise.TopicPraiseUsersListActivity;
import com.valnovio.talrizo.module.group.topic.praise.UserPraiseTopicsActivity;
import com.valnovio.talrizo.module.group.user.GroupUsersActivity;
import com.valnovio.talrizo.module.history.HistoryMainActivity;
import com.valnovio.talrizo.module.history.all.HistoryAllAllActivity;
import com.valnovio.talrizo.module.history.program.HistoryProgramAllActivity;
import com.valnovio.talrizo.module.home.BillBoardActivity;
import com.valnovio.talrizo.module.home.HomeActivity2;
import com.valnovio.talrizo.module.home.MenusActivity;
import com.valnovio.talrizo.module.infos.InfoDetailActivity;
import com.valnovio.talrizo.module.infos.InfoVideoListActivity;
import com.valnovio.talrizo.module.infos.InfosActivity;
import com.valnovio.talrizo.module.infos.other.UserInfosActivity;
import com.valnovio.talrizo.module.invite.ShareVipActivity;
import com.valnovio.talrizo.module.login.FirstLoginActivity;
import com.valnovio.talrizo.module.login.ForgotPasswordActivity;
import com.valnovio.talrizo.module.login.RegistActivity;
import com.valnovio.talrizo.module.login.RegistFlowActivity;
import com.valnovio.talrizo.module.login.TVInfoActivity;
import com.valnovio.talrizo.module.login.UserTrainLabelRecommendActivity;
import com.valnovio.talrizo.module.login.tvlogin.ScanQrCodeActivity;
import com.valnovio.talrizo.module.mask.MaskPromptFeedActivity;
import com.valnovio.talrizo.module.mask.MaskPromptFeedEditActivity;
import com.valnovio.talrizo.module.mask.MaskPromptMyProfileActivity;
import com.valnovio.talrizo.module.mask.MaskPromptTrainActivity;
import com.valnovio.talrizo.module.medal.MedalActivity;
import com.valnovio.talrizo.module.medal.MedalDetailActivity;
import com.valnovio.talrizo.module.medal.TrainLevelActivity;
import com.valnovio.talrizo.module.message.MessageActivity;
import com.valnovio.talrizo.module.message.at.MessageAtActivity;
import com.valnovio.talrizo.module.message.comment.MessageCommentActivity;
import com.valnovio.talrizo.module.message.fans.MessageNewFansActivity;
import com.valnovio.talrizo.module.message.praiseandthank.MessagePraiseAndThankActivity;
import com.valnovio.talrizo.module.movement.MovementDetailActivity;
import com.valnovio.talrizo.module.movement.MovementHomeActivity;
import com.valnovio.talrizo.module.movement.MovementPartActivity2;
import com.valnovio.talrizo.module.movement.MovementSearchActivity;
import com.valnovio.talrizo.module.movement.StructedEditActivity;
import com.valnovio.talrizo.module.movement.StructedHomeActivity;
import com.valnovio.talrizo.module.movement.StructedOldDriverActivity;
import com.valnovio.talrizo.module.movement.StructedPlanDetailActivity;
import com.valnovio.talrizo.module.movement.StructedPreviewActivity;
import com.valnovio.talrizo.module.movement.StructedSettingActivity;
import com.valnovio.talrizo.module.movement.StructedUsersStActivity;
import com.valnovio.talrizo.module.movement.square.SquareCommentEditActivity;
import com.valnovio.talrizo.module.movement.square.SquareCommentLabelAddedActivity;
import com.valnovio.talrizo.module.movement.square.SquareConfirmActivity;
import com.valnovio.talrizo.module.movement.square.SquareFillInfoActivity;
import com.valnovio.talrizo.module.movement.square.SquareFindActivity;
import com.valnovio.talrizo.module.movement.square.SquareFreeActivity;
import com.valnovio.talrizo.module.movement.square.SquareItemsActivity;
import com.valnovio.talrizo.module.movement.square.SquareNewActivity;
import com.valnovio.talrizo.module.movement.square.SquarePublishActivity;
import com.valnovio.talrizo.module.movement.square.SquareRelativeUsersActivity;
import com.valnovio.talrizo.module.movement.square.SquareSelectActivity;
import com.valnovio.talrizo.module.movement.square.SquareTagActivity;
import com.valnovio.talrizo.module.pic.filter.handle.PictureFilterActivity;
import com.valnovio.talrizo.module.pic.pick.PickPhotosActivity;
import com.valnovio.talrizo.module.player.url.VideoPlayerUrlActivity;
import com.valnovio.talrizo.module.points.record.PointsRecordActivity;
import com.valnovio.talrizo.module.profile.ProfileOtherActivity;
import com.valnovio.talrizo.module.profile.fans.FansActivity;
import com.valnovio.talrizo.module.profile.follow.FollowsActivity;
import com.valnovio.talrizo.module.program.ProgramCatActivity;
import com.valnovio.talrizo.module.program.ProgramPreviewActivity;
import com.valnovio.talrizo.module.program.detail.ProgramDetailActivity;
import com.valnovio.talrizo.module.reward.RewardCoachActivity;
import com.valnovio.talrizo.module.run.OfflineMapActivity;
import com.valnovio.talrizo.module.run.RunFinishActivity;
import com.valnovio.talrizo.module.run.RunLockActivity;
import com.valnovio.talrizo.module.run.RunMapActivity;
import com.valnovio.talrizo.module.run.RunSettingActivity;
import com.valnovio.talrizo.module.search.InfoAndTopicSearchActivity;
import com.valnovio.talrizo.module.search.UserAndFeedSearchActivity;
import com.valnovio.talrizo.module.search.UserSearchResultActivity;
import com.valnovio.talrizo.module.search.combine.SearchActivity;
import com.valnovio.talrizo.module.search.combine.SearchDetailActivity;
import com.valnovio.talrizo.module.setting.FeedbackActivity;
import com.valnovio.talrizo.module.setting.HelpActivity;
import com.valnovio.talrizo.module.setting.ProfileAnalyseActivity;
import com.valnovio.talrizo.module.setting.ProfileSettingActivity2;
import com.valnovio.talrizo.module.setting.SettingMoreActivity;
import com.valnovio.talrizo.module.setting.account.AccountManageActivity;
import com.valnovio.talrizo.module.setting.account.BindEmailActivity;
import com.valnovio.talrizo.module.setting.account.BindMobileActivity;
import com.valnovio.talrizo.module.setting.account.third.BindMobileForThirdLoginActivity;
import com.valnovio.talrizo.module.setting.account.third.HuaWeiRegistActivity;
import com.valnovio.talrizo.module.setting.account.third.MiRegistActivity;
import com.valnovio.talrizo.module.setting.account.third.SetPasswordForThirdLoginActivity;
import com.valnovio.talrizo.module.setting.account.verify.AccountSafeVerifyActivity;
import com.valnovio.talrizo.module.setting.detail.FeedBackListActivity;
import com.valnovio.talrizo.module.setting.detail.MessageSettingActivity;
import com.valnovio.talrizo.module.setting.detail.ModifyIntroActivity;
import com.valnovio.talrizo.module.setting.detail.ModifyNickNameActivity;
import com.valnovio.talrizo.module.setting.detail.PrivacySettingActivity;
import com.valnovio.talrizo.module.setting.detail.SetUserAvatarActivity;
import com.valnovio.talrizo.module.share.SharePosterActivity;
import com.valnovio.talrizo.module.share.ShareTrainDialogActivity;
import com.valnovio.talrizo.module.share.TrainFinishActivity;
import com.valnovio.talrizo.module.share.VipInviteActivity;
import com.valnovio.talrizo.module.shop.address.ShopAddressEditActivity;
import com.valnovio.talrizo.module.shop.address.ShopAddressManageActivity;
import com.valnovio.talrizo.module.shop.cart.ShopCartActivity;
import com.valnovio.talrizo.module.shop.coupon.ShopCouponActivity;
import com.valnovio.talrizo.module.shop.coupon.ShopCouponPreparedActivity;
import com.valnovio.talrizo.module.shop.detail.ShopItemActivity;
import com.valnovio.talrizo.module.shop.main.ShopMainActivity;
import com.valnovio.talrizo.module.shop.order.ShopLogisticsActivity;
import com.valnovio.talrizo.module.shop.order.ShopOrderCreateActivity;
import com.valnovio.talrizo.module.shop.order.ShopOrderDetailActivity;
import com.valnovio.talrizo.module.shop.order.ShopOrderListActivity;
import com.valnovio.talrizo.module.shop.order.ShopOrderPayFailActivity;
import com.valnovio.talrizo.module.shop.order.ShopOrderPaySuccessActivity;
import com.valnovio.talrizo.module.shop.order.ShopOrderPayWayActivity;
import com.valnovio.talrizo.module.shop.service.ShopExchangeRefundActivity;
import com.valnovio.talrizo.module.shop.service.ShopExchangeRefundDealActivity;
import com.valnovio.talrizo.module.shop.service.ShopExchangeRefundServiceActivity;
import com.valnovio.talrizo.module.shop.service.ShopServiceSentbackLogisticsActivity;
import com.valnovio.talrizo.module.syllabus.ReportActivity;
import com.valnovio.talrizo.module.syllabus.SyllabusChooseActivity;
import com.valnovio.talrizo.module.syllabus.SyllabusDetailActivity;
import com.valnovio.talrizo.module.syllabus.SyllabusJoinActivity;
import com.valnovio.talrizo.module.syllabus.SyllabusPreviewActivity;
import com.valnovio.talrizo.module.syllabus.SyllabusStartTimeActivity;
import com.valnovio.talrizo.module.timer.TimerEditActivity;
import com.valnovio.talrizo.module.timer.TimerEditStepActivity;
import com.valnovio.talrizo.module.timer.TimerEditTitleActivity;
import com.valnovio.talrizo.module.timer.TimerListActivity;
import com.valnovio.talrizo.module.timer.TimerManager;
import com.valnovio.talrizo.module.timer.TimerRunActivity;
import com.valnovio.talrizo.module.train.list.ProgramIdsActivity;
import com.valnovio.talrizo.module.train.rank.TrainRankActivity;
import com.valnovio.talrizo.module.user.at.AtUserChooseActivity;
import com.valnovio.talrizo.module.user.at.AtUserSearchActivity;
import com.valnovio.talrizo.module.user.equipment.WeightScaleActivity;
import com.valnovio.talrizo.module.user.recommend.AddFriendsActivity;
import com.valnovio.talrizo.module.user.recommend.RecommendUsersActivity;
import com.valnovio.talrizo.module.user.recommend.UserListContactActivity;
import com.valnovio.talrizo.module.user.recommend.UserListSinaActivity;
import com.valnovio.talrizo.module.user.search.UserSearchActivity;
import com.valnovio.talrizo.module.util.PhotoActivity;
import com.valnovio.talrizo.module.util.PhotosActivity;
import com.valnovio.talrizo.module.util.actionsheet.date.ActionSheetDateActivity;
import com.valnovio.talrizo.module.util.actionsheet.date.DateSelectListener;
import com.valnovio.talrizo.module.util.actionsheet.picker.ActionSheetPickerActivity;
import com.valnovio.talrizo.module.util.actionsheet.picker.PickerSelectListener;
import com.valnovio.talrizo.module.webview.WebViewActivity;
import com.valnovio.talrizo.util.MedalPointToastManager;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and cannot be instantiated. Helpers inherited from AppHelper, such as
 * logoutNotRoboot, setNextActivityAnimationFadeIn and clearMomemry, are called here through the
 * AppHelper name.
 */
public final class FlowUtil extends AppHelper {

    /**
     * One RequestTokenInterceptor instance, installed as ActionTask's common handler by initApp.
     * Because the field is static, every later initApp call, including those made through logout
     * and then initResource, installs this same instance again rather than a new one.
     */
    private static final ActionTask.CommonHandler commonHandle = new RequestTokenInterceptor();

    /**
     * Private so no instance exists; all entry points are static.
     */
    private FlowUtil() {
    }

    /**
     * Shuts the app down in a fixed order: clear the comment cache, release the message manager,
     * hand the collected media names to MediaFileUtil, cancel all downloads, flush the network
     * cache, and finish every tracked activity last.
     */
    public static void exit(Context context) {
        CommentCache.getInstance().clearAll();
        MessageManager.getInstance().release();
        List<String> mediaFiles = new ArrayList<String>();
        // The three kept-name lookups share one try block. If one throws, the names already added
        // stay in the list, the later lookups are skipped, and shutdown continues without any
        // error reaching the caller.
        try {
            mediaFiles.addAll(ContextManager.getInstance().getKeptLocalMediaList());
            mediaFiles.addAll(StickerManager.getInstance().getKeptImageLocalNames());
            mediaFiles.addAll(MedalPointToastManager.getKeptImageLocalNames());
        } catch (Exception e) {
        }
        // Runs even when the list is empty or only partly filled because a lookup failed.
        MediaFileUtil.deleteMediaFiles(context, mediaFiles);
        DownloadPool.getInstance().cancelAll();
        CacheManager.getInstance().flushCache();
        // Finishing activities comes after downloads are cancelled and the cache is flushed, so by
        // the time the screens close, that cleanup has already been requested.
        AppManager.getInstance().finishAllActivities();
    }

    /**
     * Reports whether a feed's description supports a follow-up action. A null bean gives false.
     * Examples: type 1 gives true, type 6 gives true, type 4 gives false.
     */
    public static boolean feedDescCanShowNext(FeedBean feedBean) {
        if (feedBean != null) {
            int type = feedBean.getType();
            if (type == 0 || type == 1 || type == 2 || type == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes caches once the home screen exists. Logged-in queries fire at once. Six
     * TaskScheduler tasks then fire at 3, 5, 7, 10, 15 and 10 seconds, and the ChangesManager
     * poller starts synchronously at the end. Every query passes a null callback, so results reach
     * only the managers' own caches. startHome calls this about two seconds after leaving the
     * splash or first-login screen.
     */
    public static void initAfterHome(Context context) {
        // History, own structured trainings, user state and profile exist only for a logged-in
        // user, so these four run immediately and only in that case.
        if (ContextManager.getInstance().isLoggedIn()) {
            ProgramManager.getInstance().queryProgramHistory(context, null);
            MovementManager.getInstance().queryMyStructuredTraings(context, null);
            ContextManager.getInstance().updateUserState(context, null);
            ContextManager.getInstance().queryMyProfile(context, null);
        }

        // The 3-second task chooses the union week-train query when a default union is set, and
        // the follows week-train query otherwise. It checks login again when it runs, because the
        // user may have logged out during the delay.
        TaskScheduler.schedule(new ScheduledTask() {
            @Override
            public void run() {
                UnionBean unionBean = ContextManager.getInstance().getDefaultUnion();
                if (unionBean != null) {
                    ProgramManager.getInstance().queryUnionFollowWeekTrain(context, unionBean.getId(), null);
                } else {
                    ProgramManager.getInstance().queryFollowsWeekTrain(context, null);
                }
                if(ContextManager.getInstance().isLoggedIn()) {
                    ContextManager.getInstance().queryMedalsShow(context, null);
                }
            }
        }, 3000);

        // The 5-second task loads program categories, all videos and movements. Favorites are
        // queried only when the cached list is empty, so a repeated initAfterHome does not fetch
        // them again. getMyFavs() must not return null here, or the size check throws inside the
        // task.
        TaskScheduler.schedule(new ScheduledTask() {
            @Override
            public void run() {
                ProgramManager.getInstance().queryProgramCategory(context, null);
                VideoManager.getInstance().queryAllVideo(context, null);
                MovementManager.getInstance().queryMovements(context, null);
                if (InfoManager.getInstance().getMyFavs().size() == 0) {
                    InfoManager.getInstance().queryMyFavs(context, null);
                }
            }
        }, 5 * 1000);

        // The 7-second task refreshes stickers and queries movements again; the 5-second task
        // already queried them once.
        TaskScheduler.schedule(new ScheduledTask() {
            @Override
            public void run() {
                StickerManager.getInstance().refresh(context);
                MovementManager.getInstance().queryMovements(context, null);
            }
        }, 7 * 1000);

        // The 10-second task loads feed tags and uploads the purchase state. The upload uses
        // AppManager's application context instead of the context captured by this method.
        TaskScheduler.schedule(new ScheduledTask() {
            @Override
            public void run() {
                FeedManager.getInstance().queryFeedTags(context, null);
                PurchaseInfoCache.getInstance().uploadPurcahseState(AppManager.getInstance().getAppContext());
            }
        }, 10 * 1000);

        // The 15-second task fills ShareBusiness's poster cache, which startSharePoster reads
        // through getSharePoster before it falls back to its own query.
        TaskScheduler.schedule(new ScheduledTask() {
            @Override
            public void run() {
                ShareBusiness.getInstance().querySharePosters(context, null);
            }
        }, 15 * 1000);

        // Scheduled with the same 10-second delay as the feed-tag task, so the two fire at about
        // the same time. Their relative order depends on TaskScheduler.
        TaskScheduler.schedule(new ScheduledTask() {
            @Override
            public void run() {
                ProgramManager.getInstance().queryUserFavVideos(context, null);
            }
        }, 10 * 1000);

        // Called synchronously on the current thread, so change polling starts before any of the
        // scheduled tasks above has run.
        ChangesManager.getInstance().startQueryChanges(context);
    }

    /**
     * Core initialization shared by initResource and, through it, by logout. The first-launch
     * block runs once per install. The managers are then initialized in dependency order, and the
     * ActionTask common handler is installed between ContextManager/ShareBusiness and the program,
     * train, syllabus and shop managers.
     */
    public static void initApp(Context context) {
        // The preferences file is named after the package and is private to the app. It holds the
        // first-launch flag under the key "hasStarted".
        final SharedPreferences perf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // An absent flag reads as false, so this block runs on the first start after install and
        // is skipped on every later start.
        if (!perf.getBoolean("hasStarted", false)) {
            // commit() writes synchronously before the cache wipe. If the wipe then throws, the
            // flag is already saved and the wipe is not tried again on the next start.
            perf.edit().putBoolean("hasStarted", true).commit();
            // The cache is initialized so that destroyCache and releaseCache have a store to act
            // on. Any exception is swallowed, and startup continues to the normal init sequence
            // below.
            try {
                CacheManager.getInstance().init(context);
                CacheManager.getInstance().destroyCache();
                CacheManager.getInstance().releaseCache();
            } catch (Exception e) {
            }
        }

        // Server and system configuration are initialized before CacheManager is set up again for
        // normal use. TaskScheduler is started here, which must happen before initAfterHome
        // schedules its delayed tasks.
        ServerManager.getInstance().init(context);
        SystemConfigManager.getInstance().init(context);
        CacheManager.getInstance().init(context);
        TaskScheduler.start();

        // ContextManager is initialized before ShareBusiness, the request handler and the program,
        // train, syllabus and shop managers.
        ContextManager.getInstance().init(context);

        ShareBusiness.getInstance().init(context);

        // From here on, ActionTask uses commonHandle as its common handler.
        ActionTask.setCommonHandle(commonHandle);

        ProgramManager.getInstance().init(context);
        TrainManager.getInstance().init(context);

        SyllabusManager.getInstance().init(context);

        ShopCacheManager.getInstance().init(context);

    }

    /**
     * Full initialization: initApp first, then the remaining managers in the order shown, then the
     * video header provider. logout calls this again, so every manager's init method can run more
     * than once in a process.
     */
    public static void initResource(Context context) {
        initApp(context);
        PaymentManager.getInstance().init(context);
        VideoManager.getInstance().init(context);
        DownloadManager.getInstance().init(context);
        TimerManager.getInstance().init(context);
        UserManager.getInstance().init(context);
        DivisionManager.getInstance().init(context);
        InfoManager.getInstance().init(context);
        FeedManager.getInstance().init(context);
        MessageManager.getInstance().init(context);
        GroupManager.getInstance().init(context);

        AnalysisReportManager.getInstance().init(context);

        StickerManager.getInstance().init(context);
        PointsManager.getInstance().init(context);

        AdvertisementManager.getInstance().init(context);
        ChangesManager.getInstance().init(context);
        MovementManager.getInstance().init(context);

        ScaleBindManager.getInstance().init(context);

        // The provider is static on VideoView and is replaced by each initResource call. A new map
        // is built on every onProvideHeaders call, so the headers reflect the login state at the
        // time of each request.
        VideoView.setDefaultHeaderProvider(new HeaderProvider() {
            @Override
            public Map<String, String> onProvideHeaders() {
                Map<String, String> ret = new HashMap<String, String>();
                ret.put("client", AppManager.getInstance().getPlatform());
                ret.put("channel", AppManager.getInstance().getChannel());
                ret.put("appVersion", AppManager.getInstance().getAppVersion());
                ret.put("appName", AppManager.getInstance().getAppId());
                // The token is read when the headers are requested, not when the provider is
                // installed. After a logout or login, the next video request carries whatever
                // ContextManager returns at that moment.
                ret.put("token", ContextManager.getInstance().getToken());
                return ret;
            }
        });

    }

    /**
     * First queries for a logged-in start: VIP state, programs, all syllabus templates (passing
     * true) and recommendations. All use null callbacks and only fill caches.
     */
    public static void initStartUpLogined(Context context) {
        ContextManager.getInstance().checkVip(context, null);
        ProgramManager.getInstance().queryPrograms(context, null);
        SyllabusManager.getInstance().queryAllTemplate(context, true, null);

        TrainManager.getInstance().queryRecommends(context, null);
    }

    /**
     * Logged-out counterpart: programs, program categories and recommendations, without the VIP
     * and syllabus queries that need an account.
     */
    public static void initStartUpNotLogin(Context context) {
        ProgramManager.getInstance().queryPrograms(context, null);
        ProgramManager.getInstance().queryProgramCategory(context, null);
        TrainManager.getInstance().queryRecommends(context, null);
    }

    /**
     * Runs AppHelper's logout without a restart, then re-initializes every manager through
     * initResource. The first-launch block inside initApp is skipped because the flag is already
     * set.
     */
    public static void logout(Context context) {
        AppHelper.logoutNotRoboot(context);
        initResource(context);
    }

    /**
     * Arguments and the listener reach the date sheet through its static init method, not through
     * the Intent, which carries no extras. init must therefore be called before the activity is
     * launched.
     */
    public static void showActionSheetDate(ControllerHost controller, String title, Long startTime, Long endTime, Long nowTime, DateSelectListener listener) {
        ActionSheetDateActivity.init(controller.getActivity(), title, startTime, endTime, nowTime, listener);
        controller.startActivity(new Intent(controller.getContext(), ActionSheetDateActivity.class));
    }

    /**
     * Same handoff pattern as the date sheet: static init first, then a bare Intent, then
     * AppHelper's fade-in for the next activity.
     */
    public static void showActionSheetPicker(final ControllerHost controller, final String title, final List<String> titles, final String defaultTitle, final PickerSelectListener listener) {
        ActionSheetPickerActivity.init(controller.getActivity(), title, titles, defaultTitle, listener);
        controller.startActivity(new Intent(controller.getActivity(), ActionSheetPickerActivity.class));
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * Lists every app that can open this app's store-details page and lets the user pick one.
     * Resolution and dialog building run on BackgroundExecutor's multi-thread queue; only
     * create().show() is posted to the main thread. Any exception during resolution is swallowed,
     * and no dialog appears.
     */
    public static void showAppStoreSelect(final Context context) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // This Intent is used only to query matching activities. The launch in onClick
                    // builds a fresh Intent for the chosen package.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent it = new Intent("android.intent.action.VIEW", uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    final PackageManager pm = context.getPackageManager();
                    // MATCH_ALL includes all activities that match, not only the default-category
                    // ones.
                    final List<ResolveInfo> list = pm.queryIntentActivities(it, PackageManager.MATCH_ALL);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final AlertDialog.Builder finalBuilder = builder;
                    // Adapter-backed single-choice list with item 0 pre-checked. Each row shows
                    // the resolved app's icon and label.
                    finalBuilder.setSingleChoiceItems(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            // A null list yields zero rows; in that case the dialog is never shown
                            // anyway (see below).
                            return list == null ? 0 : list.size();
                        }

                        @Override
                        public ResolveInfo getItem(int position) {
                            return list.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Recycles convertView and inflates list_item_app_store only when
                            // there is no view to reuse.
                            if (convertView == null) {
                                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_store, parent, false);
                            }
                            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                            TextView text = (TextView) convertView.findViewById(R.id.text);
                            // Icon and label come from the application that owns the resolved
                            // activity, not from the activity itself.
                            ApplicationInfo appInfo = getItem(position).activityInfo.applicationInfo;
                            icon.setImageDrawable(pm.getApplicationIcon(appInfo));
                            text.setText(pm.getApplicationLabel(appInfo));
                            return convertView;
                        }
                    }, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // setPackage pins the details Intent to the chosen app, so that app
                            // opens the page instead of the system chooser. A failed launch is
                            // swallowed, and the dialog is still dismissed.
                            try {
                                ResolveInfo resolveInfo = list.get(which);
                                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                Intent it = new Intent("android.intent.action.VIEW", uri);
                                it.setPackage(resolveInfo.activityInfo.packageName);
                                context.startActivity(it);
                            } catch (Exception e) {
                            }
                            dialog.dismiss();
                        }
                    });

                    // With no matching app, nothing is shown and the user gets no feedback.
                    if (list != null && list.size() > 0) {
                        Runnable showPopRun = new Runnable() {
                            @Override
                            public void run() {
                                finalBuilder.create().show();
                            }
                        };
                        MainThreadUtil.post(showPopRun);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The billboard bean is passed as JSON under KEY_O_BILL_BOARD. A fade is applied to the
     * switch.
     */
    public static void showBillBoard(ControllerHost controller, BillboardBean bean) {
        Intent it = new Intent(controller.getContext(), BillBoardActivity.class);
        it.putExtra("KEY_O_BILL_BOARD", JsonUtil.toJsonString(bean));
        controller.startActivity(it);
        controller.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens the feed guide overlay with a fade. The overlay gets no extras.
     */
    public final static void showMaskFeed(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MaskPromptFeedActivity.class);
        controller.startActivity(it);
        controller.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Same as showMaskFeed, for the feed-edit guide overlay.
     */
    public final static void showMaskFeedEdit(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MaskPromptFeedEditActivity.class);
        controller.startActivity(it);
        controller.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens the profile guide overlay with the shop button's vertical offset in KEY_I_ACNCHOR_TOP.
     * A null shopButton falls back to R.id.ftShop in the host activity, and nothing happens if
     * neither view exists. If the button is already measured, the offset is computed now;
     * otherwise the method waits for a global layout pass in which the button has a positive
     * window y.
     */
    public final static void showMaskMyProfileShop(final ControllerHost controller, View shopButton) {
        if (shopButton == null) {
            shopButton = controller.getActivity().findViewById(R.id.ftShop);
        }
        if (shopButton != null) {
            // A non-zero width and height is taken to mean the button has been laid out, so its
            // window location is usable right away.
            if (shopButton.getWidth() > 0 && shopButton.getHeight() > 0) {
                final DisplayMetrics dm = controller.getApplicationContext().getResources().getDisplayMetrics();
                final int[] loc = new int[2];
                shopButton.getLocationInWindow(loc);
                final int top = loc[1];
                final View contentView = controller.getActivity().findViewById(android.R.id.content);
                final int nowHeight = contentView.getHeight();
                // Subtracts the screen area not covered by the content view (heightPixels −
                // content height) from the button's window y. Example: heightPixels 1920, content
                // height 1776, button top 1500 → 1500 − (1920 − 1776) = 1356.
                final int deltaHeight = top - (dm.heightPixels - nowHeight);
                Intent it = new Intent(controller.getContext(), MaskPromptMyProfileActivity.class);
                it.putExtra("KEY_I_ACNCHOR_TOP", deltaHeight);
                controller.startActivity(it);
                controller.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                final View shopButton1 = shopButton;
                // The listener stays registered until a pass reports a positive y, so it may run
                // on several layout passes before it acts.
                ViewTreeObserver observer = shopButton.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int[] loc = new int[2];
                        shopButton1.getLocationInWindow(loc);
                        // A y of 0 or less is treated as not yet placed, and the pass is ignored.
                        if (loc[1] > 0) {
                            final DisplayMetrics dm = controller.getApplicationContext().getResources().getDisplayMetrics();
                            final int top = loc[1];
                            final View contentView = controller.getActivity().findViewById(android.R.id.content);
                            final int nowHeight = contentView.getHeight();
                            final int deltaHeight = top - (dm.heightPixels - nowHeight);
                            // The listener removes itself before launching, so the overlay opens
                            // only once even if more layout passes follow.
                            shopButton1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            Intent it = new Intent(controller.getContext(), MaskPromptMyProfileActivity.class);
                            it.putExtra("KEY_I_ACNCHOR_TOP", deltaHeight);
                            controller.startActivity(it);
                            controller.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the training guide overlay with a fade.
     */
    public final static void showMaskTrain(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MaskPromptTrainActivity.class);
        controller.startActivity(it);
        controller.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens the share-training dialog activity with AppHelper's fade-in.
     */
    public static void showShareTrain(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ShareTrainDialogActivity.class);
        controller.startActivity(it);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * Shows a non-dismissable update prompt that carries hint as its message. The positive button
     * opens url in the browser through startUrlInBrowser. The dialog's title and button texts are
     * fixed strings. Exceptions while building or showing the dialog, such as a context that
     * cannot host a dialog, are swallowed.
     */
    public static void showUpgrade(final Context context, String hint, final String url, final boolean enforce) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("更新提示");
            builder.setMessage(hint);
            // Non-cancelable on the builder and again on the dialog, with outside touches also
            // disabled, so back and outside taps do not close it.
            builder.setCancelable(false);
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startUrlInBrowser(context, url);
                }
            });
            // With enforce set, no negative button is added. The only way to close the prompt is
            // the update button, which also dismisses the dialog through AlertDialog's default
            // button handling.
            if (!enforce) {
                builder.setNegativeButton("下次再说", null);
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // DismissUpgradeListener receives enforce, context, hint and url, so it has everything
            // needed to react to the dismiss, including showing the prompt again.
            dialog.setOnDismissListener(new DismissUpgradeListener(enforce, context, hint, url));
            dialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Opens the fixed agreement page in WebViewActivity with no share object.
     */
    public static void startAbout(Context context) {
        startWebView(context, "http://www.app-host.example/agreement/app.html", null);
    }

    /**
     * Login gate used throughout this class: a logged-out user is sent to startLogin with no phone
     * number, and the target screen is not opened. The caller is not told which path was taken.
     */
    public final static void startAccountManage(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), AccountManageActivity.class);
        controller.startActivity(it);
    }

    public final static void startActivities(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ActivitiesActivity.class);
        controller.startActivity(it);
    }

    public final static void startAddFriends(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), AddFriendsActivity.class);
        controller.startActivity(it);
    }

    /**
     * The chosen user comes back through onActivityResult under requestCode.
     */
    public static void startAtUserChoose(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), AtUserChooseActivity.class);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * For-result user search with AppHelper's fade-in for the next activity.
     */
    public static void startAtUserSearch(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), AtUserSearchActivity.class);
        controller.startActivityForResult(it, requestCode);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * Gated like startAccountManage.
     */
    public final static void startBindEmail(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), BindEmailActivity.class);
        controller.startActivity(it);
    }

    public final static void startBindMobile(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), BindMobileActivity.class);
        controller.startActivity(it);
    }

    /**
     * Opens the third-party-login mobile binding screen without a result. The overload at the end
     * of the class starts the same activity for a result.
     */
    public final static void startBindMobileForThirdLogin(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), BindMobileForThirdLoginActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated, and started for a result so the caller receives the photo chosen for comparison.
     */
    public static void startBodyComparePhoto(ControllerHost controller, int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), BodyComparePhotoActivity.class);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Not gated, unlike the body photo comparison.
     */
    public final static void startBodyMeasuresments(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), BodyMeasurementsActivity2.class);
        controller.startActivity(it);
    }

    /**
     * The measurements are passed as one JSON array under KEY_LIST_BODY_MEASUREMENTS, not as
     * separate extras.
     */
    public final static void startBodyPhotoCompare(ControllerHost controller, Collection<BodyMeasurements> bodyMeasurementsAllPhoto) {
        Intent it = new Intent(controller.getContext(), BodyPhotoCompareActivity.class);
        it.putExtra("KEY_LIST_BODY_MEASUREMENTS", JsonUtil.toJsonString(bodyMeasurementsAllPhoto));
        controller.startActivity(it);
    }

    public final static void startBodyPhotos(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), BodyPhotosActivity.class);
        controller.startActivity(it);
    }

    /**
     * The contact list opens only inside the granted callback of the read-contacts check. No
     * denial action is passed (null), so on denial this method does nothing more.
     */
    public static void startContactList(final ControllerHost controller) {
        PermissionUtil.checkPermissionReadContacts(controller, new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(controller.getContext(), UserListContactActivity.class);
                controller.startActivity(it);
            }
        }, null);
    }

    /**
     * Opens TimerEditActivity, the same screen startTimerDetail uses. The difference is that the
     * shared TimerManager current timer is set to null here instead of to a bean, and this version
     * is launched from a Fragment.
     */
    public static void startCreateTimer(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), TimerEditActivity.class);
        // The current timer is shared state in TimerManager and is cleared before the edit screen
        // starts. A timer left over from an earlier edit does not carry into this one.
        TimerManager.getInstance().setCurrentTimer(null);
        fragment.startActivity(intent);
    }

    /**
     * Opens the customer-service UI with a profile built from the current user; getCurrentUser()
     * must be non-null. Extra info comes from rfs, whose length must be even or all of it is
     * ignored. Shop fields are mapped into ConsultConfig: the serial id becomes customInfo and the
     * feature order id becomes groupId.
     */
    public static final void startCustomServices(ControllerHost controller, String channel, String url, String title, String shopSerialId, long shopFeatureOrderId, long staffId, String... rfs) {

        UserBean user = ContextManager.getInstance().getCurrentUser();
        // The avatar is set only when non-empty, as the "medium2" size URL from PhotoUtil.
        // Otherwise the service manager keeps its previous avatar value.
        if (user.getAvatar() != null && user.getAvatar().length() > 0) {
            CustomServiceManager.getInstance().setAvatar(PhotoUtil.getUrl(user.getAvatar(), "medium2"));
        }

        UserInfoBuilder builder = new UserInfoBuilder();
        builder.addUserName(user.getUsername());
        builder.addEmail(user.getEmail());
        builder.addIsVip(ContextManager.getInstance().isVip());
        builder.addMobile(user.getMobile());
        // new Date(long) treats createTime as milliseconds since the epoch.
        builder.addRegDate(new Date(user.getCreateTime()));
        builder.addSex(user.getGender());
        // The displayed user id is AppUtil.encodeUid's encoding. The raw numeric id is what
        // startServiceUI receives below.
        builder.addUserIdDisplay(AppUtil.encodeUid(user.getId()));
        // extra info comes as key/value pairs
        if (rfs != null && rfs.length % 2 == 0) {
            // Steps by two, so length 4 visits i = 0 and 2. Example: ("Order","A1","Note"," ")
            // adds only Order, because the Note value is blank after trimming.
            for (int i = 0; i < rfs.length - 1; i += 2) {
                String key = rfs[i];
                String val = rfs[i + 1];
                // Pairs with a null or blank key or value are skipped one by one. The pinyin of
                // the key becomes the field id, and the key itself becomes the label.
                if (key != null && key.trim().length() > 0 && val != null && val.trim().length() > 0) {
                    builder.addExtraInfo(PinyinUtil.getPinyin(key), key, val);
                }
            }
        }

        ConsultConfig config = new ConsultConfig();
        config.url = url;
        config.title = title;
        config.customInfo = shopSerialId;
        config.groupId = shopFeatureOrderId;
        config.staffId = staffId;

        // The channel and the raw user id go to startServiceUI along with the builder and config.
        CustomServiceManager.getInstance().startServiceUI(controller.getContext(), channel, user.getId(), builder, config);
    }

    /**
     * Opens the daily-training program preview with no extras.
     */
    public final static void startDailyTrainingProgramPreview(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), DailyTrainingProgramPreviewActivity.class);
        controller.startActivity(it);
    }

    /**
     * Opens a square feed from the daily-training entry. If the feed is not cached, it is fetched
     * first, and a failed fetch shows a network error without navigating. The Runnable reads the
     * cache again when it runs, so it sees a feed the query has just stored.
     */
    public static void startDaliyTrainingSquareFeedDetail(final Context context, final long squareFeedId) {
        final Runnable visitFeedDetail = new Runnable() {
            @Override
            public void run() {
                FeedBean feedBean = FeedManager.getInstance().getCachedFeed(squareFeedId);
                // Type 7 feeds go to the structured-plan preview, with isDailyTraining set before
                // the bean is serialized into the preview Intent. Any other type, or a cache still
                // empty after a successful query, falls back to FeedDetailActivity by id.
                if (feedBean != null && feedBean.getType() == 7) {
                    feedBean.isDailyTraining = true;
                    // AppUtil.getIContext wraps the plain Context as a ControllerHost. Pay context
                    // and mode are null, so the preview gets no KEY_I_MODE extra.
                    startStructedPlanPreview(AppUtil.getIContext(context), feedBean, null, null, null);
                } else {
                    Intent intent = new Intent(context, FeedDetailActivity.class);
                    intent.putExtra("KEY_L_FEED_ID", squareFeedId);
                    context.startActivity(intent);
                }
            }
        };

        final FeedBean feedBean = FeedManager.getInstance().getCachedFeed(squareFeedId);
        if (feedBean == null) {
            FeedManager.getInstance().queryFeedById(context, squareFeedId, new ActionTask.ResultCallback<FeedResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean bean) {
                    // Only a successful response continues to navigation; any failure is reported
                    // through ViewUtil.showNetworkError.
                    if (ResponseBean.isSuccess(bean)) {
                        visitFeedDetail.run();
                    } else {
                        ViewUtil.showNetworkError(context, bean);
                    }
                }
            });
        } else {
            visitFeedDetail.run();
        }
    }

    /**
     * Opens the downloads overview with no extras.
     */
    public static void startDownloadManager(ControllerHost controller) {
        Intent intent = new Intent(controller.getContext(), DownloadsActivity.class);
        controller.startActivity(intent);
    }

    public static void startDownloadManagerMovs(ControllerHost controller, List<MovementBean> movements) {
        Intent intent = new Intent(controller.getContext(), DownloadMovsActivity.class);
        intent.putExtra("KEY_LIST_MOVS", JsonUtil.toJsonString(movements));
        controller.startActivity(intent);
    }

    /**
     * Program downloads and video-list downloads both open DownloadVideosActivity. They differ
     * only in the extra: KEY_I_PROGRAM_ID here, KEY_LIST_VIDEOS in startDownloadManagerVideos.
     */
    public static void startDownloadManagerProgram(ControllerHost controller, int programId) {
        Intent intent = new Intent(controller.getContext(), DownloadVideosActivity.class);
        intent.putExtra("KEY_I_PROGRAM_ID", programId);
        controller.startActivity(intent);
    }

    public static void startDownloadManagerSyllabusPlan(ControllerHost controller) {
        Intent intent = new Intent(controller.getContext(), DownloadSyllabusActivity.class);
        controller.startActivity(intent);
    }

    /**
     * The video list is passed as one JSON array under KEY_LIST_VIDEOS.
     */
    public static void startDownloadManagerVideos(ControllerHost controller, List<VideoBean> videoBeen) {
        Intent intent = new Intent(controller.getContext(), DownloadVideosActivity.class);
        intent.putExtra("KEY_LIST_VIDEOS", JsonUtil.toJsonString(videoBeen));
        controller.startActivity(intent);
    }

    /**
     * Opens the fans list of the given user, passed under KEY_L_USER_ID.
     */
    public static void startFans(ControllerHost controller, long userId) {
        Intent intent = new Intent(controller.getContext(), FansActivity.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        controller.startActivity(intent);
    }

    /**
     * Opens the config-provided list page in the web view, with the back control and refresh both
     * enabled and a fixed title.
     */
    public final static void startFatLose(ControllerHost controller) {
        startWebView(controller.getContext(), SystemConfigManager.getInstance().getJzyListPageUrl(), "训练营", true, true, null);
    }

    /**
     * Comment editor for a feed, started from a raw Activity. A new top-level comment (toCommentId
     * null) on a feed whose square comment hint has started goes to the square editor instead.
     * Replies use CommentEditActivity.
     */
    public static void startFeedCommentEdit(Activity controller, long feedId, Long toUserId, Long toCommentId) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(AppUtil.getIContext(controller), null);
            return;
        }

        // Replies (a non-null toCommentId) skip the square check and go straight to the plain
        // editor.
        if (toCommentId == null) {
            StSquareCommentHintResponseBean bean = FeedManager.getInstance().getStSquareCommentHint(feedId);
            if (StSquareCommentHintResponseBean.hasStart(bean)) {
                FeedBean feedBean = FeedManager.getInstance().getCachedFeed(feedId);
                if (feedBean != null) {
                    startSquareCommentEdit(AppUtil.getIContext(controller), feedBean, bean.getLabels());
                }
                // Returns once the hint has started, even if the feed is not cached and so the
                // square editor was not opened.
                return;
            }
        }

        Intent it = new Intent(controller, CommentEditActivity.class);
        it.putExtra("KEY_L_FEED_ID", feedId);
        if (toUserId != null) {
            it.putExtra("KEY_L_TO_USER_ID", toUserId);
        }
        if (toCommentId != null) {
            it.putExtra("KEY_L_TO_COMMENT_ID", toCommentId);
        }
        // Uses fixed request code 0 and the platform fade animations.
        controller.startActivityForResult(it, 0);
        controller.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * fromCommentId is added even when null, as a null Serializable extra, so the list activity
     * can tell that no start comment was given.
     */
    public static void startFeedCommentList(ControllerHost controller, long feedId, Long fromCommentId) {
        Intent it = new Intent(controller.getContext(), CommentListActivity.class);
        it.putExtra("KEY_L_FEED_ID", feedId);
        it.putExtra("KEY_L_FROM_COMMENT_ID", fromCommentId);
        controller.startActivity(it);
    }

    /**
     * Follows the action behind a feed's training description, dispatching on feed type. Source
     * attribution (feed id and feed author) travels in a PayContext to the program, video and
     * structured paths. Types without a case do nothing, and any exception is swallowed.
     */
    public static void startFeedDescNext(final ControllerHost host, final FeedBean feedBean) {
        // The event is logged before the null check, so clicks with a null host or bean are still
        // counted.
        EventLogger.logEvent("click_feed_train_desc");

        if (host == null || feedBean == null) {
            return;
        }
        try {
            ProgramBean programBean = null;
            VideoBean videoBean = null;
            switch (feedBean.getType()) {
                // Type 0 opens the timer list, which applies its own login gate.
                case 0:
                    FlowUtil.startTimerList(host);
                    break;
                case 1:
                    // Type 1 needs the program in ProgramManager's cache; without it nothing
                    // happens. A pre-online program for a non-VIP user shows the VIP early-access
                    // prompt instead of the detail.
                    programBean = ProgramManager.getInstance().getCachedProgram(feedBean.getProgramId());
                    if (programBean != null) {
                        PayContext payContext = new PayContext();
                        payContext.setFeedId(feedBean.getId());
                        payContext.setFromUserId(feedBean.getUserId());
                        if (ProgramBean.isPreOnline(programBean) && !ContextManager.getInstance().isVip()) {
                            // 早知
                            com.valnovio.talrizo.util.ViewUtil.showVipEarlyKnownPrompt(host, payContext);
                        } else {
                            // The feed's daily id is forwarded. startProgramDetail chooses between
                            // the joined detail and the preview.
                            FlowUtil.startProgramDetail(host, programBean.getId(), feedBean.getProgramDailyId(), payContext);
                        }
                    }
                    break;
                case 2:
                    // Type 2 plays the cached video with request code 0; an uncached video does
                    // nothing.
                    videoBean = VideoManager.getInstance().getCachedVideo(feedBean.getVideoId());
                    if (videoBean != null) {
                        PayContext payContext = new PayContext();
                        payContext.setFeedId(feedBean.getId());
                        payContext.setFromUserId(feedBean.getUserId());
                        FlowUtil.startPlayVideo(host, videoBean, payContext, 0);
                    }
                    break;
                // Type 4 opens the feed list filtered to type 4.
                case 4:
                    FlowUtil.startFeedListByType(host, 4);
                    break;
                // Types 6 and 7 open the structured-plan preview for the training-history entry
                // named by the feed's uthid. When the feed points to a square feed that is not
                // cached, that feed is fetched first.
                case 6:
                case 7:
                    if (feedBean.getSquareFeedId() != null && FeedManager.getInstance().getCachedFeed(feedBean.getSquareFeedId()) == null) {
                        FeedManager.getInstance().queryFeedById(host.getActivity(), feedBean.getSquareFeedId(), new ActionTask.ResultCallback<FeedResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean bean) {
                                // The callback does not check the response. The history lookup
                                // runs whether or not the fetch succeeded, and nothing happens if
                                // the uthid has no cached history entry.
                                UserTrainingHistoryBean uthBean = TrainManager.getInstance().getHistoryCache().getAllDetailHistories().get(feedBean.getUthid());
                                if (uthBean != null) {
                                    PayContext payContext = new PayContext();
                                    payContext.setFeedId(feedBean.getId());
                                    payContext.setFromUserId(feedBean.getUserId());
                                    startStructedPlanPreview(host, uthBean.getStId(), payContext);
                                }
                            }
                        });
                    } else {
                        // Same history lookup as the callback path, run at once because the square
                        // feed is cached or not referenced.
                        UserTrainingHistoryBean uthBean = TrainManager.getInstance().getHistoryCache().getAllDetailHistories().get(feedBean.getUthid());
                        if (uthBean != null) {
                            PayContext payContext = new PayContext();
                            payContext.setFeedId(feedBean.getId());
                            payContext.setFromUserId(feedBean.getUserId());
                            startStructedPlanPreview(host, uthBean.getStId(), payContext);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }


    }

    /**
     * Equivalent to the three-argument startFeedDetail with no photo hint.
     */
    public static void startFeedDetail(Context controller, long feedId) {
        startFeedDetail(controller, feedId, null);
    }

    /**
     * Gated. The TrainContext is passed as JSON under KEY_O_TRAIN_CONTEXT, and the result returns
     * under requestCode.
     */
    public static void startFeedEdit(ControllerHost controller, TrainContext trainContext, int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), FeedEditActivity.class);
        it.putExtra("KEY_O_TRAIN_CONTEXT", JsonUtil.toJsonString(trainContext));
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Not gated, unlike startFeedEdit. The TrainContext goes as JSON and the result returns under
     * requestCode.
     */
    public static void startFeedEditAddOrUpdateCustomTrainTitle(ControllerHost controller, TrainContext trainContext, int requestCode) {
        Intent it = new Intent(controller.getContext(), FeedEditAddOrUpdateCustomTrainTitleActivity.class);
        it.putExtra("KEY_O_TRAIN_CONTEXT", JsonUtil.toJsonString(trainContext));
        controller.startActivityForResult(it, requestCode);
    }

    public static void startFeedEditChooseCustomTrainTitle(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), FeedEditChooseCustomTrainTitleActivity.class);
        controller.startActivityForResult(it, requestCode);
    }

    public static void startFeedEditCustomTrainOrShareLife(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), FeedEditChooseCustomTrainOrShareLifeActivity.class);
        controller.startActivity(it);
    }

    /**
     * A type-4 TrainContext marks the edit as a shared-life post. startFeedEdit checks login
     * again, which passes here because this method has already checked it.
     */
    public static void startFeedEditShareLife(ControllerHost controller, int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        TrainContext trainContext = new TrainContext();
        trainContext.setType(4);
        startFeedEdit(controller, trainContext, requestCode);
    }

    /**
     * Grid and list mode open the same FeedsActivity. Grid sets KEY_B_MODE_GRID, list sets
     * KEY_B_MODE_LIST, and neither sets the other key.
     */
    public static void startFeedGrid(ControllerHost controller, long userIdCat) {
        Intent it = new Intent(controller.getContext(), FeedsActivity.class);
        it.putExtra("KEY_B_MODE_GRID", true);
        it.putExtra("KEY_L_USER_ID", userIdCat);
        controller.startActivity(it);
    }

    public static void startFeedHotCommentList(ControllerHost controller, long feedId) {
        Intent it = new Intent(controller.getContext(), HotCommentListActivity.class);
        it.putExtra("KEY_L_FEED_ID", feedId);
        controller.startActivity(it);
    }

    /**
     * The feed list is passed as a JSON array under KEY_LIST_FEED_HINT.
     */
    public static final void startFeedLastest(ControllerHost controller, List<FeedBean> feeds) {
        Intent it = new Intent(controller.getContext(), FeedLastestActivity.class);
        it.putExtra("KEY_LIST_FEED_HINT", JsonUtil.toJsonString(feeds));
        controller.startActivity(it);
    }

    public static void startFeedList(ControllerHost controller, long userIdCat) {
        Intent it = new Intent(controller.getContext(), FeedsActivity.class);
        it.putExtra("KEY_B_MODE_LIST", true);
        it.putExtra("KEY_L_USER_ID", userIdCat);
        controller.startActivity(it);
    }

    /**
     * The type number goes under KEY_I_TYPE. startFeedDescNext uses this method with type 4.
     */
    public final static void startFeedListByType(ControllerHost controller, int type) {
        Intent it = new Intent(controller.getContext(), FeedListTypeActivity.class);
        it.putExtra("KEY_I_TYPE", type);
        controller.startActivity(it);
    }

    /**
     * feedBean must be non-null; only its id is passed.
     */
    public static void startFeedPraiseList(ControllerHost controller, FeedBean feedBean) {
        Intent it = new Intent(controller.getContext(), FeedPraiseListActivity.class);
        it.putExtra("KEY_L_FEED_ID", feedBean.getId());
        controller.startActivity(it);
    }

    /**
     * FeedTagChooseActivity started for a result. startFeedTagList opens the same activity without
     * a result.
     */
    public static void startFeedTagChoose(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), FeedTagChooseActivity.class);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Either identifier may be null. A missing id or name is left out of the Intent rather than
     * stored as null.
     */
    public static void startFeedTagDetailActivity(Context context, Long tagId, String tagName) {
        Intent it = new Intent(context, FeedTagDetailActivity.class);
        if (tagId != null) {
            it.putExtra("KEY_L_TAG_ID", tagId);
        }
        if (tagName != null) {
            it.putExtra("KEY_S_TAG", tagName);
        }
        context.startActivity(it);
    }

    /**
     * Opens the tag chooser without a result, for browsing.
     */
    public static void startFeedTagList(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), FeedTagChooseActivity.class);
        controller.startActivity(it);
    }

    /**
     * For-result tag search with AppHelper's fade-in.
     */
    public static void startFeedTagSearch(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), FeedTagSearchActivity.class);
        controller.startActivityForResult(it, requestCode);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * Plain tag search with the same fade-in and no result.
     */
    public static void startFeedTagSearch(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), FeedTagSearchActivity.class);
        controller.startActivity(it);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * Four feedback overloads. This one passes the URL list as JSON with type fixed at 5.
     */
    public static void startFeedback(Context controller, List<String> rfs) {
        Intent it = new Intent(controller, FeedbackActivity.class);
        it.putExtra("KEY_LIST_PING_URL", JsonUtil.toJsonString(rfs));
        it.putExtra("KEY_I_TYPE", 5);
        controller.startActivity(it);
    }

    /**
     * Optional type, plus title and placeholder. A null type leaves KEY_I_TYPE out.
     */
    public static void startFeedback(Context controller, Integer type, String title, String placeHolder) {
        Intent it = new Intent(controller, FeedbackActivity.class);
        if (type != null) {
            it.putExtra("KEY_I_TYPE", type);
        }
        it.putExtra("KEY_S_TITLE", title);
        it.putExtra("KEY_S_PLACE_HOLDER", placeHolder);
        controller.startActivity(it);
    }

    /**
     * Placeholder and optional type only; no title extra is set.
     */
    public static void startFeedback(Context controller, String placeHolder, Integer type) {
        Intent it = new Intent(controller, FeedbackActivity.class);
        if (type != null) {
            it.putExtra("KEY_I_TYPE", type);
        }
        it.putExtra("KEY_S_PLACE_HOLDER", placeHolder);
        controller.startActivity(it);
    }

    /**
     * Type fixed at 4, with optional topic and feed ids. A null id is left out.
     */
    public static void startFeedback(Context controller, String placeHolder, Long topicId, Long feedId) {
        Intent it = new Intent(controller, FeedbackActivity.class);
        if (topicId != null) {
            it.putExtra("KEY_L_TOPIC_ID", topicId);
        }
        if (feedId != null) {
            it.putExtra("KEY_L_FEED_ID", feedId);
        }
        it.putExtra("KEY_I_TYPE", 4);
        it.putExtra("KEY_S_PLACE_HOLDER", placeHolder);
        controller.startActivity(it);
    }

    /**
     * Opens the list of feedback entries with no extras.
     */
    public static void startFeedbackList(Context controller) {
        Intent it = new Intent(controller, FeedBackListActivity.class);
        controller.startActivity(it);
    }

    /**
     * The RegistContext is passed as JSON under KEY_O_REGIST_CONTEXT, with a fade-in.
     */
    public final static void startFirstLoginActivity(ControllerHost controller, RegistContext registContext) {
        Intent it = new Intent(controller.getContext(), FirstLoginActivity.class);
        it.putExtra("KEY_O_REGIST_CONTEXT", JsonUtil.toJsonString(registContext));
        controller.startActivity(it);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * Opens the follows list of the given user.
     */
    public static void startFollows(ControllerHost controller, long userId) {
        Intent it = new Intent(controller.getContext(), FollowsActivity.class);
        it.putExtra("KEY_L_USER_ID", userId);
        controller.startActivity(it);
    }

    /**
     * CLEAR_TOP reuses a forgot-password screen already in the back stack and finishes the screens
     * above it. context should be an Activity, since the Intent has no NEW_TASK flag.
     */
    public static void startForgotPassword(Context context, String hint) {
        Intent it = new Intent(context, ForgotPasswordActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra(ForgotPasswordActivity.MOBILE_KEY, hint);
        context.startActivity(it);
    }

    /**
     * The place picker; it answers requestCode with the chosen place as JSON under "poi".
     */
    public static void startPickPoi(ControllerHost controller, int requestCode, PoiBean selected) {
        Intent it = new Intent(controller.getContext(), PickAddressActivity.class);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Opens the group detail screen for the given group id.
     */
    public static void startGroupDetail(ControllerHost controller, long groupId) {
        Intent it = new Intent(controller.getContext(), GroupDetailActivity.class);
        it.putExtra("KEY_L_GROUP_ID", groupId);
        controller.startActivity(it);
    }

    /**
     * Opens GroupMoreActivity with the group id under KEY_L_GROUP_ID.
     */
    public static void startGroupInfo(ControllerHost controller, long groupId) {
        Intent it = new Intent(controller.getContext(), GroupMoreActivity.class);
        it.putExtra("KEY_L_GROUP_ID", groupId);
        controller.startActivity(it);
    }

    public static void startGroupList(ControllerHost controller) {
        controller.startActivity(new Intent(controller.getContext(), GroupListActivity.class));
    }

    public static void startGroupMy(ControllerHost controller) {
        controller.startActivity(new Intent(controller.getContext(), GroupMyActivity.class));
    }

    /**
     * A null groupId leaves the group unset, and the topic editor opens without a preset group.
     */
    public static void startGroupTopicEdit(ControllerHost controller, Long groupId) {
        Intent it = new Intent(controller.getContext(), TopicEditActivity.class);
        if (groupId != null) {
            it.putExtra("KEY_L_GROUP_ID", groupId);
        }
        controller.startActivity(it);
    }

    public static void startGroupUsers(ControllerHost controller, long groupId) {
        Intent it = new Intent(controller.getContext(), GroupUsersActivity.class);
        it.putExtra("KEY_L_GROUP_ID", groupId);
        controller.startActivity(it);
    }

    public final static void startHelp(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), HelpActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated. CLEAR_TOP finishes any screens above an existing history screen in the stack instead
     * of stacking a second copy.
     */
    public final static void startHistoryAll(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), HistoryAllAllActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller.startActivity(it);
    }

    public final static void startHistoryMain(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), HistoryMainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller.startActivity(it);
    }

    public final static void startHistoryProgramAll(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), HistoryProgramAllActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller.startActivity(it);
    }

    /**
     * Opens the home screen, closes other activities through AppManager, and, when called from the
     * splash or first-login screen, schedules initAfterHome. The transition override is wrapped in
     * try so a failure there does not stop the rest.
     */
    public static void startHome(final Activity controller) {
        Intent it = new Intent(controller, HomeActivity2.class);
        controller.startActivity(it);
        try {
            controller.overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
        }
        // The finishActivities call, with HomeActivity2.class as its argument, runs on the UI
        // thread after startActivity has been issued.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().finishActivities(HomeActivity2.class);
            }
        });
        // 首屏渲染后，执行一次查询操作，尽早
        if ((controller instanceof SplashActivity) || (controller instanceof FirstLoginActivity)) {
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    // initAfterHome runs two seconds later only if some activity is still on top,
                    // so it is skipped when the app has closed in the meantime.
                    if (AppManager.getInstance().getTopActivity() != null) {
                        FlowUtil.initAfterHome(AppManager.getInstance().getAppContext());
                    }
                }
            }, 2000);
        }
    }

    /**
     * The sign-in bean goes as JSON under KEY_O_SIGN_IN, the same key startMiRegist uses, and the
     * result returns under requestCode.
     */
    public final static void startHuaWeiRegist(ControllerHost controller, HuaWeiSignIn huaWeiSignIn, int requestCode) {
        Intent it = new Intent(controller.getContext(), HuaWeiRegistActivity.class);
        it.putExtra("KEY_O_SIGN_IN", JsonUtil.toJsonString(huaWeiSignIn));
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * imageId and the menu flag go to PhotoActivity with platform fades. The two-argument overload
     * defaults showMenu to true.
     */
    public static void startImagePreview(Activity controller, String imageId, boolean showMenu) {
        Intent it = new Intent(controller, PhotoActivity.class);
        it.putExtra("KEY_S_IMAGE_ID", imageId);
        it.putExtra("KEY_B_SHOW_MENU", showMenu);
        controller.startActivity(it);
        controller.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Uses the same PhotoActivity, keyed by KEY_S_IMAGE_URL instead of an image id.
     */
    public static void startImagePreviewWithUrl(Activity controller, String imageUrl) {
        Intent it = new Intent(controller, PhotoActivity.class);
        it.putExtra("KEY_S_IMAGE_URL", imageUrl);
        controller.startActivity(it);
        controller.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Keyword search across infos and topics with the fade-in.
     */
    public static void startInfoAndTopicSearch(ControllerHost controller, String keyword) {
        Intent intent = new Intent(controller.getContext(), InfoAndTopicSearchActivity.class);
        intent.putExtra("KEY_S_KEYWORD", keyword);
        controller.startActivity(intent);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * Comment editor for an info item, keyed by int id. Unlike the feed version, there is no
     * square-hint redirect, so new comments and replies both use CommentEditActivity with request
     * code 0.
     */
    public static void startInfoCommentEdit(Activity controller, int infoId, Long toUserId, Long toCommentId) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(AppUtil.getIContext(controller), null);
            return;
        }
        Intent it = new Intent(controller, CommentEditActivity.class);
        it.putExtra("KEY_I_INFO_ID", infoId);
        if (toUserId != null) {
            it.putExtra("KEY_L_TO_USER_ID", toUserId);
        }
        if (toCommentId != null) {
            it.putExtra("KEY_L_TO_COMMENT_ID", toCommentId);
        }
        controller.startActivityForResult(it, 0);
        controller.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * As with feed comments, fromCommentId is added even when null.
     */
    public static void startInfoCommentList(ControllerHost controller, int infoId, Long fromCommentId) {
        Intent it = new Intent(controller.getContext(), CommentListActivity.class);
        it.putExtra("KEY_I_INFO_ID", infoId);
        it.putExtra("KEY_L_FROM_COMMENT_ID", fromCommentId);
        controller.startActivity(it);
    }

    /**
     * Private target for infos that have a plain URL. The id, URL and share object are all passed
     * so the detail screen can share the item.
     */
    private static void startInfoDetail(ControllerHost controller, int infoId, String url, ShareObjectBean shareObjectBean) {
        Intent it = new Intent(controller.getContext(), InfoDetailActivity.class);
        it.putExtra("KEY_I_INFO_ID", infoId);
        it.putExtra("KEY_S_URL", url);
        it.putExtra("KEY_O_SHARE_OBJECT", JsonUtil.toJsonString(shareObjectBean));
        controller.startActivity(it);
    }

    /**
     * Routes an info by its content. App protocol URLs go to ProtocolUrlHandler, a non-blank URL
     * opens InfoDetailActivity, and otherwise a non-blank video plays. An info with neither does
     * nothing. A null infoBean, or a host whose activity is not a BaseActivity, throws into the
     * catch and nothing opens.
     */
    public static void startInfoDetail(ControllerHost controller, InfoBean infoBean) {
        try {
            // ProtocolUrlHandler needs a BaseActivity, so the host's activity is cast. The URL is
            // handled in-app instead of being loaded as a page.
            if (ProtocolUtil.isRFProtocol(infoBean.getUrl())) {
                ProtocolUrlHandler.parseUrl((BaseActivity) controller.getActivity(), infoBean.getUrl());
            } else {
                if (infoBean.getUrl() != null && infoBean.getUrl().trim().length() > 0) {
                    startInfoDetail(controller, infoBean.getId(), infoBean.getUrl(), AppUtil.getInfoShareObject(infoBean));
                } else if (infoBean.getVideo() != null && infoBean.getVideo().trim().length() > 0) {
                    // Plays the info's video URL with no pay context.
                    startPlayVideo(controller.getContext(), infoBean.getVideo(), infoBean.getTitle(), null);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Opens the favorites of the given user.
     */
    public static void startInfoFavs(ControllerHost controller, long userId) {
        Intent it = new Intent(controller.getContext(), FavoritesActivity.class);
        it.putExtra("KEY_L_USER_ID", userId);
        controller.startActivity(it);
    }

    public static void startInfoHotCommentList(ControllerHost controller, int infoId) {
        Intent it = new Intent(controller.getContext(), HotCommentListActivity.class);
        it.putExtra("KEY_I_INFO_ID", infoId);
        controller.startActivity(it);
    }

    /**
     * A blank or null title is left out, so the list falls back to its own heading.
     */
    public final static void startInfoVideos(ControllerHost controller, int cat, String title) {
        Intent it = new Intent(controller.getContext(), InfoVideoListActivity.class);
        it.putExtra("KEY_I_CAT", cat);
        if (title != null && title.trim().length() > 0) {
            it.putExtra("KEY_S_TITLE", title);
        }
        controller.startActivity(it);
    }

    public final static void startInfosSubTabs(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), InfosActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated like the other account screens.
     */
    public final static void startInviteFriend(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), ShareVipActivity.class);
        controller.startActivity(it);
    }

    /**
     * Login entry for every gate in this class. SplashActivity opens with CLEAR_TOP, an optional
     * prefilled mobile under RegistActivity.MOBILE_KEY, and the skip-animation flag set.
     */
    public static void startLogin(ControllerHost controller, String mobile) {
        Intent it = new Intent(controller.getContext(), SplashActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The key belongs to RegistActivity even though SplashActivity is the target.
        it.putExtra(RegistActivity.MOBILE_KEY, mobile);
        it.putExtra(SplashActivity.SKIP_ANIMATION_KEY, true);
        controller.startActivity(it);
    }

    /**
     * Opens the logistics tracking page from the config base URL. A blank company name, or one of
     * the two fixed names compared here, omits the type parameter. Example: company "X" and code
     * "123" give base + "?type=X&postid=123"; a blank company gives base + "?postid=123".
     */
    public final static void startLogistics(ControllerHost controller, String companyName, String code) {
        if (companyName == null || companyName.trim().length() <= 0 || "其他".equals(companyName) || "其它".equals(companyName)) {
            startWebView(controller.getContext(), SystemConfigManager.getInstance().getLogisticsUrl() + "?postid=" + code);
        } else {
            startWebView(controller.getContext(), SystemConfigManager.getInstance().getLogisticsUrl() + "?type=" + companyName + "&postid=" + code);
        }
    }

    /**
     * The medal bean is passed as JSON under KEY_O_MEDAL.
     */
    public final static void startMedalDetail(ControllerHost controller, MedalBean medalBean) {
        Intent it = new Intent(controller.getContext(), MedalDetailActivity.class);
        it.putExtra("KEY_O_MEDAL", JsonUtil.toJsonString(medalBean));
        controller.startActivity(it);
    }

    public final static void startMedals(ControllerHost controller, long userId) {
        Intent it = new Intent(controller.getContext(), MedalActivity.class);
        it.putExtra("KEY_L_USER_ID", userId);
        controller.startActivity(it);
    }

    /**
     * Gated. The menu slides up over the current screen, which fades out.
     */
    public static void startMenus(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), MenusActivity.class);
        controller.startActivity(it);
        controller.getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.fade_out);
    }

    /**
     * Opens the message notification settings.
     */
    public static void startMessageSetting(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MessageSettingActivity.class);
        controller.startActivity(it);
    }

    public static void startMessages(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MessageActivity.class);
        controller.startActivity(it);
    }

    public static void startMessagesAt(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MessageAtActivity.class);
        controller.startActivity(it);
    }

    public static void startMessagesComment(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MessageCommentActivity.class);
        controller.startActivity(it);
    }

    public static void startMessagesNewFans(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MessageNewFansActivity.class);
        controller.startActivity(it);
    }

    public static void startMessagesPraiseAndThank(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MessagePraiseAndThankActivity.class);
        controller.startActivity(it);
    }

    /**
     * Same shape as startHuaWeiRegist: the sign-in JSON under KEY_O_SIGN_IN and the result under
     * requestCode.
     */
    public final static void startMiRegist(ControllerHost controller, MiSignIn miSignIn, int requestCode) {
        Intent it = new Intent(controller.getContext(), MiRegistActivity.class);
        it.putExtra("KEY_O_SIGN_IN", JsonUtil.toJsonString(miSignIn));
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Opens the city picker in profile-edit mode (KEY_B_IS_MODIFY_USER_PROFILE true), without a
     * result. startPickCity opens the same activity for a result without the flag.
     */
    public static void startModifyCity(Activity controller) {
        Intent it = new Intent(controller, PickCityAcitvity.class);
        it.putExtra("KEY_B_IS_MODIFY_USER_PROFILE", true);
        controller.startActivity(it);
    }

    /**
     * Gated. The nickname editor gets no extras.
     */
    public static void startModifyNickName(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), ModifyNickNameActivity.class);
        controller.startActivity(it);
    }

    /**
     * Not gated and started from a plain Context.
     */
    public static void startModifySign(Context controller) {
        Intent it = new Intent(controller, ModifyIntroActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated. The movement is passed as JSON under KEY_O_MOVEMENT.
     */
    public static void startMovementDetail(ControllerHost controller, MovementBean movementBean) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), MovementDetailActivity.class);
        it.putExtra("KEY_O_MOVEMENT", JsonUtil.toJsonString(movementBean));
        controller.startActivity(it);
    }

    public static void startMovementHome(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), MovementHomeActivity.class);
        controller.startActivity(it);
    }

    /**
     * Movement search with the fade-in.
     */
    public static void startMovementSearch(ControllerHost controller) {
        Intent intent = new Intent(controller.getContext(), MovementSearchActivity.class);
        controller.startActivity(intent);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * MovementPartActivity2 opened in browse mode for one body part. startPickMovements opens the
     * same activity for a result, with a selection limit.
     */
    public static void startMovementsPartDetail(ControllerHost controller, String part) {
        Intent it = new Intent(controller.getContext(), MovementPartActivity2.class);
        it.putExtra("KEY_S_MOVEMENT_PART", part);
        controller.startActivity(it);
    }

    /**
     * The filter editor opens only after the storage check grants access; with null as the denial
     * action, nothing happens on denial. The selected images go as JSON, and the edited result
     * returns under requestCode.
     */
    public static final void startPhotosEditMulti(final ControllerHost controller, final List<ImageLocal> selected,
              final String statesHint, final int requestCode) {
        Runnable ifOk = new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(controller.getContext(), PictureFilterActivity.class);
                it.putExtra("KEY_LIST_IMAGE_LOCALS", JsonUtil.toJsonString(selected));
                it.putExtra("KEY_S_STATES_HINT", statesHint);
                controller.startActivityForResult(it, requestCode);
            }
        };
        PermissionUtil.checkPermissionStoreage(controller, ifOk, null);
    }

    /**
     * Address search started for a result.
     */
    public static void startSearchAddress(Activity controller, int requestCode) {
        controller.startActivityForResult(new Intent(controller, SearchAddressActivity.class), requestCode);
    }

    /**
     * City picker started for a result, without the profile-edit flag.
     */
    public static void startPickCity(Activity controller, int requestCode) {
        controller.startActivityForResult(new Intent(controller, PickCityAcitvity.class), requestCode);
    }

    /**
     * The address hint goes under KEY_S_ADDRESS_HINT. overridePendingTransition(0, 0) turns off
     * both transition animations so the action sheet appears directly.
     */
    public static void startPickCityWithActionSheet(Activity controller, String addressHint, int requestCode) {
        Intent it = new Intent(controller, PickCityActionSheetActivity.class);
        it.putExtra("KEY_S_ADDRESS_HINT", addressHint);
        controller.startActivityForResult(it, requestCode);
        controller.overridePendingTransition(0, 0);
    }

    /**
     * nonSelectCount is passed under KEY_I_NON_SELECT_COUNT, and the picked movements return under
     * requestCode.
     */
    public static void startPickMovements(ControllerHost controller, int nonSelectCount, int requestCode) {
        Intent it = new Intent(controller.getContext(), MovementPartActivity2.class);
        it.putExtra("KEY_I_NON_SELECT_COUNT", nonSelectCount);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Same storage-gated pattern as startPhotosEditMulti. It passes the current selection, the
     * needFilter flag and the states hint.
     */
    public static final void startPickPhotosMulti(final ControllerHost controller, final List<ImageLocal> selected, final String statesHint, final boolean needFilter, final int requestCode) {
        Runnable ifOk = new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(controller.getContext(), PickPhotosActivity.class);
                it.putExtra("KEY_LIST_SELECT_PHOTOS_IMAGE_LOCAL", JsonUtil.toJsonString(selected));
                it.putExtra("KEY_B_NEED_FILTER", needFilter);
                it.putExtra("KEY_S_STATES_HINT", statesHint);
                controller.startActivityForResult(it, requestCode);
            }
        };
        PermissionUtil.checkPermissionStoreage(controller, ifOk, null);
    }

    /**
     * Opens the address manager for a result so an address can be picked. startShopAddressManage
     * opens the same activity without a result.
     */
    public final static void startPickShopAddress(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), ShopAddressManageActivity.class);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Clears memory through AppHelper with the application context before launching the player. A
     * null payContext is still passed through JsonUtil.
     */
    public static void startPlayVideo(Context context, String url, String title, PayContext payContext) {
        AppHelper.clearMomemry(AppManager.getInstance().getAppContext());
        Intent it = new Intent(context, VideoPlayerUrlActivity.class);
        it.putExtra("KEY_S_URL", url);
        it.putExtra("KEY_S_TITLE", title);
        it.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(payContext));
        context.startActivity(it);
    }

    /**
     * Equivalent to the five-argument overload with playOffline false.
     */
    public static void startPlayVideo(final ControllerHost controller, ProgramDailyBean programDailyBean, PayContext payContext, final int requestCode) {
        startPlayVideo(controller, programDailyBean, payContext, false, requestCode);
    }

    /**
     * ProgramPlayRunnable does the launch and runs only if the storage check grants access; no
     * denial action is passed.
     */
    public static void startPlayVideo(final ControllerHost controller, ProgramDailyBean programDailyBean, PayContext payContext, boolean playOffline, final int requestCode) {
        Runnable ifOk = new ProgramPlayRunnable(programDailyBean, controller, playOffline, payContext, requestCode);
        PermissionUtil.checkPermissionStoreage(controller, ifOk, null);
    }

    /**
     * Same storage gate, with VideoPlayRunnable for a single video.
     */
    public static void startPlayVideo(ControllerHost controller, VideoBean videoBean, PayContext payContext, int requestCode) {
        Runnable ifOk = new VideoPlayRunnable(videoBean, controller, payContext, requestCode);
        PermissionUtil.checkPermissionStoreage(controller, ifOk, null);
    }

    public static void startPointsRecords(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), PointsRecordActivity.class);
        controller.startActivity(it);
    }

    public static void startPrivacySetting(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), PrivacySettingActivity.class);
        controller.startActivity(it);
    }

    /**
     * Chooses the payment screen. The alternative screen is used only when config does not hide
     * it, the AppManager vendor check passes and MiUniHelper reports it available. Example: any
     * one of the three false gives PayWayActivity. Both screens receive the same product and
     * pay-context extras.
     */
    public static void startProductPurchase(ControllerHost controller, List<ProductBean> products, PayContext payContext, int requestCode) {
        boolean useMiPay = !SystemConfigManager.getInstance().isHideMiPayment() && AppManager.getInstance().isXiaomi() && MiUniHelper.isMiAvailable();
        Class<?> activityClass = useMiPay ? MiPayActivity.class : PayWayActivity.class;
        Intent it = new Intent(controller.getContext(), activityClass);
        it.putExtra("KEY_O_PRODUCTS", JsonUtil.toJsonString(products));
        it.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(payContext));
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Started for a result with fixed request code 0.
     */
    public static void startProfileAnalySis(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ProfileAnalyseActivity.class);
        controller.startActivityForResult(it, 0);
    }

    /**
     * Gated. The profile settings screen gets no extras.
     */
    public static void startProfileSetting(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), ProfileSettingActivity2.class);
        controller.startActivity(it);
    }

    public final static void startProgramCatNormal(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ProgramCatActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated program comment editor. uuid is passed even when null, and the reply ids only when
     * non-null. It uses request code 0 and platform fades on the host's activity.
     */
    public static void startProgramCommentEdit(ControllerHost controller, int programId, Long toUserId, Long toCommentId, String uuid) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), CommentEditActivity.class);
        it.putExtra("KEY_I_PROGRAM_ID", programId);
        if (toUserId != null) {
            it.putExtra("KEY_L_TO_USER_ID", toUserId);
        }
        if (toCommentId != null) {
            it.putExtra("KEY_L_TO_COMMENT_ID", toCommentId);
        }
        it.putExtra("KEY_S_UUID", uuid);
        controller.startActivityForResult(it, 0);
        controller.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startProgramCommentList(ControllerHost controller, int programId, Long fromCommentId) {
        Intent it = new Intent(controller.getContext(), CommentListActivity.class);
        it.putExtra("KEY_I_PROGRAM_ID", programId);
        it.putExtra("KEY_L_FROM_COMMENT_ID", fromCommentId);
        controller.startActivity(it);
    }

    /**
     * Joined programs open the detail screen with the daily id. Others open the preview, which
     * does not receive daily. Example: program 12 joined with daily 3 gives ProgramDetailActivity
     * with KEY_I_DAILY_ID 3.
     */
    public static void startProgramDetail(ControllerHost controller, int programId, Integer daily, PayContext payContext) {
        if (ProgramManager.getInstance().isJoinedProgram(programId)) {
            startProgramDetailJoined(controller, programId, daily, payContext);
        } else {
            startProgramDetailPreview(controller, programId, payContext);
        }
    }

    /**
     * taskId is stored under KEY_I_DAILY_ID and may be null; a boxed Integer is stored either way.
     */
    public static final void startProgramDetailJoined(ControllerHost controller, int programId, Integer taskId, PayContext payContext) {
        Intent it = new Intent(controller.getContext(), ProgramDetailActivity.class);
        it.putExtra("KEY_I_PROGRAM_ID", programId);
        it.putExtra("KEY_I_DAILY_ID", taskId);
        it.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(payContext));
        controller.startActivity(it);
    }

    /**
     * Preview for programs the user has not joined: the program id and pay context only.
     */
    public static final void startProgramDetailPreview(ControllerHost controller, int programId, PayContext payContext) {
        Intent it = new Intent(controller.getContext(), ProgramPreviewActivity.class);
        it.putExtra("KEY_I_PROGRAM_ID", programId);
        it.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(payContext));
        controller.startActivity(it);
    }

    /**
     * Opens the feeds posted for one program.
     */
    public static final void startProgramFeeds(ControllerHost controller, int programId) {
        Intent it = new Intent(controller.getContext(), ProgramFeedActivity.class);
        it.putExtra("KEY_I_PROGRAM_ID", programId);
        controller.startActivity(it);
    }

    public static void startProgramHotCommentList(ControllerHost controller, int programId) {
        Intent it = new Intent(controller.getContext(), HotCommentListActivity.class);
        it.putExtra("KEY_I_PROGRAM_ID", programId);
        controller.startActivity(it);
    }

    /**
     * CLEAR_TOP reuses a pay screen already in the stack. The purchase response is added only when
     * non-null. After the launch, the host activity, which must be a BaseActivity, is marked as
     * having started a payment.
     */
    public static void startProgramPay(ControllerHost controller, ProgramPurchaseResponseBean tppr, int programId, PayContext payContext, int requestCode) {
        Intent it = new Intent(controller.getContext(), ProgramPayActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (tppr != null) {
            it.putExtra("KEY_O_TP_PURCHASE_RESPONSEBEAN", JsonUtil.toJsonString(tppr));
        }
        it.putExtra("KEY_I_PROGRAM_ID", programId);
        it.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(payContext));
        // markPayStarted follows the launch without a try block, so a host that is not a
        // BaseActivity throws after the pay screen has already been requested.
        controller.startActivityForResult(it, requestCode);
        ((BaseActivity) controller.getActivity()).markPayStarted();
    }

    /**
     * The program id list goes as JSON. pay is stored under KEY_B_ELITE.
     */
    public final static void startPrograms(ControllerHost controller, List<Integer> ids, String title, boolean pay) {
        Intent it = new Intent(controller.getContext(), ProgramIdsActivity.class);
        it.putExtra("KEY_LIST_IDS", JsonUtil.toJsonString(ids));
        it.putExtra("KEY_S_TITLE", title);
        it.putExtra("KEY_B_ELITE", pay);
        controller.startActivity(it);
    }

    /**
     * Converts the beans to their ids; a null list becomes an empty id list. pay is passed as
     * false.
     */
    public static final void startPrograms(ControllerHost controller, List<ProgramBean> programs, String title) {
        List<Integer> ids = new ArrayList<Integer>();
        if (programs != null) {
            for (ProgramBean programBean : programs) {
                ids.add(programBean.getId());
            }
        }
        startPrograms(controller, ids, title, false);
    }

    /**
     * A category-based listing. After the launch, the category request is logged to
     * ProgramManager, but only for a non-null category.
     */
    public final static void startPrograms(ControllerHost controller, ProgramCategoryBean programCategoryBean, boolean pay) {
        Intent it = new Intent(controller.getContext(), ProgramIdsActivity.class);
        it.putExtra("KEY_O_PROGRAM_CAT", JsonUtil.toJsonString(programCategoryBean));
        it.putExtra("KEY_B_ELITE", pay);
        controller.startActivity(it);

        if (programCategoryBean != null) {
            ProgramManager.getInstance().logProgramCategoryRequest(controller.getContext(), programCategoryBean.getId(), null);
        }
    }

    /**
     * Gated. The recommended users list gets no extras.
     */
    public final static void startRecommendUser(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), RecommendUsersActivity.class);
        controller.startActivity(it);
    }

    /**
     * Opens the redeem-code screen in its default mode. startShopRedeemCode adds the shop flag.
     */
    public final static void startRedeemCode(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ExchangeCodeActivity.class);
        controller.startActivity(it);
    }

    /**
     * Registration with CLEAR_TOP and an optional prefilled mobile. The overload below starts it
     * for a result.
     */
    public static void startRegist(ControllerHost controller, String mobile) {
        Intent it = new Intent(controller.getContext(), RegistActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra(RegistActivity.MOBILE_KEY, mobile);
        controller.startActivity(it);
    }

    public static void startRegist(ControllerHost controller, String mobile, int requestCode) {
        Intent it = new Intent(controller.getContext(), RegistActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra(RegistActivity.MOBILE_KEY, mobile);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Step-by-step registration started for a result.
     */
    public static void startRegistFlow(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), RegistFlowActivity.class);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * The coach being rewarded goes under KEY_L_USER_ID.
     */
    public final static void startReward(ControllerHost controller, long toUserId) {
        Intent it = new Intent(controller.getContext(), RewardCoachActivity.class);
        it.putExtra("KEY_L_USER_ID", toUserId);
        controller.startActivity(it);
    }

    /** The result of the run that just ended, for the plan item it belongs to (0: none). */
    public static void openRunPlan(ControllerHost controller, int planId, int planItemId) {
        Intent it = new Intent(controller.getContext(), RunFinishActivity.class);
        it.putExtra("KEY_I_PLAN_ID", planId);
        it.putExtra("KEY_I_PLAN_ITEM_ID", planItemId);
        controller.startActivity(it);
    }

    /**
     * Opens the run settings screen.
     */
    public static void openSettings(ControllerHost controller) {
        controller.startActivity(new Intent(controller.getContext(), RunSettingActivity.class));
    }

    /** A run of the history, from the server, and a run kept on the device (its local file). */
    public static void startRunDetail(ControllerHost controller, long historyId, String uuid) {
        // This variant uses the key "RUN_HISTORY_ID", which does not follow the KEY_ prefix
        // pattern; the receiving screen must read that exact name. uuid goes under KEY_S_UUID even
        // when null.
        Intent it = new Intent(controller.getContext(), RunFinishActivity.class);
        it.putExtra("RUN_HISTORY_ID", historyId);
        it.putExtra("KEY_S_UUID", uuid);
        controller.startActivity(it);
    }

    /**
     * A third entry into RunFinishActivity, this time by local file path under
     * RUN_HISTORY_LOCAL_FILE.
     */
    public static void startRunLocalRecord(ControllerHost controller, String localFile) {
        Intent it = new Intent(controller.getContext(), RunFinishActivity.class);
        it.putExtra("RUN_HISTORY_LOCAL_FILE", localFile);
        controller.startActivity(it);
    }

    /**
     * Opens offline map management.
     */
    public static void startOfflineMap(ControllerHost controller) {
        controller.startActivity(new Intent(controller.getContext(), OfflineMapActivity.class));
    }

    /** The run's lock screen, also from the run service. */
    public static void startRunLock(Context context) {
        // NEW_TASK is required when the context is not an Activity, which lets a non-activity
        // caller open the lock screen.
        Intent it = new Intent(context, RunLockActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Also adds NEW_TASK, so the run map can be opened from a non-activity context.
     */
    public static void startRunPage(Context context) {
        Intent it = new Intent(context, RunMapActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * CLEAR_TOP for-result launch of the QR scanner. Only requestCode is forwarded.
     */
    public static void startScanQRCode(ControllerHost controller, String title, int requestCode) {
        Intent it = new Intent(controller.getContext(), ScanQrCodeActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Opens the combined search. startSearchForTrain opens the same activity with
     * KEY_B_TRAIN_PRIMARY set.
     */
    public final static void startSearch(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), SearchActivity.class);
        controller.startActivity(it);
    }

    public final static void startSearchDetail(ControllerHost controller, int type, String keyword) {
        Intent it = new Intent(controller.getContext(), SearchDetailActivity.class);
        it.putExtra("KEY_I_TYPE", type);
        it.putExtra("KEY_S_KEYWORD", keyword);
        controller.startActivity(it);
    }

    public final static void startSearchForTrain(ControllerHost controller) {
        Intent intent = new Intent(controller.getContext(), SearchActivity.class);
        intent.putExtra("KEY_B_TRAIN_PRIMARY", true);
        controller.startActivity(intent);
    }

    public static void startSetAvatar(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), SetUserAvatarActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated. AccountSafeVerifyActivity serves three flows chosen by KEY_I_FLOW: 0 here for setting
     * a password, 1 for unbinding a mobile and 2 for unbinding an email.
     */
    public final static void startSetPassword(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent intent = new Intent(controller.getContext(), AccountSafeVerifyActivity.class);
        intent.putExtra("KEY_I_FLOW", 0);
        controller.startActivity(intent);
    }

    /**
     * The mobile and verification code from the third-party binding are forwarded, and the result
     * returns under requestCode.
     */
    public final static void startSetPasswordForThirdLogin(ControllerHost controller, String mobile, String code, int requestCode) {
        Intent intent = new Intent(controller.getContext(), SetPasswordForThirdLoginActivity.class);
        intent.putExtra("KEY_S_MOBILE", mobile);
        intent.putExtra("KEY_S_CODE", code);
        controller.startActivityForResult(intent, requestCode);
    }

    /**
     * Gated. The more-settings screen gets no extras.
     */
    public static void startSettingMore(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        controller.startActivity(new Intent(controller.getContext(), SettingMoreActivity.class));
    }

    /**
     * Gated. Chooses the posters for sharing a training. The caller's non-empty list comes first,
     * then ShareBusiness's cache for trainContext, then an empty list. If the list is still empty,
     * posters are fetched behind a loading indicator before the poster screen opens; on a failed
     * fetch, a network error is shown and nothing opens.
     */
    public static void startSharePoster(final ControllerHost controller, final TrainContext trainContext, final List<SharePosterBean> posters, final int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }

        List<SharePosterBean> tmpPosters = posters;
        if (posters == null || posters.size() == 0) {
            tmpPosters = ShareBusiness.getInstance().getSharePoster(trainContext);
        }
        // getSharePoster may return null; it is normalized to an empty list so the size checks
        // below are safe.
        if (tmpPosters == null) {
            tmpPosters = new ArrayList<SharePosterBean>();
        }

        final List<SharePosterBean> finalposters = tmpPosters;
        final Runnable runQueryPosters = new Runnable() {
            @Override
            public void run() {
                // Copying keeps the caller's list unchanged when cached posters are added to it.
                final List<SharePosterBean> posterList = new ArrayList<SharePosterBean>(finalposters);
                // An empty list is topped up from the cache again. This matters on the network
                // path, where the fetch has just filled the cache.
                if (posterList.size() == 0) {
                    List<SharePosterBean> cachedList = ShareBusiness.getInstance().getSharePoster(trainContext);
                    if (cachedList != null) {
                        posterList.addAll(cachedList);
                    }
                }
                // At most six posters are passed. Example: 9 posters give the first 6; 4 give all
                // 4. The subList view is serialized right away.
                final List<SharePosterBean> displayHeadPosterList = posterList.size() >= 6 ? posterList.subList(0, 6) : posterList;

                Intent it = new Intent(controller.getContext(), SharePosterActivity.class);
                it.putExtra("KEY_O_TRAIN_CONTEXT", JsonUtil.toJsonString(trainContext));
                it.putExtra("KEY_LIST_POSTER", JsonUtil.toJsonString(displayHeadPosterList));
                controller.startActivityForResult(it, requestCode);
            }
        };

        // The loading indicator appears only on the network path. A host activity that is not a
        // BaseActivity simply shows none, because the cast failure is swallowed.
        if (tmpPosters.size() == 0) {
            try {
                ((BaseActivity) controller.getActivity()).showDefaultLoading();
            } catch (Exception e) {
            }
            ShareBusiness.getInstance().querySharePosters(controller.getContext(), new ActionTask.ResultCallback<GetSharePostersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GetSharePostersResponseBean bean) {
                    try {
                        ((BaseActivity) controller.getActivity()).dismissLoading();
                    } catch (Exception e) {
                    }
                    // A successful fetch that still leaves the cache empty opens
                    // SharePosterActivity with an empty list.
                    if (ResponseBean.isSuccess(bean)) {
                        runQueryPosters.run();
                    } else {
                        ViewUtil.showNetworkError(controller.getContext(), bean);
                    }
                }
            });
        } else {
            runQueryPosters.run();
        }
    }

    /**
     * The address is passed as JSON under KEY_O_ADDRESS.
     */
    public final static void startShopAddressEdit(ControllerHost controller, ShopAddress addressBean) {
        Intent it = new Intent(controller.getContext(), ShopAddressEditActivity.class);
        it.putExtra("KEY_O_ADDRESS", JsonUtil.toJsonString(addressBean));
        controller.startActivity(it);
    }

    public final static void startShopAddressManage(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ShopAddressManageActivity.class);
        controller.startActivity(it);
    }

    public final static void startShopCart(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ShopCartActivity.class);
        controller.startActivity(it);
    }

    public final static void startShopCoupons(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ShopCouponActivity.class);
        controller.startActivity(it);
    }

    public final static void startShopCouponsPrepared(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ShopCouponPreparedActivity.class);
        controller.startActivity(it);
    }

    /**
     * The order serial id and entry id identify the item. The detail variant below adds
     * KEY_B_EXCHANGE to select exchange or refund.
     */
    public final static void startShopExchangeRefund(ControllerHost controller, String shopOrderSerialId, long shopOrderEntryId) {
        Intent it = new Intent(controller.getContext(), ShopExchangeRefundActivity.class);
        it.putExtra("KEY_S_ORDER_SERIALID", shopOrderSerialId);
        it.putExtra("KEY_L_ORDER_ENTRY_ID", shopOrderEntryId);
        controller.startActivity(it);
    }

    public final static void startShopExchangeRefundDetail(ControllerHost controller, String shopOrderSerialId, long shopOrderEntryId, boolean isExchange) {
        Intent it = new Intent(controller.getContext(), ShopExchangeRefundDealActivity.class);
        it.putExtra("KEY_S_ORDER_SERIALID", shopOrderSerialId);
        it.putExtra("KEY_L_ORDER_ENTRY_ID", shopOrderEntryId);
        it.putExtra("KEY_B_EXCHANGE", isExchange);
        controller.startActivity(it);
    }

    public final static void startShopExchangeRefundService(ControllerHost controller, String shopOrderSerialId, long shopOrderEntryId) {
        Intent it = new Intent(controller.getContext(), ShopExchangeRefundServiceActivity.class);
        it.putExtra("KEY_S_ORDER_SERIALID", shopOrderSerialId);
        it.putExtra("KEY_L_ORDER_ENTRY_ID", shopOrderEntryId);
        controller.startActivity(it);
    }

    /**
     * skuId is an Integer and is stored even when null, so no preselected variant is passed.
     */
    public final static void startShopItem(ControllerHost controller, int itemId, Integer skuId) {
        Intent it = new Intent(controller.getContext(), ShopItemActivity.class);
        it.putExtra("KEY_I_SHOP_ITEM_ID", itemId);
        it.putExtra("KEY_I_SHOP_SKU_ID", skuId);
        controller.startActivity(it);
    }

    public final static void startShopLogistics(ControllerHost controller, String serialId) {
        Intent it = new Intent(controller.getContext(), ShopLogisticsActivity.class);
        it.putExtra("KEY_S_ORDER_SERIAL_ID", serialId);
        controller.startActivity(it);
    }

    /**
     * The launch is wrapped in a Runnable that runs immediately on the calling thread.
     */
    public final static void startShopMain(final ControllerHost controller, final String shopUrlHint, final String title) {
        final Runnable toShoping = new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(controller.getContext(), ShopMainActivity.class);
                it.putExtra("KEY_S_URL_HINT", shopUrlHint);
                it.putExtra("KEY_S_TITLE", title);
                controller.startActivity(it);
            }
        };

        toShoping.run();
    }

    /**
     * The cart entries go as JSON. fromCart is stored under KEY_B_FROM_CART.
     */
    public final static void startShopOrderCreate(ControllerHost controller, Collection<ShopCart.ShopCartEntry> entries, boolean fromCart) {
        Intent it = new Intent(controller.getContext(), ShopOrderCreateActivity.class);
        it.putExtra("KEY_LIST_SHOP_CART_ENTRIES", JsonUtil.toJsonString(entries));
        it.putExtra("KEY_B_FROM_CART", fromCart);
        controller.startActivity(it);
    }

    /**
     * CLEAR_TOP brings back an order detail screen already in the stack, finishing the screens
     * above it.
     */
    public final static void startShopOrderDetail(ControllerHost controller, String serialId) {
        Intent it = new Intent(controller.getContext(), ShopOrderDetailActivity.class);
        it.putExtra("KEY_S_SERIAL_ID", serialId);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller.startActivity(it);
    }

    public final static void startShopOrderList(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ShopOrderListActivity.class);
        controller.startActivity(it);
    }

    /**
     * Opens the pay-way choice for an existing order, keyed by serial id.
     */
    public final static void startShopOrderPayWay(ControllerHost controller, String serialId) {
        Intent it = new Intent(controller.getContext(), ShopOrderPayWayActivity.class);
        it.putExtra("KEY_S_SERIAL_ID", serialId);
        controller.startActivity(it);
    }

    public final static void startShopPayFail(ControllerHost controller, String serialId) {
        Intent it = new Intent(controller.getContext(), ShopOrderPayFailActivity.class);
        it.putExtra("KEY_S_SERIAL_ID", serialId);
        controller.startActivity(it);
    }

    public final static void startShopPaySuccess(ControllerHost controller, String serialId) {
        Intent it = new Intent(controller.getContext(), ShopOrderPaySuccessActivity.class);
        it.putExtra("KEY_S_SERIAL_ID", serialId);
        controller.startActivity(it);
    }

    /**
     * Opens the same ExchangeCodeActivity as startRedeemCode, with KEY_B_IS_SHOP_REDEEM set to
     * true.
     */
    public final static void startShopRedeemCode(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), ExchangeCodeActivity.class);
        it.putExtra("KEY_B_IS_SHOP_REDEEM", true);
        controller.startActivity(it);
    }

    /**
     * The service record goes as JSON under KEY_O_SHOP_SERVICE.
     */
    public final static void startShopServiceSentbackLogistics(ControllerHost controller, ShopService shopService) {
        Intent it = new Intent(controller.getContext(), ShopServiceSentbackLogisticsActivity.class);
        it.putExtra("KEY_O_SHOP_SERVICE", JsonUtil.toJsonString(shopService));
        controller.startActivity(it);
    }

    public static void startSinaList(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), UserListSinaActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated square comment editor with the feed and its label string. The longer overload near the
     * end also passes training results.
     */
    public final static void startSquareCommentEdit(ControllerHost controller, FeedBean feedBean, String labels) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), SquareCommentEditActivity.class);
        it.putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feedBean));
        it.putExtra("KEY_S_LABELS", labels);
        controller.startActivity(it);
    }

    /**
     * For-result label picker with both transition animations turned off.
     */
    public final static void startSquareCommentLabelAdded(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), SquareCommentLabelAddedActivity.class);
        controller.startActivityForResult(it, requestCode);
        controller.getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Gated. The training and its feed go as separate JSON extras, and the result returns under
     * requestCode.
     */
    public final static void startSquareConfirm(ControllerHost controller, StructuredTrainingBean structuredTrainingBean, FeedBean stFeed, int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), SquareConfirmActivity.class);
        it.putExtra("KEY_O_ST", JsonUtil.toJsonString(structuredTrainingBean));
        it.putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(stFeed));
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Opens StructedEditActivity for publishing to the square (KEY_B_PUBLISH_TO_SQUARE true).
     * startSquareModify and startStructedAddEdit open the same activity with identical extras and
     * without that flag.
     */
    public final static void startSquareCreate(ControllerHost controller, FeedBean feedBean, StructuredTrainingBean trainingBean, int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), StructedEditActivity.class);
        it.putExtra("KEY_B_PUBLISH_TO_SQUARE", true);
        it.putExtra("KEY_S_STRUCTURED_TRAIN_HINT", JsonUtil.toJsonString(trainingBean));
        it.putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feedBean));
        controller.startActivityForResult(it, requestCode);
    }

    public final static void startSquareFillInfo(ControllerHost controller, FeedBean feedBean, StructuredTrainingBean structuredTrainingBean, int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), SquareFillInfoActivity.class);
        it.putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feedBean));
        it.putExtra("KEY_O_ST", JsonUtil.toJsonString(structuredTrainingBean));
        controller.startActivityForResult(it, requestCode);
    }

    public final static void startSquareFind(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), SquareFindActivity.class);
        controller.startActivity(it);
    }

    /**
     * The three filters are passed as strings under KEY_S_PART, KEY_S_TIME and KEY_S_DIFF.
     */
    public final static void startSquareFree(ControllerHost controller, String part, String time, String difficult) {
        Intent it = new Intent(controller.getContext(), SquareFreeActivity.class);
        it.putExtra("KEY_S_PART", part);
        it.putExtra("KEY_S_TIME", time);
        it.putExtra("KEY_S_DIFF", difficult);
        controller.startActivity(it);
    }

    /**
     * Gated. Same extras as startStructedAddEdit.
     */
    public final static void startSquareModify(ControllerHost controller, FeedBean feedBean, StructuredTrainingBean stBean, int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), StructedEditActivity.class);
        it.putExtra("KEY_S_STRUCTURED_TRAIN_HINT", JsonUtil.toJsonString(stBean));
        it.putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feedBean));
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Gated. The new-square screen gets no extras.
     */
    public final static void startSquareNew(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), SquareNewActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated, with the fade-in for the next activity.
     */
    public final static void startSquarePublish(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), SquarePublishActivity.class);
        controller.startActivity(it);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * userId is stored under the key KEY_L_FEED.
     */
    public final static void startSquareRelativeUser(ControllerHost controller, long userId) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), SquareRelativeUsersActivity.class);
        it.putExtra("KEY_L_FEED", userId);
        controller.startActivity(it);
    }

    /**
     * For-result square selection.
     */
    public final static void startSquareSelect(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), SquareSelectActivity.class);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * The tag bean is passed as JSON under KEY_O_SQUARE_TAG.
     */
    public final static void startSquareTag(ControllerHost controller, StSquareTagBean squareTagBean) {
        Intent it = new Intent(controller.getContext(), SquareTagActivity.class);
        it.putExtra("KEY_O_SQUARE_TAG", JsonUtil.toJsonString(squareTagBean));
        controller.startActivity(it);
    }

    /**
     * Gated editor for adding or editing a structured training, with its existing feed.
     */
    public final static void startStructedAddEdit(ControllerHost controller, FeedBean oldFeed, StructuredTrainingBean structuredTrainingBean, int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), StructedEditActivity.class);
        it.putExtra("KEY_S_STRUCTURED_TRAIN_HINT", JsonUtil.toJsonString(structuredTrainingBean));
        it.putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(oldFeed));
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Opens the structured-training home screen.
     */
    public final static void startStructedHome(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), StructedHomeActivity.class);
        controller.startActivity(it);
    }

    public final static void startStructedOldDrivers(ControllerHost controller) {
        controller.startActivity(new Intent(controller.getContext(), StructedOldDriverActivity.class));
    }

    /**
     * Gated. Only the training bean is passed, as JSON under KEY_O_STRUCT_TRAIN.
     */
    public final static void startStructedPlanDetail(ControllerHost controller, StructuredTrainingBean trainingBean) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), StructedPlanDetailActivity.class);
        it.putExtra("KEY_O_STRUCT_TRAIN", JsonUtil.toJsonString(trainingBean));
        controller.startActivity(it);
    }

    /**
     * Gated. Adds the feed, plus plan and plan item ids when non-null, so a training opened from a
     * plan keeps its plan position.
     */
    public final static void startStructedPlanDetail(ControllerHost controller, FeedBean feed, StructuredTrainingBean stBean, Integer planId, Integer planItemId) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), StructedPlanDetailActivity.class);
        it.putExtra("KEY_O_STRUCT_TRAIN", JsonUtil.toJsonString(stBean));
        it.putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feed));

        if (planId != null) {
            it.putExtra("KEY_I_PLAN_ID", planId);
        }
        if (planItemId != null) {
            it.putExtra("KEY_I_PLAN_ITEM_ID", planItemId);
        }

        controller.startActivity(it);
    }

    /**
     * Looks up the training's square feed and passes no pay context or mode. It has no login check
     * of its own; the final overload does that check.
     */
    public final static void startStructedPlanPreview(ControllerHost controller, StructuredTrainingBean trainingBean) {
        startStructedPlanPreview(controller, FeedManager.getInstance().getStFeed(trainingBean.getId()), trainingBean, null, null);
    }

    /**
     * Equivalent to the four-argument overload with a null fourth argument.
     */
    public final static void startStructedPlanPreview(final ControllerHost controller, final long structuredTrainingId, final PayContext payContext) {
        startStructedPlanPreview(controller, structuredTrainingId, payContext, null);
    }

    /**
     * Uses the cached training when MovementManager has it. Otherwise a loading indicator is shown
     * while that one id is fetched. The fourth argument is forwarded as the final overload's mode,
     * so it ends up as KEY_I_MODE, and the activity is started with startActivity.
     */
    public final static void startStructedPlanPreview(final ControllerHost controller, final long structuredTrainingId, final PayContext payContext, final Integer requestCode) {
        StructuredTrainingBean stBean = MovementManager.getInstance().getSt(structuredTrainingId);
        if (stBean != null) {
            startStructedPlanPreview(controller, FeedManager.getInstance().getStFeed(stBean.getId()), stBean, payContext, requestCode);
        } else {
            // A host activity that is not a BaseActivity simply shows no loading indicator; the
            // cast failure is swallowed.
            try {
                ((BaseActivity) controller.getActivity()).showDefaultLoading();
            } catch (Exception e) {
            }
            MovementManager.getInstance().queryStructedTrainings(controller.getContext(), Arrays.asList(structuredTrainingId), new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean bean) {
                    try {
                        ((BaseActivity) controller.getActivity()).dismissLoading();
                    } catch (Exception e) {
                    }
                    // Continues only on success with at least one training, and uses the first one
                    // returned. Anything else shows a network error.
                    if (ResponseBean.isSuccess(bean) && bean.getTrainings() != null&& bean.getTrainings().size() > 0) {
                        StructuredTrainingBean stBean = bean.getTrainings().get(0);
                        startStructedPlanPreview(controller, FeedManager.getInstance().getStFeed(stBean.getId()), stBean, payContext, requestCode);
                    } else {
                        ViewUtil.showNetworkError(controller.getContext(), bean);
                    }
                }
            });
        }
    }

    /**
     * Checks login here; the final overload checks it again before launching.
     */
    public final static void startStructedPlanPreview(ControllerHost controller, FeedBean feed, StructuredTrainingBean trainingBean) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        startStructedPlanPreview(controller, feed, trainingBean, null, null);
    }

    /**
     * Final preview launcher. The training goes under KEY_O, with the feed and pay context as JSON
     * alongside. KEY_I_MODE is added only for a non-null mode.
     */
    public final static void startStructedPlanPreview(ControllerHost controller, FeedBean feedBean, StructuredTrainingBean trainingBean, PayContext payContext, Integer mode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), StructedPreviewActivity.class);
        it.putExtra("KEY_O", JsonUtil.toJsonString(trainingBean));
        it.putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feedBean));
        it.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(payContext));
        if (mode != null) {
            it.putExtra("KEY_I_MODE", mode);
        }
        controller.startActivity(it);
    }

    public final static void startStructedSetting(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), StructedSettingActivity.class);
        controller.startActivity(it);
    }

    /**
     * The title, four display flags and the feed list as JSON configure a generic square list
     * screen.
     */
    public final static void startStructedSquareItems(ControllerHost controller, List<FeedBean> items, String title, boolean showUser, boolean showLabel, boolean showPlayCountLine1, boolean showPlayCountLine2) {
        Intent it = new Intent(controller.getContext(), SquareItemsActivity.class);
        it.putExtra("KEY_S_TITLE", title);
        it.putExtra("KEY_B_SHOW_USER", showUser);
        it.putExtra("KEY_B_SHOW_LABELS", showLabel);
        it.putExtra("KEY_B_SHOW_PLAYCOUNT_LINE1", showPlayCountLine1);
        it.putExtra("KEY_B_SHOW_PLAYCOUNT_LINE2", showPlayCountLine2);
        it.putExtra("KEY_LIST_ST_FEEDS", JsonUtil.toJsonString(items));
        controller.startActivity(it);
    }

    /**
     * The template ids go as a JSON array under KEY_LIST_HINT_IDS.
     */
    public final static void startSyllabusChoose(ControllerHost controller, List<Integer> templateIds) {
        Intent it = new Intent(controller.getContext(), SyllabusChooseActivity.class);
        it.putExtra("KEY_LIST_HINT_IDS", JsonUtil.toJsonString(templateIds));
        controller.startActivity(it);
    }

    /**
     * Gated. startTime is a long under KEY_L_START_TIME.
     */
    public final static void startSyllabusJoin(ControllerHost controller, int templateId, long startTime) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }

        Intent it = new Intent(controller.getContext(), SyllabusJoinActivity.class);
        it.putExtra("KEY_I_TEMPLATE_ID", templateId);
        it.putExtra("KEY_L_START_TIME", startTime);
        controller.startActivity(it);
    }

    /**
     * Gated start-time picker for a template before joining.
     */
    public final static void startSyllabusJoinSetStartTime(ControllerHost controller, int templateId) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }

        Intent it = new Intent(controller.getContext(), SyllabusStartTimeActivity.class);
        it.putExtra("KEY_I_TEMPLATE_ID", templateId);
        controller.startActivity(it);
    }

    /**
     * CLEAR_TOP pay screen for a syllabus template. requestCode 0 means a plain start with no
     * result; startVipPay follows the same rule.
     */
    public final static void startSyllabusPay(ControllerHost controller, StPurchaseResponseBean responseBean, int templateId, PayContext payContext, int requestCode) {
        Intent it = new Intent(controller.getContext(), SyllabusPayActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("KEY_I_TP_ID", templateId);
        it.putExtra("KEY_O_TP_PURCHASE_RESPONSEBEAN", JsonUtil.toJsonString(responseBean));
        it.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(payContext));
        if (0 != requestCode) {
            controller.startActivityForResult(it, requestCode);
        } else {
            controller.startActivity(it);
        }
    }

    /**
     * Equivalent to the two-argument overload with needRefresh true.
     */
    public final static void startSyllabusPlanDetail(ControllerHost controller) {
        startSyllabusPlanDetail(controller, true);
    }

    public final static void startSyllabusPlanDetail(ControllerHost controller, boolean needRefresh) {
        Intent it = new Intent(controller.getContext(), SyllabusDetailActivity.class);
        it.putExtra("KEY_B_NEED_REFRESH", needRefresh);
        controller.startActivity(it);
    }

    /**
     * Opens the current plan's detail when it uses the same template and is not blocked; the pay
     * context is not passed on in that case. Otherwise the template preview opens. Example:
     * current plan template 5, unblocked: template 5 gives the detail, template 6 gives the
     * preview.
     */
    public final static void startSyllabusPreview(ControllerHost controller, int templateId, PayContext payContext) {
        SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
        if (plan != null && plan.getTemplateId() == templateId && !plan.isBlocked()) {
            startSyllabusPlanDetail(controller);
        } else {
            Intent it = new Intent(controller.getContext(), SyllabusPreviewActivity.class);
            it.putExtra("KEY_I_TEMPLATE_ID", templateId);
            it.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(payContext));
            controller.startActivity(it);
        }
    }

    /**
     * Gated. The day keys come from ReportActivity's companion getters, so sender and receiver
     * share the same key names.
     */
    public final static void startSyllabusReport(ControllerHost controller, int startDay, int endDay) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        final Intent it = new Intent(controller.getContext(), ReportActivity.class);
        it.putExtra(ReportActivity.Companion.getKEY_I_START_DAY(), startDay);
        it.putExtra(ReportActivity.Companion.getKEY_I_END_DAY(), endDay);
        controller.startActivity(it);
    }

    /**
     * Opens the TV info screen with no extras.
     */
    public final static void startTVInfo(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), TVInfoActivity.class);
        controller.startActivity(it);
    }

    /**
     * The tag id goes under KEY_L_TAG_ID, and the launch uses a plain Context.
     */
    public static void startTagPartakeListActivity(Context context, long tagId) {
        Intent it = new Intent(context, FeedTagPartakeListActivity.class);
        it.putExtra("KEY_L_TAG_ID", tagId);
        context.startActivity(it);
    }

    /**
     * Selects the timer through TimerManager's shared current timer before opening
     * TimerEditActivity; no extra is passed.
     */
    public static void startTimerDetail(ControllerHost controller, TimerBean timerBean) {
        Intent intent = new Intent(controller.getActivity(), TimerEditActivity.class);
        TimerManager.getInstance().setCurrentTimer(timerBean);
        controller.startActivity(intent);
    }

    /**
     * The step is handed over through a static field on TimerEditStepActivity. A later call
     * overwrites it, so it must be set right before this launch.
     */
    public static void startTimerEditStep(ControllerHost controller, TimerStepBean timerStepBean) {
        TimerEditStepActivity.timerStep = timerStepBean;
        Intent intent = new Intent(controller.getActivity(), TimerEditStepActivity.class);
        controller.startActivity(intent);
    }

    /**
     * Same static-field handoff, through TimerEditTitleActivity.timer.
     */
    public static void startTimerEditTitle(Activity controller, TimerBean timerBean) {
        TimerEditTitleActivity.timer = timerBean;
        Intent intent = new Intent(controller, TimerEditTitleActivity.class);
        controller.startActivity(intent);
    }

    /**
     * Gated. The timer list gets no extras.
     */
    public static void startTimerList(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent intent = new Intent(controller.getContext(), TimerListActivity.class);
        controller.startActivity(intent);
    }

    /**
     * Gated. The timer to run is set in TimerManager before TimerRunActivity starts.
     */
    public static void startTimerRun(Activity controller, TimerBean timerBean) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(AppUtil.getIContext(controller), null);
            return;
        }
        Intent it = new Intent(controller, TimerRunActivity.class);
        TimerManager.getInstance().setCurrentTimer(timerBean);
        controller.startActivity(it);
    }

    /**
     * Gated topic comment editor. The topic supplies the group, topic and author ids, and the
     * comment supplies the reply target; either may be null. Unlike the feed and info editors, it
     * uses startActivity, not for-result.
     */
    public static void startTopicCommentEdit(ControllerHost controller, GroupTopicBean topicBean, GroupTopicCommentBean commentBean) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), CommentEditActivity.class);
        if (topicBean != null) {
            it.putExtra("KEY_L_GROUP_ID", topicBean.getGroupId());
            it.putExtra("KEY_L_TOPIC_ID", topicBean.getId());
            it.putExtra("KEY_L_AUTHOR_ID", topicBean.getUserId());
        }
        if (commentBean != null) {
            it.putExtra("KEY_L_TO_USER_ID", commentBean.getUserId());
            it.putExtra("KEY_L_TO_COMMENT_ID", commentBean.getId());
        }
        controller.startActivity(it);
        controller.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * resultItem must be non-null. fromId is stored even when null.
     */
    public static void startTopicDetail(ControllerHost controller, GroupTopicBean resultItem, Long fromId) {
        Intent intent = new Intent(controller.getContext(), TopicDetailActivity.class);
        intent.putExtra("KEY_L_GROUP_TOPIC_ID", resultItem.getId());
        intent.putExtra("KEY_L_GROUP_ID", resultItem.getGroupId());
        intent.putExtra("KEY_L_COMMENT_DEFAULT_FROM_ID", fromId);
        controller.startActivity(intent);
    }

    public static void startTopicHotComment(ControllerHost controller, long topicId) {
        Intent it = new Intent(controller.getContext(), HotCommentListActivity.class);
        it.putExtra("KEY_L_TOPIC_ID", topicId);
        controller.startActivity(it);
    }

    /**
     * Gated. "My topics" screen with no extras.
     */
    public static void startTopicMy(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent intent = new Intent(controller.getContext(), TopicMyActivity.class);
        controller.startActivity(intent);
    }

    /**
     * TopicMyPublishedActivity with KEY_B_IS_JOIN true lists topics the user took part in.
     * startTopicMyPublished passes false for the user's own topics.
     */
    public static void startTopicMyCommented(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent intent = new Intent(controller.getContext(), TopicMyPublishedActivity.class);
        intent.putExtra("KEY_B_IS_JOIN", true);
        controller.startActivity(intent);
    }

    public static void startTopicMyPublished(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent intent = new Intent(controller.getContext(), TopicMyPublishedActivity.class);
        intent.putExtra("KEY_B_IS_JOIN", false);
        controller.startActivity(intent);
    }

    /**
     * Opens the users who praised the given topic.
     */
    public static void startTopicPraiseUsers(ControllerHost controller, long topicId) {
        Intent it = new Intent(controller.getContext(), TopicPraiseUsersListActivity.class);
        it.putExtra("KEY_L_TOPIC_ID", topicId);
        controller.startActivity(it);
    }

    /**
     * Builds a type-1 TrainContext for a finished program day. The type numbers match those
     * startFeedDescNext switches on: 1 for programs, 2 for videos, 6 for structured trainings.
     * kcal and time come from the cached video and stay unset when it is not cached.
     */
    public static void startTrainFinish(ControllerHost host, final ProgramDailyBean programDailyBean, Integer planId, Integer planItemId) {
        TrainContext tc = new TrainContext();
        tc.setType(1);
        tc.setProgramId(programDailyBean.getProgramId());
        tc.setDailyId(programDailyBean.getId());
        tc.setVideoId(programDailyBean.getVideoId());
        tc.setPlanId(planId);
        tc.setPlanItemId(planItemId);

        VideoBean videoBean = VideoManager.getInstance().getCachedVideo(programDailyBean.getVideoId());
        if (videoBean != null) {
            tc.setKcal(videoBean.getKcal());
            tc.setTime(videoBean.getTime());
        }
        startTrainFinish(host, tc);
    }

    /**
     * Same as the overload above, plus the states hint stored as the context's uuid.
     */
    public static void startTrainFinish(ControllerHost host, final ProgramDailyBean programDailyBean, String statesHint, int currentVideoIndex, Integer planId, Integer planItemId) {
        TrainContext tc = new TrainContext();
        tc.setType(1);
        tc.setProgramId(programDailyBean.getProgramId());
        tc.setDailyId(programDailyBean.getId());
        tc.setVideoId(programDailyBean.getVideoId());
        tc.setPlanId(planId);
        tc.setPlanItemId(planItemId);
        tc.setUuid(statesHint);

        VideoBean videoBean = VideoManager.getInstance().getCachedVideo(programDailyBean.getVideoId());
        if (videoBean != null) {
            tc.setKcal(videoBean.getKcal());
            tc.setTime(videoBean.getTime());
        }
        startTrainFinish(host, tc);
    }

    /**
     * Type 2 for a single video. kcal and time are read from the bean itself, so videoBean must be
     * non-null.
     */
    public static void startTrainFinish(ControllerHost controller, VideoBean videoBean, String statesHint, int currentVideoIndex, Integer planId, Integer planItemId) {
        TrainContext tc = new TrainContext();
        tc.setType(2);
        tc.setVideoId(videoBean.getId());
        tc.setPlanId(planId);
        tc.setPlanItemId(planItemId);
        tc.setUuid(statesHint);
        tc.setKcal(videoBean.getKcal());
        tc.setTime(videoBean.getTime());
        startTrainFinish(controller, tc);
    }

    /**
     * Type 6 for a structured training. kcal and time come from the caller. The title serves as
     * both the structure name and the training volume, and the training type is a fixed string.
     */
    public static void startTrainFinish(ControllerHost controller, StructuredTrainingBean stBean, String statesHint, Long uthId, int kcal, int time, int currentVideoIndex, Integer planId, Integer planItemId) {
        TrainContext tc = new TrainContext();
        tc.setType(6);
        tc.setUthId(uthId);
        tc.setStId(stBean.getId());
        tc.setStructName(stBean.getTitle());
        tc.setKcal(kcal);
        tc.setTime(time);
        tc.setPlanId(planId);
        tc.setPlanItemId(planItemId);
        tc.setUuid(statesHint);
        tc.setTrainingType("训练");
        tc.setTrainingVolume(stBean.getTitle());

        // The square feed id is attached only when FeedManager has a feed for this training.
        FeedBean stFeed = FeedManager.getInstance().getStFeed(stBean.getId());
        if (stFeed != null) {
            tc.setStFeedId(stFeed.getId());
        }

        startTrainFinish(controller, tc);
    }

    /**
     * Final finish-screen launcher. The context goes as JSON under KEY_O_TRAIN_CONTEXT.
     */
    public static void startTrainFinish(ControllerHost controller, TrainContext trainContext) {
        Intent it = new Intent(controller.getContext(), TrainFinishActivity.class);
        it.putExtra("KEY_O_TRAIN_CONTEXT", JsonUtil.toJsonString(trainContext));
        controller.startActivity(it);
    }

    /**
     * Opens the training level screen with no extras.
     */
    public final static void startTrainLevel(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), TrainLevelActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated. The training rank screen gets no extras.
     */
    public final static void startTrainRank(ControllerHost controller) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), TrainRankActivity.class);
        controller.startActivity(it);
    }

    /**
     * Flow 2 of AccountSafeVerifyActivity. It is not gated, unlike startSetPassword.
     */
    public final static void startUnbindEmail(ControllerHost controller) {
        Intent intent = new Intent(controller.getContext(), AccountSafeVerifyActivity.class);
        intent.putExtra("KEY_I_FLOW", 2);
        controller.startActivity(intent);
    }

    /**
     * Flow 1 of AccountSafeVerifyActivity, also not gated.
     */
    public final static void startUnbindMobile(ControllerHost controller) {
        Intent intent = new Intent(controller.getContext(), AccountSafeVerifyActivity.class);
        intent.putExtra("KEY_I_FLOW", 1);
        controller.startActivity(intent);
    }

    /**
     * Opens the combined user and feed search with the fade-in.
     */
    public static void startUserAndFeedSearch(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), UserAndFeedSearchActivity.class);
        controller.startActivity(it);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * canPublish is stored as a boolean under KEY_L_SHOW_PUBLISH_INFO.
     */
    public static void startUserInfos(ControllerHost controller, long userIdCat, boolean canPublish) {
        Intent it = new Intent(controller.getContext(), UserInfosActivity.class);
        it.putExtra("KEY_L_USER_ID", userIdCat);
        it.putExtra("KEY_L_SHOW_PUBLISH_INFO", canPublish);
        controller.startActivity(it);
    }

    /**
     * The search results go as JSON together with the keyword that produced them.
     */
    public static void startUserList(ControllerHost controller, List<UserBean> users, String keyword) {
        Intent it = new Intent(controller.getContext(), UserSearchResultActivity.class);
        it.putExtra("KEY_O_USER_LIST", JsonUtil.toJsonString(users));
        it.putExtra("KEY_S_KEYWORD", keyword);
        controller.startActivity(it);
    }

    public static void startUserPraiseTopics(ControllerHost controller, long userId) {
        Intent it = new Intent(controller.getContext(), UserPraiseTopicsActivity.class);
        it.putExtra("KEY_L_USER_ID", userId);
        controller.startActivity(it);
    }

    /**
     * Gated. Opening your own id returns without navigating. Example: current user 42 and
     * userIdCat 42 give nothing; 43 opens ProfileOtherActivity.
     */
    public static void startUserProfile(ControllerHost controller, long userIdCat) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        if (userIdCat == ContextManager.getInstance().getCurrentUser().getId()) {
            return;
        }
        Intent it = new Intent(controller.getContext(), ProfileOtherActivity.class);
        it.putExtra("KEY_L_USER_ID", userIdCat);
        controller.startActivity(it);
    }

    /**
     * Plain user search with the fade-in; the overload below is for-result.
     */
    public static void startUserSearch(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), UserSearchActivity.class);
        controller.startActivity(it);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    public static void startUserSearch(ControllerHost controller, int requestCode) {
        Intent it = new Intent(controller.getContext(), UserSearchActivity.class);
        controller.startActivityForResult(it, requestCode);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * Opens the structured trainings of the given user.
     */
    public final static void startUserStructedTrainings(ControllerHost controller, long userId) {
        Intent it = new Intent(controller.getContext(), StructedUsersStActivity.class);
        it.putExtra("KEY_L_USER_ID", userId);
        controller.startActivity(it);
    }

    public static void startUserTopics(ControllerHost controller, long userId) {
        Intent intent = new Intent(controller.getContext(), UserTopicsActivity.class);
        intent.putExtra("KEY_L_USER_ID", userId);
        controller.startActivity(intent);
    }

    /**
     * Program ids and structured-training ids go as two JSON lists, with the fade-in.
     */
    public static final void startUserTrainLabelRecommendActivity(ControllerHost controller, List<Integer> hintPids, List<Long> hintStIds) {
        Intent it = new Intent(controller.getContext(), UserTrainLabelRecommendActivity.class);
        it.putExtra("KEY_LIST_PROGRAM_IDS", JsonUtil.toJsonString(hintPids));
        it.putExtra("KEY_LIST_ST_IDS", JsonUtil.toJsonString(hintStIds));
        controller.startActivity(it);
        AppHelper.setNextActivityAnimationFadeIn(controller.getActivity());
    }

    /**
     * The remaining invite count, invite URL and training name go as extras.
     */
    public final static void startVipInvite(ControllerHost controller, int leftCount, String inviteUrl, String trainName) {
        Intent it = new Intent(controller.getContext(), VipInviteActivity.class);
        it.putExtra("KEY_I_LEFT_COUNT", leftCount);
        it.putExtra("KEY_S_URL", inviteUrl);
        it.putExtra("KEY_S_TRAIN_NAME", trainName);
        controller.startActivity(it);
    }

    public static void startVipPrivilege(ControllerHost controller) {
        controller.startActivity(new Intent(controller.getContext(), VipPrivilegeActivity.class));
    }

    /**
     * CLEAR_TOP VIP pay screen. A non-zero requestCode starts it for a result, and 0 starts it
     * plainly.
     */
    public final static void startVipPay(ControllerHost controller, PayContext payContext, int requestCode) {
        Intent it = new Intent(controller.getContext(), VipPayActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(payContext));
        if (0 != requestCode) {
            controller.startActivityForResult(it, requestCode);
        } else {
            controller.startActivity(it);
        }
    }

    /**
     * Defaults: no title, no back control, no refresh and no share object.
     */
    public static void startWebView(Context context, String url) {
        startWebView(context, url, null, false, false, null);
    }

    /**
     * Same defaults, with a share object.
     */
    public static void startWebView(Context context, String url, ShareObjectBean shareObjectBean) {
        startWebView(context, url, null, false, false, shareObjectBean);
    }

    /**
     * All web views open through this method. context should be an Activity, since the Intent has
     * no NEW_TASK flag.
     */
    public static void startWebView(Context context, String url, String title, boolean canBack, boolean needRefresh, ShareObjectBean shareObjectBean) {
        Intent it = new Intent(context, WebViewActivity.class);
        it.putExtra("KEY_S_URL", url);
        it.putExtra("KEY_O_SHARE_OBJECT", JsonUtil.toJsonString(shareObjectBean));
        it.putExtra("KEY_S_TITLE", title);
        it.putExtra("KEY_ALLOW_BACK", canBack);
        it.putExtra("KEY_B_SHOW_REFRESH", needRefresh);
        context.startActivity(it);
    }

    /**
     * Opens the weight-scale binding screen.
     */
    public final static void startWeightScaleBind(ControllerHost controller) {
        Intent it = new Intent(controller.getContext(), WeightScaleActivity.class);
        controller.startActivity(it);
    }

    /**
     * Gated for-result counterpart of the one-argument startBindMobileForThirdLogin.
     */
    public final static void startBindMobileForThirdLogin(ControllerHost controller, int requestCode) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), BindMobileForThirdLoginActivity.class);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Same cache-or-fetch flow as startDaliyTrainingSquareFeedDetail. Type 7 goes to the
     * structured preview without the daily flag, and photoHint reaches only the FeedDetailActivity
     * path.
     */
    public static void startFeedDetail(final Context context, final long feedId, final String photoHint) {
        Runnable visitFeedDetail = new Runnable() {
            @Override
            public void run() {
                FeedBean feedBean = FeedManager.getInstance().getCachedFeed(feedId);
                if (feedBean != null && feedBean.getType() == 7) {
                    startStructedPlanPreview(AppUtil.getIContext(context), feedBean, null, null, null);
                } else {
                    Intent intent = new Intent(context, FeedDetailActivity.class);
                    intent.putExtra("KEY_L_FEED_ID", feedId);
                    intent.putExtra("KEY_S_PHOTO_HINT", photoHint);
                    context.startActivity(intent);
                }
            }
        };

        // A cached feed skips the network. A failed fetch shows an error and does not open
        // anything.
        final FeedBean feedBean = FeedManager.getInstance().getCachedFeed(feedId);
        if (feedBean == null) {
            FeedManager.getInstance().queryFeedById(context, feedId, new ActionTask.ResultCallback<FeedResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        visitFeedDetail.run();
                    } else {
                        ViewUtil.showNetworkError(context, bean);
                    }
                }
            });
        } else {
            visitFeedDetail.run();
        }
    }

    public static final void startShareFlow(final ControllerHost controller, final Intent data, final int requestCode, final String filePath, final String filePathName, final int width, final int height) {
    }

    /**
     * Like the one-argument startHome, but selects a tab through KEY_I_TAB_INDEX, uses
     * splash_finish as the exit animation and passes HomeActivity2.class twice to
     * finishActivities.
     */
    public static void startHome(final Activity controller, final int tabIndex) {
        Intent it = new Intent(controller, HomeActivity2.class);
        it.putExtra("KEY_I_TAB_INDEX", tabIndex);
        controller.startActivity(it);
        try {
            controller.overridePendingTransition(android.R.anim.fade_in, R.anim.splash_finish);
        } catch (Exception e) {
        }
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().finishActivities(HomeActivity2.class, HomeActivity2.class);
            }
        });
        // 首屏渲染后，执行一次查询操作，尽早
        if ((controller instanceof SplashActivity) || (controller instanceof FirstLoginActivity)) {
            // initAfterHome runs two seconds later, only when an activity is still on top.
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (AppManager.getInstance().getTopActivity() != null) {
                        FlowUtil.initAfterHome(AppManager.getInstance().getAppContext());
                    }
                }
            }, 2000);
        }
    }

    /**
     * The image ids go as a JSON list with the starting index. The feed id is added only when
     * non-null, and platform fades are applied.
     */
    public static void startImagePreview(final ControllerHost controller, List<String> ids, int selectIndex, Long feedId) {
        Intent it = new Intent(controller.getContext(), PhotosActivity.class);
        it.putExtra("KEY_LIST_IMAGE_IDS", JsonUtil.toJsonString(ids));
        it.putExtra("KEY_I_SELECT_INDEX", selectIndex);
        if (feedId != null) {
            it.putExtra("KEY_L_FEED_ID", feedId);
        }
        controller.startActivity(it);
        controller.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Gated square comment editor that also carries the training results: uuid, kcal, time, and
     * history and plan ids. The history and plan ids are added only when non-null.
     */
    public static final void startSquareCommentEdit(ControllerHost controller, FeedBean feedBean, String labels, String uuid, Long uthId, int kcal, int time, Integer planId, Integer planItemId) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            startLogin(controller, null);
            return;
        }
        Intent it = new Intent(controller.getContext(), SquareCommentEditActivity.class);
        it.putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feedBean));
        it.putExtra("KEY_S_LABELS", labels);
        it.putExtra("KEY_S_UUID", uuid);
        it.putExtra("KEY_I_KCAL", kcal);
        it.putExtra("KEY_I_TIME", time);

        // The boxed id is unwrapped with longValue(), so it is stored as a long extra, not as a
        // Serializable.
        if (uthId != null) {
            it.putExtra("KEY_L_UTHID", uthId.longValue());
        }

        if (planId != null) {
            it.putExtra("KEY_I_PLAN_ID", planId);
        }
        if (planItemId != null) {
            it.putExtra("KEY_I_PLAN_ITEM_ID", planItemId);
        }
        controller.startActivity(it);
    }

    /**
     * For-result variant of startLogin with the same flags and extras.
     */
    public static void startLogin(ControllerHost controller, String mobile, int requestCode) {
        Intent it = new Intent(controller.getContext(), SplashActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra(RegistActivity.MOBILE_KEY, mobile);
        it.putExtra(SplashActivity.SKIP_ANIMATION_KEY, true);
        controller.startActivityForResult(it, requestCode);
    }

    /**
     * Defaults showMenu to true.
     */
    public static void startImagePreview(Activity controller, String imageId) {
        startImagePreview(controller, imageId, true);
    }
}
