/*
 * Holds the app-wide session as a singleton: the signed-in user and token, user config, VIP
 * membership, stats, points, medals, the startup answer and the body-measurement cache. initImpl
 * fills these from saved files and SimpleCache. Each query or request method sends an action
 * through ActionTask, copies a successful answer into the fields, saves some of them and posts
 * NotificationCenter events, then passes the answer unchanged to the caller's callback. Uploads
 * that need several steps run as task objects on background queues, and those tasks write back
 * into this manager. release clears the session, and checkState runs init before state is read.
 */
package com.talrizo.core.business.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talrizo.core.api.PlainAction;
import com.talrizo.core.api.commerce.purchase.PayMemberQuery;
import com.talrizo.core.action.social.UserStatsByIds;
import com.talrizo.core.api.billboard.ClickBillboardRequest;
import com.talrizo.core.api.billboard.ShowBillboardRequest;
import com.talrizo.core.api.bodymeasurement.GetBodyMeasurementsRequest;
import com.talrizo.core.h.j.device.UpdateDeviceTokenAction;
import com.talrizo.core.api.feedback.FeedbackRequest;
import com.talrizo.core.request.invite.GetUserInvitingInfo;
import com.talrizo.core.request.invite.QueryWechatInvites;
import com.talrizo.core.profile.LoadMyProfileAction;
import com.talrizo.core.h.j.startup.StartupAction;
import com.talrizo.core.api.userconfig.QueryUserConfigRequest;
import com.talrizo.core.api.general.userconfig.UpdateUserConfigRequest;
import com.talrizo.core.api.user.medal.MedalAll;
import com.talrizo.core.api.user.medal.MedalShow;
import com.talrizo.core.api.user.points.TotalPoints;
import com.talrizo.core.api.CachedAction;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.InvitingLogBean;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.PayMemberBean;
import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserConfigBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.UserTrainingStatResponseBean;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.body.response.BodyMeasurementsResponseBean;
import com.talrizo.core.bean.response.GetInvitingLogResponse;
import com.talrizo.core.bean.response.MedalsResponseBean;
import com.talrizo.core.bean.response.PayMemberResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StartUpResponseBean;
import com.talrizo.core.bean.response.UserConfigResponseBean;
import com.talrizo.core.bean.response.UserProfileResponseBean;
import com.talrizo.core.profile.LoadUserProfileAction;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UserTotalPointsResponseBean;
import com.talrizo.core.business.BiCallback;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.HttpUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * isInitialized reads the flag that initImpl sets and release clears.
 */
public class ContextManager extends InitOnceBusiness {

    /**
     * Set by checkVip; at startup it is loaded from its file only while its failure time is still
     * in the future.
     */
    private PayMemberBean payMember;
    private boolean vipExpireBadgeShown = false;
    /**
     * Starts true and turns false whenever a checkVip request fails; isVipValid combines it with
     * isVip.
     */
    private boolean vipValid = true;

    private StartUpResponseBean startUpResponse;

    private List<MedalBean> allMedals = new ArrayList<MedalBean>();
    private List<MedalBean> myMedals = new ArrayList<MedalBean>();

    /**
     * Ids of medals gained since the previous MedalShow answer that the user has not opened yet.
     * The set is saved to a file, grown by queryMedalsShow and shrunk one id at a time by
     * setMedalRead.
     */
    private Set<Integer> unreadMedalIds = new HashSet<Integer>();

    private static final ContextManager sInstance = new ContextManager();

    private UserStatBean userStat;
    private UserTrainingStatBean userTrainingStat;
    private long totalPoints;

    private UserBean currentUser;
    private UserConfigBean userConfig;
    private String token;
    private String pushClientId;

    /**
     * Package-private so BodyMeasurementsUploadTask can add uploaded records to it directly.
     */
    BodyMeasurementsCache bodyMeasurementsCache = new BodyMeasurementsCache();

    private boolean showSplashTerms = true;

    /**
     * Null until the first successful queryInvitedUser; after that it is served without a request
     * unless the call is forced.
     */
    private ArrayList<InvitingLogBean> invitingLogs = null;

    public static ContextManager getInstance() {
        return sInstance;
    }

    private boolean initialized = false;

    /**
     * The fake user has id Long.MAX_VALUE and its fake flag set, so isLoggedIn is false for it.
     * getCurrentUser builds a new one on each call while no user is stored.
     */
    private UserBean createFakeUser() {
        UserBean fakeUser = new UserBean();
        fakeUser.setId(Long.MAX_VALUE);
        fakeUser.setFake(true);
        return fakeUser;
    }

    /**
     * Counts only medals that are got and have a non-empty reward URL, and returns the ids present
     * in the new list but not the old. For example, old got ids {1, 2} and new got ids {1, 2, 5}
     * give {5}. With no old data (null, empty, or a first medal with id 0) the result is empty, so
     * a first load does not mark every medal as new.
     */
    private Set<Integer> calculateNewMedals(List<MedalBean> oldMedals, List<MedalBean> newMedals) {
        if (oldMedals == null || oldMedals.size() == 0 || oldMedals.get(0).getId() == 0) return new HashSet<Integer>();//没有旧数据,返回空
        if (newMedals == null || newMedals.size() == 0) return new HashSet<Integer>();
        Set<Integer> oldIds = new HashSet<Integer>();
        for (MedalBean m : oldMedals) {
            if (MedalBean.isGot(m)) {
                if (m.getRewardUrl() == null || m.getRewardUrl().length() <= 0) continue;
                oldIds.add(m.getId());
            }
        }
        Set<Integer> newIds = new HashSet<Integer>();
        for (MedalBean m : newMedals) {
            if (MedalBean.isGot(m)) {
                if (m.getRewardUrl() == null || m.getRewardUrl().length() <= 0) continue;
                newIds.add(m.getId());
            }
        }

        newIds.removeAll(oldIds);
        return newIds;
    }

    @Override
    protected boolean isInitialized() {
        return initialized;
    }


    private void saveNewMedalIds(Context context) {
        FileUtil.save(context, "KEY_FILE_MEDAL_UNREAD_IDS", unreadMedalIds);
    }

    private void storeMedals(Context context) {
        FileUtil.save(context, "KEY_FILE_ALL_MEDAlS", allMedals);
        FileUtil.save(context, "KEY_FILE_MY_MEDAlS", myMedals);
    }

    private void storeUserConfig(Context context) {
        FileUtil.save(context, "KEY_FILE_USER_CONFIG", userConfig);
    }

    private void storeUserPayMember(Context context) {
        FileUtil.save(context, "KEY_FILE_CURRENT_USER_PAY_MEMBER", payMember);
    }

    /**
     * Replaces the avatar's derived copies under the current avatar's keys: a blurred copy (radius
     * 20, saturation 0.2) and a rounded copy. Each copy has its own try, so a failure making the
     * blurred copy does not stop the rounded one; failures are dropped silently.
     */
    private void updateAvatarExtra(Context context, Bitmap bmap) {
        try {
            MediaFileUtil.deleteMediaFile(context, getAvatarBlurFileKey());
            Bitmap scaledBmap = BitmapUtils.getSaturationScaleBitmap(BitmapUtils.blur(bmap, 20), 0.2f);
            if (scaledBmap != null)
                MediaFileUtil.store(context, getAvatarBlurFileKey(), scaledBmap);
        } catch (Exception e) {
        }
        try {
            Bitmap roundBmap = BitmapUtils.getRoundedCornerBitmap(bmap, bmap.getWidth(), bmap.getHeight(), true);
            if (roundBmap != null)
                MediaFileUtil.store(context, getAvatarSmallRoundFileKey(), roundBmap);
        } catch (Exception e) {
        }
    }

    public StartUpResponseBean getStartUpResponse() {
        return startUpResponse;
    }

    public UserStatBean getUserStat() {
        return userStat;
    }

    public UserTrainingStatBean getUserTrainingStat() {
        return userTrainingStat;
    }

    /**
     * Reads the saved union id, where -1 means none was chosen. With no choice the first union in
     * the startup answer is returned. A chosen id that is not in the list gives null. There is
     * also no result before a startup answer with unions has arrived.
     */
    public UnionBean getDefaultUnion() {
        StartUpResponseBean startUpResponseBean = startUpResponse;
        int defaultUnionId = SimpleCache.getInstance().getInt("KEYSC_I_DEFAULT_UNION_ID", -1);
        if (startUpResponseBean == null || startUpResponseBean.getUnions() == null || startUpResponseBean.getUnions().size() <= 0)
            return null;

        UnionBean union = null;
        if (defaultUnionId >= 0) {
            for (UnionBean b : startUpResponseBean.getUnions()) {
                if (b != null && b.getId() == defaultUnionId) {
                    union = b;
                    break;
                }
            }

        } else {
            union = startUpResponseBean.getUnions().get(0);
        }

        return union;

    }

    /**
     * The key ends with the current avatar name, so a new avatar gets new files; with no stored
     * user the suffix is the fixed text "error".
     */
    public String getAvatarBlurFileKey() {
        return "KEYLM_FILE_AVATAR_BLUE_" + (currentUser != null ? currentUser.getAvatar() : "error");
    }

    public String getAvatarSmallRoundFileKey() {
        return "KEYLM_FILE_AVATAR_SMALL_ROUND_PRIFIX" + (currentUser != null ? currentUser.getAvatar() : "error");
    }

    public PayMemberBean getPayMember() {
        return payMember;
    }

    public String getToken() {
        return token;
    }

    public UserBean getCurrentUser() {
        // Never returns null: callers that need a user id still get the fake user's id when nobody
        // is stored.
        return currentUser == null ? createFakeUser() : currentUser;
    }

    /**
     * The stored user as it is: null when none has been set (the older screens' check).
     */
    public UserBean getUser() {
        return currentUser;
    }

    public UserConfigBean getUserConfig() {
        return userConfig;
    }

    public long getUid() {
        // With no stored user this encodes the fake id Long.MAX_VALUE.
        return AppUtil.encodeUid(getCurrentUser().getId());
    }

    public boolean isLoggedIn() {
		// Logged in means a stored user that is not fake and has a nonzero id.
		if(currentUser == null) return false;
		if(currentUser.isFake()) return false;
        return currentUser.getId() != 0;
    }

    public Boolean isMedalNew(MedalBean medalBean) {
        if (unreadMedalIds.contains(medalBean.getId())) return true;
        return false;
    }

    public Boolean hasNewMedals() {
        if (unreadMedalIds.size() > 0) return true;
        return false;
    }

    public boolean hasPlans() {
        // True only when the startup answer lists at least one plan id; false before any startup
        // answer.
        StartUpResponseBean suRespBean = startUpResponse;
        if (suRespBean == null || suRespBean.getPlanIds() == null || suRespBean.getPlanIds().size() <= 0)
            return false;

        return true;
    }

    /**
     * Programs before their release (pre-online) are shown to admin users only.
     */
    public boolean isPreOnlineVisible() {
        return UserBean.isAdmin(getCurrentUser());
    }

    /**
     * The program search filter: on when pre-online programs must be left out for this user.
     */
    public boolean getProgramFilter() {
        return !isPreOnlineVisible();
    }

    /**
     * Makes sure the stored session (user, token, membership) is loaded before it is read.
     */
    public void checkState() {
        init(AppManager.getInstance().getAppContext());
    }

    /**
     * Remakes the avatar's local blurred and rounded copies from the image stored under the media
     * name uri; a null uri only drops them, so they are made again from the new user's avatar.
     * notify sends NOTIFICATION_USER_UPDATE.
     */
    public void resetUriAs(Context context, String uri, boolean notify) {
        // The file names come from the current user's avatar at call time, so this drops the
        // copies of whichever avatar the user holds now.
        MediaFileUtil.deleteMediaFiles(context, getKeptLocalMediaList());
        if (uri != null) {
            updateAvatarExtra(context, MediaFileUtil.loadBitmap(context, uri));
        }
        if (notify) {
            NotificationCenter.getInstance().notify("NOTIFICATION_USER_UPDATE", null);
        }
    }

    /**
     * After a third-party login: when the user's avatar is not on our image server, the picture at
     * tempCoverUrl (the third party's avatar) is downloaded, kept locally and sent as the user's
     * avatar. The callback always gets the current user as a success, so a failed avatar step does
     * not fail the login.
     */
    public void uploadTempCoverAsMine(final Context context, String tempCoverUrl, final ResultCallback<UserResponseBean> callback) {
        // Skips the avatar step when the URL is blank or the current avatar is already one of our
        // server images, and answers with the current user at once.
        if (tempCoverUrl == null || tempCoverUrl.trim().length() == 0 || PhotoUtil.isFtImage(getCurrentUser().getAvatar())) {
            answerCurrentUser(null, new CachedAction(), callback);
            return;
        }
        PhotoUtil.downloadPhoto(context, tempCoverUrl, new Callback2<Bitmap>() {
            @Override
            public void callback(Bitmap bitmap) {
                if (bitmap == null) {
                    answerCurrentUser(null, new CachedAction(), callback);
                    return;
                }
                // The downloaded picture is stored under a new local name, and
                // requestModifyUserPhotoAsync then uploads it through UserInfoUpdateTask and makes
                // the local copies.
                String imageName = PhotoUtil.generateImageName();
                MediaFileUtil.store(context, imageName, bitmap);
                requestModifyUserPhotoAsync(context, imageName, new ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                        answerCurrentUser(request, response, callback);
                    }
                });
            }
        });
    }

    /**
     * Builds a local success answer (status "1") carrying getCurrentUser, so callers read the user
     * the same way as from a server answer; with a null callback nothing happens.
     */
    private void answerCurrentUser(ActionRequest request, ActionResponse response, ResultCallback<UserResponseBean> callback) {
        if (callback != null) {
            UserResponseBean bean = new UserResponseBean();
            bean.setStatus("1");
            bean.setUser(getCurrentUser());
            callback.actionFinished(request, response, bean);
        }
    }

    public boolean isShowSplashTerms() {
        return showSplashTerms;
    }

    public boolean isVip() {
        // VIP means a loaded membership whose vip field equals 1.
        return payMember != null && payMember.vip == 1;
    }

    /**
     * A VIP whose last checkVip did not fail. release() does not reset the check.
     */
    public boolean isVipValid() {
        return vipValid && isVip();
    }

    public void hideSplashTerms() {
        showSplashTerms = false;
    }

    public synchronized void resetToFakeUser() {
        currentUser = createFakeUser();
    }

    public boolean isUseHdVideo() {
        return SimpleCache.getInstance().getBoolean("KEYSC_B_USE_HD_VIDEO", false);
    }

    @Override
    public void release() {
        // A new set is assigned, so a set obtained before logout keeps its old ids.
        unreadMedalIds = new HashSet<Integer>();
        myMedals.clear();
        allMedals.clear();

        initialized = false;

        userStat = null;
        userTrainingStat = null;
        userConfig = null;
        payMember = null;
        startUpResponse = null;

        bodyMeasurementsCache.clear();
		
        // setUser(null) also posts NOTIFICATION_USER_UPDATE, so listeners see the logout. The push
        // client id and the splash-terms flag are not cleared here and outlive the session.
        setUser(null);
        setToken(null);
        // Cleared so the next logged-in session sends the push id again in uploadDeviceToken.
        uploadedDeviceToken = null;
    }


    /**
     * On success the membership is replaced, marked valid, saved, and two notifications are
     * posted. On failure only vipValid turns false and the previous membership stays in memory.
     * The callback gets the answer either way.
     */
    public void checkVip(final Context context, final ResultCallback<ResponseBean> callback) {
        PayMemberQuery request = new PayMemberQuery(context, getCurrentUser().getId());
        ActionTask.execute(request, PayMemberResponseBean.class, new ResultCallback<PayMemberResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PayMemberResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    payMember = responseBean.getPayMember();
                    vipValid = true;
                    storeUserPayMember(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_USER_STATE_UPDATE", null);
                    NotificationCenter.getInstance().notify("NOTIFICATION_USER_VIP_UPDATE", null);
                } else {
                    vipValid = false;
                }
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public List<MedalBean> getAllMedals() {
        return allMedals;
    }

    public Bitmap getAvatarBlurBitmap(Context context) {
        return MediaFileUtil.loadBitmap(context, getAvatarBlurFileKey());
    }

    public Bitmap getAvatarSmallRoundBitmap(Context context) {
        return MediaFileUtil.loadBitmap(context, getAvatarSmallRoundFileKey());

    }

    public List<String> getKeptLocalMediaList() {
        return Arrays.asList(getAvatarBlurFileKey(), getAvatarSmallRoundFileKey());
    }

    public List<MedalBean> getMyMedals() {
        return myMedals;
    }

    @Override
    protected void initImpl(final Context context) {
        // Marked first so a second init call does not load again while this one is still running.
        initialized = true;

        currentUser = FileUtil.loadObject(context, "KEY_FILE_CURRENT_USER", UserBean.class);

        token = FileUtil.loadString(context, "KEY_FILE_TOKEN");

        pushClientId = SimpleCache.getInstance().getString("KEYSC_S_PUSH_CLIENT_ID");
        showSplashTerms = SimpleCache.getInstance().getBoolean("KEYSC_B_SHOW_SPLASH_TERMS", true);


        // The stats fields are overwritten only when a saved file exists, so a missing file keeps
        // the values already in memory.
        UserStatBean userStat = FileUtil.loadObject(context, "KEY_FILE_USER_STATE", UserStatBean.class);
        if (userStat != null) this.userStat = userStat;

        UserTrainingStatBean userTrainingStat = FileUtil.loadObject(context, "KEY_FILE_USER_TRAIN_STATE", UserTrainingStatBean.class);
        if (userTrainingStat != null) this.userTrainingStat = userTrainingStat;

        userConfig = FileUtil.loadObject(context, "KEY_FILE_USER_CONFIG", UserConfigBean.class);

        PayMemberBean payMember = FileUtil.loadObject(context, "KEY_FILE_CURRENT_USER_PAY_MEMBER", PayMemberBean.class);
        // A membership with no failure time, or one already past, is not kept and its file is
        // deleted; payMember then stays at its earlier value, which is null after release.
        if (payMember != null && payMember.getFailureTime() != null && payMember.getFailureTime().getTime() > System.currentTimeMillis()) {
            this.payMember = payMember;
        } else {
            FileUtil.deleteFile(context, "KEY_FILE_CURRENT_USER_PAY_MEMBER");
        }


        // The medal lists load on the default background queue, only when none are in memory. The
        // loaded lists replace the list objects rather than filling them, so getAllMedals and
        // getMyMedals may return the old empty lists until the load finishes.
        if (allMedals.size() == 0) {
            BackgroundExecutor.runOnDefaultQueue(new Runnable() {
                @Override
                public void run() {
                    List<MedalBean> allMedals = FileUtil.loadList(context, "KEY_FILE_ALL_MEDAlS", MedalBean.class);
                    List<MedalBean> myMedals = FileUtil.loadList(context, "KEY_FILE_MY_MEDAlS", MedalBean.class);
                    if (allMedals != null) ContextManager.this.allMedals = allMedals;
                    if (myMedals != null) ContextManager.this.myMedals = myMedals;
                }
            });
        }

        // Unread ids are loaded on the calling thread, so hasNewMedals is correct as soon as init
        // returns.
        Set<Integer> unreadMedalIds = FileUtil.loadSet(context, "KEY_FILE_MEDAL_UNREAD_IDS", Integer.class);
        if (unreadMedalIds != null) this.unreadMedalIds = unreadMedalIds;
    }

    public boolean isHealthyDataPerfect(UserBean user) {
        // Complete means height, weight and training goal are all non-empty and gender is 1 or 2.
        if (TextUtils.isEmpty(user.getHeight()) || TextUtils.isEmpty(user.getWeight())
                || TextUtils.isEmpty(user.getTrainGoal()) || (user.getGender() != 2 && user.getGender() != 1))
            return false;
        return true;
    }

    public void queryAllPoints(Context context, final ResultCallback<UserTotalPointsResponseBean> callback) {
        TotalPoints request = new TotalPoints(context);
        ActionTask.execute(request, UserTotalPointsResponseBean.class, new ResultCallback<UserTotalPointsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserTotalPointsResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    // Only a successful answer changes totalPoints; a failure keeps the last
                    // value.
                    totalPoints = responseBean.getTotalPoints();
                }
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void queryBodyMeasurements(Context context, final ResultCallback<BodyMeasurementsResponseBean> callback) {
        GetBodyMeasurementsRequest request = new GetBodyMeasurementsRequest(context);
        ActionTask.execute(request, BodyMeasurementsResponseBean.class, new ResultCallback<BodyMeasurementsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final BodyMeasurementsResponseBean responseBean) {
                // Handling moves to the default background queue. On success the cache is replaced
                // by the server's list and NOTIFICATION_BODY_MEASURES_UPDATE is posted before the
                // callback runs there.
                BackgroundExecutor.runOnDefaultQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (ResponseBean.isSuccess(responseBean)) {
                            List<BodyMeasurements> bodyMeasures = responseBean.getMeasurements();
                            BodyMeasurementsCache.setBms(bodyMeasurementsCache, bodyMeasures);
                            NotificationCenter.getInstance().notify("NOTIFICATION_BODY_MEASURES_UPDATE", null);
                        }
                        if (callback != null) callback.actionFinished(request, response, responseBean);
                    }
                });
            }
        });
    }

    public void queryInvitedUser(Boolean isForce, Context context, final ResultCallback<GetInvitingLogResponse> callback) {
        // isForce is unboxed here, so it must not be null. A cached answer is delivered with null
        // request and response and status "1".
        if (!isForce && invitingLogs != null) {
            GetInvitingLogResponse responseBean = new GetInvitingLogResponse();
            responseBean.setStatus("1");
            responseBean.setLogs(invitingLogs);
            if (callback != null) callback.actionFinished(null, null, responseBean);
            return;
        }
        QueryWechatInvites request = new QueryWechatInvites(context);
        ActionTask.execute(request, GetInvitingLogResponse.class, new ResultCallback<GetInvitingLogResponse>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GetInvitingLogResponse responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    invitingLogs = responseBean.getLogs();
                }
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void queryMedals(final Context context, final ResultCallback<MedalsResponseBean> callback) {
        MedalAll request = new MedalAll(context, getCurrentUser().getId());
        ActionTask.execute(request, MedalsResponseBean.class, new ResultCallback<MedalsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, MedalsResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    // allMedals is cleared and refilled in place, so lists already handed out by
                    // getAllMedals see the new content; both lists are then saved.
                    ContextManager.this.allMedals.clear();
                    if (responseBean.getMedalList() != null) {
                        ContextManager.this.allMedals.addAll(responseBean.getMedalList());
                    }
                    storeMedals(context);
                }
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void queryMedalsShow(final Context context, final ResultCallback<MedalsResponseBean> callback) {
        MedalShow request = new MedalShow(context, getCurrentUser().getId());
        ActionTask.execute(request, MedalsResponseBean.class, new ResultCallback<MedalsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, MedalsResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    // The new ids must be computed against myMedals before it is replaced below,
                    // otherwise no medal would ever count as new.
                    Set<Integer> newMedalIds = calculateNewMedals(myMedals, responseBean.getMedalList());
                    unreadMedalIds.addAll(newMedalIds);

                    saveNewMedalIds(context);

                    ContextManager.this.myMedals.clear();
                    if (responseBean.getMedalList() != null) {
                        ContextManager.this.myMedals.addAll(responseBean.getMedalList());
                    }
                    storeMedals(context);

                    // notify my medal new
                    NotificationCenter.getInstance().notify("NOTIFICATION_MEDAL_NEW", null);
                }
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void queryMyProfile(final Context context, final ResultCallback<UserProfileResponseBean> callback) {
        // The previous firstTimeLogin is captured before the request. When it was positive it is
        // written into the server's user, so that local value survives the profile reload.
        final Integer firstTimeLogin = currentUser != null ? currentUser.getFirstTimeLogin() : null;

        LoadMyProfileAction request = new LoadMyProfileAction(context);
        ActionTask.execute(request, UserProfileResponseBean.class, new ResultCallback<UserProfileResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserProfileResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    if (responseBean.getUser() != null) {
                        if (firstTimeLogin != null && firstTimeLogin > 0)
                            responseBean.getUser().setFirstTimeLogin(firstTimeLogin);
                        setUser(responseBean.getUser());
                        // store saves the user and the token together.
                        store(context);
                    }
                    if (responseBean.getStat() != null) {
                        ContextManager.this.userTrainingStat = responseBean.getStat();
                        storeUserTrainState(context);

                        NotificationCenter.getInstance().notify("NOTIFICATION_USER_STATE_UPDATE", null);
                    }
                }
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void queryUserConfig(final Context context, final ResultCallback<UserConfigResponseBean> callback) {
        QueryUserConfigRequest request = new QueryUserConfigRequest(context);
        ActionTask.execute(request, UserConfigResponseBean.class, new ResultCallback<UserConfigResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserConfigResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    userConfig = responseBean.getUserConfig();
                    storeUserConfig(context);
                }
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void queryUserInvitingInfo(Context context, final ResultCallback<UserResponseBean> callback) {
        GetUserInvitingInfo request = new GetUserInvitingInfo(context);
        ActionTask.execute(request, UserResponseBean.class, new ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean responseBean) {
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void requestClickBillboard(Context context, int billboardId, final ResultCallback<ResponseBean> callback) {
        ClickBillboardRequest request = new ClickBillboardRequest(context, billboardId);
        ActionTask.execute(request, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                if (callback != null)
                    callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void requestFeedback(Context context, String content, Long topicId, Long feedId, Integer type, String imagePath, List<String> badUrls, ResultCallback<ResponseBean> callback) {
        AsyncTask.execute(new FeedbackUploadTask(this, imagePath, context, callback, badUrls, content, topicId, feedId, type));

    }

    public void requestFeedbackForTV(Context context, String content, Long topicId, Long feedId, Integer type, String imagePath, List<String> badUrls, ResultCallback<ResponseBean> callback) {
        AsyncTask.execute(new TvFeedbackUploadTask(this, imagePath, context, callback, badUrls, content, topicId, feedId, type));
    }

    public void requestModifyUserPhotoAsync(final Context context, final String photoPath, final ResultCallback<ResponseBean> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Sending the "avatar" key makes UserInfoUpdateTask upload the image first and, on
        // success, put the server name into the stored user.
        params.put("avatar", PhotoUtil.getFixedServerImageName(photoPath));

        getInstance().requestUpdateUserInfo(context, params, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                if (response.isSuccess() && responseBean != null && responseBean.isSuccess()) {
                    // By this point UserInfoUpdateTask has already set the user with the new
                    // avatar name, so the local copies are filed under the new avatar's keys, made
                    // from the local file at photoPath.
                    updateAvatarExtra(context, MediaFileUtil.loadBitmap(context, photoPath));
                }
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void requestReportBadVideoUrl(final Context context, final List<String> badUrls, final ResultCallback<ResponseBean> callback) {
        // Only the first URL is resolved. When both values come back they are joined as
        // value1/value2 and sent with the whole list. When either is missing, nothing is sent and
        // the callback gets a null request, a new PlainAction and an empty ResponseBean.
        HttpUtil.queryIpWithUrl(badUrls.get(0), new BiCallback<String, Long>() {
            @Override
            public void callback(String value1, Long value2) {
                if (value1 != null && value2 != null) {
                    FeedbackRequest request = new FeedbackRequest(context, badUrls, value1 + "/" + value2);
                    ActionTask.execute(request, ResponseBean.class, new ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                            if (callback != null) callback.actionFinished(request, response, responseBean);
                        }
                    });
                } else {
                    if (callback != null)
                        callback.actionFinished(null, new PlainAction(), new ResponseBean());
                }
            }
        });
    }

    public void requestShowBillboard(Context context, int billboardId, final ResultCallback<ResponseBean> callback) {
        ShowBillboardRequest request = new ShowBillboardRequest(context, billboardId);
        ActionTask.execute(request, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                if (callback != null)
                    callback.actionFinished(request, response, responseBean);
            }
        });
    }

    public void requestUpdateUserConfig(final Context context, UserConfigBean bean, final ResultCallback<ResponseBean> callback) {
        // The flags are copied to finals before sending, so the local config gets exactly the
        // values that were sent even if the bean changes later.
        final int flagPraise = bean.getFlagPraise();
        final int flagAt = bean.getFlagAt();
        final int flagComment = bean.getFlagComment();
        final int flagFollow = bean.getFlagFollow();
        final int flagSystem = bean.getFlagSystem();
        final int flagAddress = bean.getFlagAddress();
        final int flagSina = bean.getFlagSina();
        final int flagNearby = bean.getFlagNearby();
        final int flagStranger = bean.getFlagStranger();
        final int flagCustomize = bean.getFlagCustomize();

        UpdateUserConfigRequest request = new UpdateUserConfigRequest(context, flagPraise, flagAt, flagComment, flagFollow, flagSystem, flagAddress, flagSina, flagNearby, flagStranger, flagCustomize);
        ActionTask.execute(request, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                // The local config changes only on success and only when a config was already
                // loaded; otherwise the next queryUserConfig brings the server's values.
                if (ResponseBean.isSuccess(responseBean) && ContextManager.this.userConfig != null) {
                    ContextManager.this.userConfig.setFlagAt(flagAt);
                    ContextManager.this.userConfig.setFlagComment(flagComment);
                    ContextManager.this.userConfig.setFlagFollow(flagFollow);
                    ContextManager.this.userConfig.setFlagPraise(flagPraise);
                    ContextManager.this.userConfig.setFlagSystem(flagSystem);
                    ContextManager.this.userConfig.setFlagAddress(flagAddress);
                    ContextManager.this.userConfig.setFlagSina(flagSina);
                    ContextManager.this.userConfig.setFlagNearby(flagNearby);
                    ContextManager.this.userConfig.setFlagStranger(flagStranger);
                    ContextManager.this.userConfig.setFlagCustomize(flagCustomize);

                    storeUserConfig(context);
                }
                if (callback != null) callback.actionFinished(request, response, responseBean);
            }
        });
    }


    public void requestUpdateUserInfo(Context context, Map<String, String> params, final ResultCallback<ResponseBean> callback) {
        // Server popup messages are handled automatically on this path.
        this.requestUpdateUserInfo(context, params, true, callback);
    }

    /**
     * The last push client id the server accepted; uploadDeviceToken uses it to avoid sending the
     * same id twice.
     */
    String uploadedDeviceToken;

    public void requestUploadBodyMeasurements(Context context, BodyMeasurements bm, ResultCallback<ResponseBean> callback) {
        // The upload runs on the multi-thread queue, so several uploads can run at once.
        BackgroundExecutor.runOnMultiThreadQueue(new BodyMeasurementsUploadTask(this, bm, context, callback));
    }

    public void setCurrentUserTrainingState(final UserTrainingStatBean userTrainingStat) {
        // The field changes at once; saving it and the notification follow later on a background
        // queue, using the app context.
        this.userTrainingStat = userTrainingStat;
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                storeUserTrainState(AppManager.getInstance().getAppContext());
                NotificationCenter.getInstance().notify("NOTIFICATION_USER_STATE_UPDATE", null);
            }
        });
    }

    public void setDefaultUnion(int dunionId) {
        // getDefaultUnion reads this id back; -1 there means no choice has been made.
        SimpleCache.getInstance().putInt("KEYSC_I_DEFAULT_UNION_ID", dunionId);
        SimpleCache.getInstance().saveAsync();
    }

    public void setHasShowVipExpireBadge(boolean b) {
        vipExpireBadgeShown = b;
        NotificationCenter.getInstance().notify("NOTIFICATION_BADGE_UPDATE", null);
    }

    public void setMedalRead(Context context, MedalBean mb) {
        // Saving and the notification happen only when the id was unread, so repeated calls for
        // one medal post once.
        if (unreadMedalIds.contains(mb.getId())) {
            unreadMedalIds.remove(mb.getId());
            saveNewMedalIds(context);

            NotificationCenter.getInstance().notify("NOTIFICATION_MEDAL_READ", null);
        }
    }

    public void setPushClientId(String pushClientId) {
        this.pushClientId = pushClientId;
        SimpleCache.getInstance().putString("KEYSC_S_PUSH_CLIENT_ID", pushClientId);
        SimpleCache.getInstance().saveAsync();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUseDefaultPlayer(boolean value) {
        SimpleCache.getInstance().putBoolean("KEYSC_B_USE_DEFAULT_PLAYER", value);
        SimpleCache.getInstance().saveAsync();
    }

    public void setUseHdVideo(boolean b) {
        SimpleCache.getInstance().putBoolean("KEYSC_B_USE_HD_VIDEO", b);
        SimpleCache.getInstance().saveAsync();
    }

    /**
     * Shares the instance lock with resetToFakeUser. It does not save the user, so call store
     * afterwards to keep it, and it posts NOTIFICATION_USER_UPDATE on every call, including with
     * null.
     */
    public synchronized void setUser(UserBean user) {
        currentUser = user;
        NotificationCenter.getInstance().notify("NOTIFICATION_USER_UPDATE", null);
    }

    /**
     * On success the answer is kept and notifications are posted for its optional parts.
     * NOTIFICATION_STARTUP is posted last and the callback runs after it; a failed answer only
     * reaches the callback.
     */
    public void startUp(final Context context, boolean autoHandlePopupMessage, final ResultCallback<ResponseBean> callback) {
        StartupAction request = new StartupAction(context);
        request.setAutoHandlePopupMessage(autoHandlePopupMessage);
        ActionTask.execute(request, StartUpResponseBean.class, new ResultCallback<StartUpResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, StartUpResponseBean respBean) {
                if (ResponseBean.isSuccess(respBean)) {
                    startUpResponse = respBean;
                    if (respBean.getYiLiBao() != null) {
                        NotificationCenter.getInstance().notify("NOTIFICATION_YILIBAO_UPDATE", null);
                    }
                    if (respBean.getBillboard() != null) {
                        // The billboard notification waits for the image download and is posted
                        // whatever the download returns.
                        PhotoUtil.downloadPhoto(AppManager.getInstance().getAppContext(), respBean.getBillboard().getImage(), new Callback2<Bitmap>() {
                            @Override
                            public void callback(Bitmap value) {
                                NotificationCenter.getInstance().notify("NOTIFICATION_BILL_BOARD_UPDATE", null);
                            }
                        });
                    }
                    // With plan ids the default plan is queried; without them the syllabus is
                    // released, saved empty and announced as new.
                    if (respBean.getPlanIds() != null && respBean.getPlanIds().size() > 0) {
                        SyllabusManager.getInstance().queryDefaultPlan(context, null);
                    } else {
                        SyllabusManager.getInstance().release();
                        SyllabusManager.getInstance().store(context);
                        NotificationCenter.getInstance().notify("NOTIFICATION_SYLLABUS_NEW", null);

                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_STARTUP", null);
                }
                if (callback != null) callback.actionFinished(action, response, respBean);
            }
        });
    }


    public void store(Context context) {
        FileUtil.save(context, "KEY_FILE_CURRENT_USER", currentUser);

        FileUtil.save(context, "KEY_FILE_TOKEN", token);
    }

    public void storeUserState(Context context) {
        FileUtil.save(context, "KEY_FILE_USER_STATE", userStat);
    }

    public void storeUserTrainState(Context context) {
        FileUtil.save(context, "KEY_FILE_USER_TRAIN_STATE", userTrainingStat);
    }

    /**
     * Returns the blurred bitmap and stores a copy with lowered saturation. The blur runs outside
     * the try, so its exceptions reach the caller.
     */
    public Bitmap updateAvatarBlur(Context context, Bitmap bmap) {
        bmap = BitmapUtils.blur(bmap, 20);

        try {
            Bitmap scaledBmap = BitmapUtils.getSaturationScaleBitmap(bmap, 0.2f);
            if (scaledBmap != null)
                MediaFileUtil.store(context, getAvatarBlurFileKey(), scaledBmap);
        } catch (Exception e) {
        }
        return bmap;
    }

    /**
     * Reloads the current user's training stats (from the user's profile); a successful answer with
     * a stat replaces the stored one. The callback always gets a new UserTrainingStatResponseBean
     * carrying the stat, status and message of the answer.
     */
    public void updateUserTrainState(final Context context, final ResultCallback<UserTrainingStatResponseBean> callback) {
        // The training stats come from the profile of the current user id, which is the fake id
        // when nobody is stored.
        ActionTask.execute(new LoadUserProfileAction(context, getCurrentUser().getId()), UserProfileResponseBean.class, new ResultCallback<UserProfileResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserProfileResponseBean result) {
                UserTrainingStatResponseBean bean = new UserTrainingStatResponseBean();
                // The stat is stored through setCurrentUserTrainingState, so saving and the
                // notification happen later on a background queue.
                if (ResponseBean.isSuccess(result) && result.getStat() != null) {
                    setCurrentUserTrainingState(result.getStat());
                    bean.setStat(result.getStat());
                }
                // Status and message are copied from any non-null answer, so a failed answer still
                // reaches the caller with its message and no stat.
                if (result != null) {
                    bean.setMessage(result.getMessage());
                    bean.setStatus(result.getStatus());
                }
                if (callback != null) {
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    public void updateUserState(final Context context, final ResultCallback<UserStatResponseBean> callback) {
        // Asks for the stats of the one current user and takes the first entry of the answer's
        // list.
        UserStatsByIds stateGet = new UserStatsByIds(context, Arrays.asList(getCurrentUser().getId()));
        ActionTask.execute(stateGet, UserStatsResponseBean.class, new ResultCallback<UserStatsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean responseBean) {
                UserStatResponseBean bean = new UserStatResponseBean();
                // The response and the bean must both report success, and the list must be
                // non-empty, before the stored stat changes.
                if (response.isSuccess() && responseBean != null && responseBean.isSuccess()) {
                    if (responseBean.getUserStats() != null && responseBean.getUserStats().size() > 0) {
                        ContextManager.this.userStat = responseBean.getUserStats().get(0);
                        storeUserState(context);
                        bean.setUserStat(ContextManager.this.userStat);
                        NotificationCenter.getInstance().notify("NOTIFICATION_USER_STATE_UPDATE", null);
                    }
                }
                if (responseBean != null) {
                    bean.setMessage(responseBean.getMessage());
                    bean.setStatus(responseBean.getStatus());
                }
                if (callback != null) {
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }


    public void uploadDeviceToken(Context context) {
        // Sends only for a logged-in user with a non-blank push id that differs from the last
        // accepted one.
        if (isLoggedIn() && !TextUtils.isEmpty(pushClientId) && pushClientId.trim().length() > 0 && !pushClientId.equals(uploadedDeviceToken)) {
            // The id is captured so that, if the push id changes during the request, the value
            // recorded as accepted is the one actually sent.
            final String uploadId = pushClientId;
            ActionTask.execute(new UpdateDeviceTokenAction(context, pushClientId), new ActionTask.ActionCallback() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response) {
                    if (response != null && response.isSuccess()) {
                        uploadedDeviceToken = uploadId;
                    }

                }
            });
        }
    }


    public long getTotalPoints() {
        return totalPoints;
    }

    public BodyMeasurementsCache getBodyMeasurementsCache() {
        return bodyMeasurementsCache;
    }

    public void requestUpdateUserInfo(Context context, Map<String, String> params, boolean autoHandlePopupMessage, ResultCallback<ResponseBean> callback) {
        // The update runs as a UserInfoUpdateTask on the multi-thread queue.
        BackgroundExecutor.runOnMultiThreadQueue(new UserInfoUpdateTask(this, params, context, callback, autoHandlePopupMessage));
    }

    /**
     * Wraps a single key and value in a map and uses the popup-handling overload.
     */
    public void requestUpdateUserInfo(Context context, String key, String value, ResultCallback<ResponseBean> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        this.requestUpdateUserInfo(context, params, callback);
    }
}
