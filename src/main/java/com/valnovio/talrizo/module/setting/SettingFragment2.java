/*
 * Shows the user's profile page: avatar, name, gender, sign, zodiac and area, follow and fan
 * counts, profile completeness, and either trainee training totals or coach statistics. Guest
 * placeholders appear when nobody is logged in. Data comes from the ContextManager singleton; init
 * draws the screen at once, then asks ContextManager to refresh user and training state and
 * redraws on each callback. NotificationCenter events registered in onCreate and removed in
 * onDestroy also trigger redraws on the UI thread. Click handlers open other screens through
 * FlowUtil and send guests to login first; some request codes resume the intended screen in
 * onActivityResult.
 */
package com.valnovio.talrizo.module.setting;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.CoachDescBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.bean.response.UserTrainingStatResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.video.ICommonCallback;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;

import java.text.DecimalFormat;
import java.util.Calendar;

public class SettingFragment2 extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    /**
     * Time in milliseconds of the last user-state refresh whose callback ran. Being static, it is
     * shared by every instance in the process, so recreating the fragment does not bypass the
     * two-minute throttle in init. A value of 0 means no refresh has finished yet.
     */
    private static long lastUpdateTime = 0;

    /**
     * Login request codes whose successful result makes onActivityResult open the screen the guest
     * originally tapped. Logins started with code 0 have no such follow-up.
     */
    private static final int REQUEST_CODE_LOGIN_FOR_FEED = 10001;
    private static final int REQUEST_CODE_LOGIN_FOR_PROFILESETTING = 10002;
    private static final int REQUEST_CODE_LOGIN_FOR_FAV = 10003;

    /**
     * Coach statistics built on the first reload for a coach account and then reused on later
     * reloads of this fragment instance; stays null for non-coaches.
     */
    private CoachDescBean coachDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching, and listeners are bound right away so they exist
        // before init draws any data.
        View v = inflater.inflate(R.layout.fragment_setting2, container, false);

        setClickListeners(v);

        return v;
    }

    @Override
    public void onDestroy() {
        // Unregisters from all five keys added in onCreate, so the singleton NotificationCenter no
        // longer calls into a destroyed fragment.
        NotificationCenter.getInstance().removeListener(this);

        super.onDestroy();
    }

    @Override
    protected ModelNotifier createModel() {
        // No model object is used; reloadUi ignores its argument and reads state from
        // ContextManager and MessageManager instead.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the view exists, so onNotification must check getView for
        // null before touching any views.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MESSAGE_NEW");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MESSAGE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_STATE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FOLLOW_UPDATE");
    }

    @Override
    protected void init(Bundle b) {
        // Draws cached data first so the page is filled before either network refresh completes.
        reloadUiNow();

        // Refresh the user state when missing or older than two minutes
        if (ContextManager.getInstance().getUserStat() == null || ((System.currentTimeMillis() - lastUpdateTime) > 2 * 60 * 1000)) {
            // The throttle window is 2 * 60 * 1000 = 120000 ms. For example, if the last refresh
            // ended 90 s ago and a stat is cached, this request is skipped. The timestamp is
            // written only when the callback runs, so a request still in flight does not stop
            // another init from sending one.
            ContextManager.getInstance().updateUserState(getContext(), new ActionTask.ResultCallback<UserStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse request2, UserStatResponseBean response) {
                    lastUpdateTime = System.currentTimeMillis();
                    // The callback is not assumed to run on the main thread, so the redraw is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadUiNow();
                        }
                    });
                }
            });
        }
        // Training stats are refreshed on every init with no throttle, unlike the user state
        // above.
        ContextManager.getInstance().updateUserTrainState(getContext(), new ActionTask.ResultCallback<UserTrainingStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest httpRequest, ActionResponse httpResponse, UserTrainingStatResponseBean userStateResponseBean) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadUiNow();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws first so a login that just finished is shown even when the request code has no
        // follow-up action.
        reloadUiNow();
        if (requestCode == REQUEST_CODE_LOGIN_FOR_FEED) {
            if (resultCode == BaseActivityPh.RESULT_OK) {
                // Runs only after a successful login, so getUser is expected to be present here
                // for its id.
                FlowUtil.startFeedList(getIContext(), ContextManager.getInstance().getUser().getId());
            }
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_PROFILESETTING) {
            if (resultCode == BaseActivityPh.RESULT_OK) {
                FlowUtil.startProfileSetting(getIContext());
            }
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_FAV) {
            if (resultCode == BaseActivityPh.RESULT_OK) {
                FlowUtil.startInfoFavs(getIContext(), ContextManager.getInstance().getUser().getId());
            }
        } else {
            // Codes not handled here, including the 0 used by the other login prompts, go to the
            // base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws when the fragment comes back, since login state or profile data may have changed
        // while another screen was shown.
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier model) {

        // Views are looked up again on each call instead of being cached in fields, so this method
        // works on whatever view hierarchy is current.
        LazyLoadingImageView avatar = (LazyLoadingImageView) findViewById(R.id.avatar);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView userAgeAndArea = (TextView) findViewById(R.id.idAgeAndArea);
        View sign = findViewById(R.id.signFrame);

        TextView userSign = (TextView) findViewById(R.id.userSign);

        TextView userSignL = (TextView) findViewById(R.id.userSignLarge);

        View ageAndArea = findViewById(R.id.ageAndArea);

        View trainHistory = findViewById(R.id.trainHistory);

        ImageView share = (ImageView) findViewById(R.id.idSharing);

        ImageView gender = (ImageView) findViewById(R.id.userGender);
        TextView userExceed = (TextView) findViewById(R.id.idUserExceed);
        TextView trainDays = (TextView) findViewById(R.id.id_Traindays);
        TextView trainTimes = (TextView) findViewById(R.id.id_TrainTimes);
        TextView calory = (TextView) findViewById(R.id.id_Calory);
        TextView title0 = (TextView) findViewById(R.id.title0);
        TextView title1 = (TextView) findViewById(R.id.title1);
        TextView title2 = (TextView) findViewById(R.id.title2);
        TextView unit0 = (TextView) findViewById(R.id.unit0);
        TextView unit1 = (TextView) findViewById(R.id.unit1);
        TextView unit2 = (TextView) findViewById(R.id.unit2);


        TextView followCount = (TextView) findViewById(R.id.followCount);
        TextView fansCount = (TextView) findViewById(R.id.fansCount);

        ImageView integrityIcon = (ImageView) findViewById(R.id.integrityIcon);
        TextView profileIntegrity = (TextView) findViewById(R.id.id_ProfileIntegrity);

        // The message badge shows for any unread count above zero, for guests and logged-in users
        // alike.
        findViewById(R.id.messageBadge).setVisibility(MessageManager.getInstance().getUnreadCount() > 0 ? View.VISIBLE : View.GONE);

        UserBean user = ContextManager.getInstance().getUser();

        // The logged-in branch fills every field from the cached user. The else branch resets the
        // same fields to guest values, so no data from a previous account stays on screen.
        if (hasLogin()) {
            UserStatBean usb = ContextManager.getInstance().getUserStat();
            if (usb != null) {
                // Counts come from the cached user stat; until the first state refresh finishes
                // they fall back to zero.
                followCount.setText(usb.getFollowCount() + "关注");
                fansCount.setText(usb.getFansCount() + "粉丝");
            } else {
                followCount.setText("0关注");
                fansCount.setText("0粉丝");
            }

            trainHistory.setVisibility(View.VISIBLE);

            // The placeholder and divider swap with the guest branch, which shows the placeholder
            // and hides the divider.
            findViewById(R.id.placeHolder1).setVisibility(View.GONE);
            findViewById(R.id.divider1).setVisibility(View.VISIBLE);

            userName.setText(user.getUsername());
            // Gender code 1 shows the male icon and 2 the female icon; any other value, such as 0,
            // hides the icon.
            if (user.getGender() == 1) {
                gender.setVisibility(View.VISIBLE);
                gender.setImageResource(R.drawable.male_2);
            } else if (user.getGender() == 2) {
                gender.setVisibility(View.VISIBLE);
                gender.setImageResource(R.drawable.female_2);
            } else {
                gender.setVisibility(View.GONE);
            }

            String signText = user.getSign();
            // The same sign text goes into both the short and large views, and setClickListeners
            // toggles which one is visible. An empty or null sign hides the whole frame.
            if (signText != null && signText.length() > 0) {
                sign.setVisibility(View.VISIBLE);
                userSign.setText(user.getSign() );
                userSignL.setText(user.getSign() );
            } else {
                sign.setVisibility(View.GONE);
            }

            // The avatar is hidden first and shown only with a non-null avatar id, so a user
            // without one leaves no stale picture.
            avatar.setVisibility(View.GONE);
            if (user.getAvatar() != null) {
                avatar.setVisibility(View.VISIBLE);
                avatar.setImageId(user.getAvatar(), "small2");
            }

            String str = "";

            // A birthday of 0 or less is treated as unknown and gives no zodiac text.
            long birth = UserBean.getBirthDay(user);

            if (birth > 0) {
                Calendar birthDay = Calendar.getInstance();
                birthDay.setTimeInMillis(birth);
                str = FormatUtil.getConstellation(birthDay) + "座";
            }
            String area = FormatUtil.formatAdcode(user.getAdcode(), "");
            // The separator is added only when both parts are non-empty: zodiac plus area gives
            // "<zodiac> · <area>", either part alone is shown without it, and both empty hides the
            // row.
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(area)) {
                str += " · ";
            }
            str += area;
            ageAndArea.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
            userAgeAndArea.setText(str);

            // Values below 1 hide the completeness hint; otherwise the value is shown followed by
            // a percent label, e.g. 40 gives "40%未完善".
            if (UserBean.getProfileIntegrity(user) < 1) {
                profileIntegrity.setVisibility(View.GONE);
                integrityIcon.setVisibility(View.GONE);
            } else {
                profileIntegrity.setVisibility(View.VISIBLE);
                integrityIcon.setVisibility(View.VISIBLE);
                profileIntegrity.setText(UserBean.getProfileIntegrity(user) + "%未完善");
            }

            // Coaches and trainees share the same three stat slots; the titles and units below
            // relabel them for each role.
            if (UserBean.isCoach(user)) {
                if (coachDesc == null) {
                    coachDesc = ProgramManager.getInstance().buildCoachDesc(user.getId());
                }

                userExceed.setText("我的训练数据");
                title0.setText("训练视频");
                title1.setText("参与学员");
                title2.setText("帮助消耗");
                unit0.setText("个");
                unit1.setText("人");
                unit2.setText("卡");
                // unitW is ten thousand and unitY is its square, one hundred million. Because they
                // are doubles, the divisions below are fractional instead of integer.
                double unitW = 10000.0;
                double unitY = unitW * unitW;
                if (coachDesc != null) {
                    trainDays.setText("" + coachDesc.getVideoCount());

                    // Counts of ten thousand or more are scaled down, keeping two decimals below
                    // ten units and one from ten up. E.g. 56789 gives 5.6789, shown "5.68" with
                    // the 万人 unit; 123456 gives 12.3456, shown "12.3"; 9999 stays "9999" with 人.
                    long memberCount = coachDesc.getMemberCount();
                    if(memberCount>=unitW){
                        DecimalFormat df;
                        if(memberCount/unitW>=10){
                            df = new DecimalFormat("#.#");
                        }else {
                            df = new DecimalFormat("#.##");
                        }
                        trainTimes.setText("" + df.format(memberCount / unitW));
                        unit1.setText("万人");
                    }else{
                        trainTimes.setText(""+memberCount);
                        unit1.setText("人");
                    }

                    // Energy uses three tiers: one hundred million or more divides by unitY, ten
                    // thousand or more divides by unitW, and smaller values are shown whole. E.g.
                    // 250000000 gives 2.5, shown "2.5" with 亿卡; 35000 gives 3.5, shown "3.5" with
                    // 万卡.
                    long allEnergy = coachDesc.getAllEnergy();
                    if(allEnergy>= unitY){
                        DecimalFormat df;
                        if(allEnergy/unitY>=10){
                            df = new DecimalFormat("#.#");
                        }else {
                            df = new DecimalFormat("#.##");
                        }
                        calory.setText(""+df.format(allEnergy / unitY));
                        unit2.setText("亿卡");
                    }else if(allEnergy>=unitW){
                        DecimalFormat df;
                        if(allEnergy/unitW>=10){
                            df = new DecimalFormat("#.#");
                        }else {
                            df = new DecimalFormat("#.##");
                        }
                            calory.setText("" + df.format(allEnergy / unitW));
                            unit2.setText("万卡");
                    }else {
                        calory.setText(""+allEnergy);
                        unit2.setText("卡");
                    }
                } else {
                    // With no coach data the numbers show zero, while the units keep the plain
                    // labels set above.
                    trainDays.setText("0");
                    trainTimes.setText("0");
                    calory.setText("0");
                }
            } else {
                // Trainees read the cached training stat, which init refreshes on every call.
                UserTrainingStatBean userTrainStat = ContextManager.getInstance().getUserTrainingStat();

                title0.setText("参与训练");
                title1.setText("完成训练");
                title2.setText("消耗能量");
                unit0.setText("天");
                unit1.setText("次");
                unit2.setText("卡");

                if (userTrainStat != null) {

                    // The exceed value is printed as a percentage of other users.
                    userExceed.setText("训练次数已超过" + userTrainStat.getExceed() + "%的人 ");
                    trainDays.setText("" + userTrainStat.getTotalDays());
                    trainTimes.setText("" + userTrainStat.getTotalCounts());
                    calory.setText("" + userTrainStat.getTotalCal());
                } else {
                    userExceed.setText("训练次数已经超过0人");
                    trainDays.setText("0");
                    trainTimes.setText("0");
                    calory.setText("0");
                }
            }

        } else {
            // The guest branch mirrors every field set above, so switching from a logged-in
            // account back to guest clears the page.
            userName.setText("游客");

            ageAndArea.setVisibility(View.GONE);

            gender.setVisibility(View.GONE);
            sign.setVisibility(View.GONE);

            avatar.setVisibility(View.GONE);

            trainHistory.setVisibility(View.GONE);
            findViewById(R.id.placeHolder1).setVisibility(View.VISIBLE);
            findViewById(R.id.divider1).setVisibility(View.GONE);

            followCount.setText("0关注");
            fansCount.setText("0粉丝");

            userExceed.setText("训练次数已经超过0人");
            trainDays.setText("0");
            trainTimes.setText("0");
            calory.setText("0");

            profileIntegrity.setVisibility(View.GONE);
            integrityIcon.setVisibility(View.GONE);
        }

        // The share button is shown only for a logged-in user with cached training stats. This
        // repeats the check from setClickListeners so the button follows later refreshes.
        share.setVisibility(ContextManager.getInstance().isLoggedIn() && ContextManager.getInstance().getUserTrainingStat() != null ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.showShareTrain(getIContext());
            }
        });

    }

    /**
     * Binds handlers for the given view and ignores a null view. onNotification calls it again on
     * user updates, which replaces each listener on the same views.
     */
    private void setClickListeners(View v) {
        if (v != null) {
            View avatar = v.findViewById(R.id.avatarFrame);
            View sign = v.findViewById(R.id.avatarFrame);

            TextView userSign = (TextView) v.findViewById(R.id.userSign);

            TextView userSignL = (TextView) v.findViewById(R.id.userSignLarge);

            View trainHistory = v.findViewById(R.id.trainHistory);
            View profile = v.findViewById(R.id.id_Profile);
            View momments = v.findViewById(R.id.id_Momment);
            View timers = v.findViewById(R.id.id_Timers);
            View collections = v.findViewById(R.id.id_Collection);
            View downLoad = v.findViewById(R.id.id_DownLoad);
            View inviteFriends = v.findViewById(R.id.id_InviteFriends);
            View messageView = v.findViewById(R.id.message);
            View more = v.findViewById(R.id.idMore);
            ImageView share = (ImageView) v.findViewById(R.id.idSharing);

            TextView followCount = (TextView) v.findViewById(R.id.followCount);
            TextView fansCount = (TextView) v.findViewById(R.id.fansCount);

            // Tapping any sign view toggles between the short and large sign texts, showing one
            // and hiding the other.
            View.OnClickListener userSignExpandListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userSign.getVisibility() == View.VISIBLE) {
                        userSignL.setVisibility(View.VISIBLE);
                        userSign.setVisibility(View.GONE);
                    } else {
                        userSign.setVisibility(View.VISIBLE);
                        userSignL.setVisibility(View.GONE);
                    }
                }
            };
            sign.setOnClickListener(userSignExpandListener);
            userSignL.setOnClickListener(userSignExpandListener);
            userSign.setOnClickListener(userSignExpandListener);

            // Guests go to login with request code 0, so no screen follows in onActivityResult,
            // and setNeedCompleteProfile(true) is set on the login manager. Logged-in users go
            // straight to the avatar screen.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasLogin()) {
                        FlowUtil.startLogin(getIContext(), null, 0);
                        LoginManager.getInstance().setNeedCompleteProfile(true);
                    } else {
                        FlowUtil.startSetAvatar(getIContext());
                    }
                }
            });
            trainHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasLogin()) {
                        FlowUtil.startLogin(getIContext(), null, 0);
                    } else {
                        FlowUtil.startHistoryMain(getIContext());
                        LogUtil.logEvent(getContext(), "3_003");
                    }
                }
            });

            // Profile, feed and favourites pass their own request codes, so after a successful
            // login onActivityResult opens the screen that was tapped.
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasLogin()) {
                        FlowUtil.startLogin(getIContext(), null, REQUEST_CODE_LOGIN_FOR_PROFILESETTING);
                        LoginManager.getInstance().setNeedCompleteProfile(true);
                    } else {
                        FlowUtil.startProfileSetting(getIContext());
                        LogUtil.logEvent(getContext(), "4_001");
                    }
                }
            });
            momments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasLogin()) {
                        FlowUtil.startLogin(getIContext(), null, REQUEST_CODE_LOGIN_FOR_FEED);
                    } else {
                        FlowUtil.startFeedList(getIContext(), ContextManager.getInstance().getUser().getId());
                    }
                }
            });
            // Timers and downloads open without any login check.
            timers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startTimerList(getIContext());
                    LogUtil.logEvent(getContext(), "4_002");
                }
            });
            collections.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasLogin()) {
                        FlowUtil.startLogin(getIContext(), null, REQUEST_CODE_LOGIN_FOR_FAV);
                    } else {
                        FlowUtil.startInfoFavs(getIContext(), ContextManager.getInstance().getUser().getId());
                    }
                }
            });
            downLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startDownloadManager(getIContext());
                }
            });
            inviteFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when no invite share object is configured.
                    ShareObjectBean shareObj = SystemConfigManager.getInstance().getInviteShareObject();
                    if (shareObj != null) {
                        shareObj.setTag("invite");
                        // The host activity must be a BaseActivityPh for this cast to succeed. The
                        // first callback shows the loading indicator; the second hides it after a
                        // fixed 4 * 1000 = 4000 ms delay posted on the app-wide handler, rather
                        // than immediately.
                        ShareBusiness.getInstance().showShare((BaseActivityPh) getActivity(), "把FitTime分享给好友，大家一起来健身吧", shareObj, false, new Callback2<Void>() {
                            @Override
                            public void callback(Void object) {
                                showLoading();
                            }
                        }, new Callback2<Void>() {
                            @Override
                            public void callback(Void object) {
                                App.currentApp().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                }, 4 * 1000);
                            }
                        });
                    }
                }
            });


            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startMessages(getIContext());
                }
            });
            // Opens the more-settings screen through showMore.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(v);
                }
            });

            share.setVisibility(ContextManager.getInstance().isLoggedIn() && ContextManager.getInstance().getUserTrainingStat()!=null ? View.VISIBLE : View.GONE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.showShareTrain(getIContext());
                }
            });


            // Follow and fan lists need a logged-in user id, so guests get the login screen with
            // code 0 and the handler returns early.
            followCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasLogin()) {
                        FlowUtil.startLogin(getIContext(), null, 0);
                        return;
                    }
                    FlowUtil.startFollows(getIContext(), ContextManager.getInstance().getUser().getId());
                    LogUtil.logEvent(getContext(), "5_26");
                }
            });
            fansCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasLogin()) {
                        FlowUtil.startLogin(getIContext(), null, 0);
                        return;
                    }
                    FlowUtil.startFans(getIContext(), ContextManager.getInstance().getUser().getId());
                    LogUtil.logEvent(getContext(), "5_25");
                }
            });
        }
    }

    private void showMore(View v) {
        // Passes the fragment itself, rather than getIContext as the other FlowUtil calls do; the
        // view argument is not used.
        FlowUtil.startSettingMore(this);
    }

    @Override
    public void onNotification(String nKey, Object nObject) {
        // A user update both redraws and rebinds click listeners, while message, state and follow
        // updates only redraw. Each runs on the UI thread and is skipped when the fragment has no
        // view.
        if ("NOTIFICATION_USER_UPDATE".equals(nKey)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = getView();
                    if (v != null) {
                        reloadUiNow();
                        setClickListeners(v);
                    }
                }
            });
        } else if ("NOTIFICATION_MESSAGE_NEW".equals(nKey) || "NOTIFICATION_MESSAGE_UPDATE".equals(nKey)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = getView();
                    if (v != null) {
                        reloadUiNow();
                    }
                }
            });
        } else if ("NOTIFICATION_USER_STATE_UPDATE".equals(nKey) || "NOTIFICATION_FOLLOW_UPDATE".equals(nKey)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = getView();
                    if (v != null) {
                        reloadUiNow();
                    }
                }
            });
        }
    }

    /**
     * Reads login state fresh on each call, so handlers created earlier still see the current
     * account.
     */
    private boolean hasLogin() {
        return ContextManager.getInstance().isLoggedIn();
    }

}
