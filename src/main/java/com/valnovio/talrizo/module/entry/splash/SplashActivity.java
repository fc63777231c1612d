/*
 * Entry screen that routes the user by login state and hosts the login and registration screens.
 * After background app init, a logged-in user sees an ad fragment whose finish callback leads
 * home, while a logged-out user sees a splash fragment for at least 3700 ms while resources load,
 * then the terms screen or a background video with a login preview. Screens are swapped into
 * R.id.content over a video fragment in R.id.bgViewConrainer, always with commitAllowingStateLoss.
 * After registration or a first login, a profile wizard runs through guide, name, avatar, gender,
 * height and weight, and training identity, storing answers in registContext and the current user
 * until startFirstLogin hands registContext on. Back and skip presses move through the wizard by
 * checking which fragment fills R.id.content.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.VersionBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.config.ServerManager;
import com.talrizo.core.data.RegistContext;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.login.UserHeightWeightLoginFragment;
import com.valnovio.talrizo.module.login.UserTrainGoalFragment;
import com.valnovio.talrizo.module.login.UserTrainIdentityFragment;
import com.valnovio.talrizo.module.login.infomation.FillGuideFragment;
import com.valnovio.talrizo.module.login.infomation.FillUserAvatarFragment;
import com.valnovio.talrizo.module.login.infomation.FillUserGenderFragment;
import com.valnovio.talrizo.module.login.infomation.FillUserNameFragment;
import com.valnovio.talrizo.qq.QqLogin;

import java.util.List;

import lib.upgrade.core.UpgradeSupport;

public class SplashActivity extends BaseActivityPh implements
        SplashAdvFragment.AdvFinishListener, SplashLoginFragment.OnLoginListener, SplashForgotPasswordFragment.PasswordResetListener,
        SplashRegistEmailVerifyCodeFragment.RegistCallback, FillGuideFragment.NextStepListener, FillUserNameFragment.NameListener,
        FillUserAvatarFragment.AvatarListener, FillUserGenderFragment.GenderListener, UserHeightWeightLoginFragment.HeightWeightListener,
        SplashRegistMobileFragment.LoginCallback, UserTrainGoalFragment.TrainGoalListener, UserTrainIdentityFragment.TrainIdentityListener, SplashTermsAndSecretFragment.TermsAgreedListener {

    /**
     * Boolean read from the saved-instance bundle in init. When true and privacy is agreed, app
     * init is skipped for the mobile registration screen, and back on the login or registration
     * screen finishes the activity rather than returning to the login preview.
     */
    public static String SKIP_ANIMATION_KEY = "KEY_B_SKIP_ANIMATION";

    /**
     * Wizard step fragments are created on first show and then reused, so going back or skipping
     * to a step puts the same instance into R.id.content.
     */
    FillGuideFragment fillGuideFragment;
    FillUserNameFragment fillUserNameFragment;
    FillUserAvatarFragment fillUserAvatarFragment;
    FillUserGenderFragment fillUserGenderFragment;
    UserHeightWeightLoginFragment userHeightWeightFragment;
    UserTrainGoalFragment userTrainGoalFragment;
    UserTrainIdentityFragment userTrainIdentityFragment;

    /**
     * Background video fragment placed in init; finish removes this instance, while
     * showVideoAndLoginPreview looks the video fragment up by its container instead.
     */
    SplashVideoFragment splashVideoFragment;


    private boolean skipAnimation;
    /**
     * Collects the wizard's answers under the keys username, avatar, gender, height, weight and
     * train_goal plus the identity labels, and is passed on whole by startFirstLogin.
     */
    RegistContext registContext = new RegistContext();

    /**
     * Ends the wizard; reached from the identity step's next callback or from skip on that step.
     */
    private void startFirstLogin() {
        FlowUtil.startFirstLoginActivity(getHostInterface(), registContext);
    }

    private void showAdvFragment() {
        SplashAdvFragment fragment = new SplashAdvFragment();
        FragmentManager sfm = getSupportFragmentManager();
        sfm.beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * Runs job on the background queue, then fires minTimeCallback no sooner than minTime ms after
     * this call. With minTime 3700 and a job taking 1200 ms, the remaining 2500 ms becomes the
     * post delay; a job taking 4000 ms leaves -300, so the callback runs at once.
     */
    private void doAsyncJobAtMinTime(final Runnable job, final long minTime, final Runnable minTimeCallback) {
        final long startTime = System.currentTimeMillis();
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                job.run();

                long rtime = minTime - (System.currentTimeMillis() - startTime);
                if (rtime > 0) {
                    MainThreadUtil.post(minTimeCallback, rtime);
                } else {
                    minTimeCallback.run();
                }
            }
        });

    }

    private void showSplashFragment() {
        SplashFragment fragment = new SplashFragment();
        FragmentManager sfm = getSupportFragmentManager();
        sfm.beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    private void showTermsAndSecretFragment() {
        FragmentManager sfm = getSupportFragmentManager();
        sfm.beginTransaction().replace(R.id.content, new SplashTermsAndSecretFragment()).commitAllowingStateLoss();
    }

    private void showVideoAndLoginPreview() {
        try {
        Runnable doOnVideoStarted = new Runnable() {
            @Override
            public void run() {
                // Looked up when the runnable fires rather than captured now, because a video
                // fragment added below is only attached once its transaction has executed.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.bgViewConrainer);
                if (fragment instanceof SplashVideoFragment) {
                    ((SplashVideoFragment) fragment).playVideo();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new SplashLoginPreviewFragment()).commitAllowingStateLoss();

            }
        };

            // Adds a video fragment only when none is there, then waits 1000 ms after adding it
            // before playing and showing the login preview; an existing player gets a 0 ms post.
            boolean hasPlayerFragment = getSupportFragmentManager().findFragmentById(R.id.bgViewConrainer) instanceof SplashVideoFragment;
            if (!hasPlayerFragment) {
                getSupportFragmentManager().beginTransaction().replace(R.id.bgViewConrainer, new SplashVideoFragment()).commitAllowingStateLoss();
            }
            MainThreadUtil.post(doOnVideoStarted, hasPlayerFragment ? 0 : 1000);

        } catch (Exception e) {
        }
    }


    /**
     * FlowUtil.initApp runs on a background thread; the config request and the choice between the
     * logged-in and logged-out flows then run on the UI thread.
     */
    private void startAppInit() {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                FlowUtil.initApp(getApplicationContext());
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemConfigManager.getInstance().requestUpdateSystemConfig(getContext(), "203.0.113.10", "api.service.example", null);
                        if (!ContextManager.getInstance().isLoggedIn()) { // 未登录，不显示广告，先执行首次加载工作
                            startNotLoginFlow();
                        } else {
                            startLoggedInFlow();
                        }

                    }
                });

            }
        });
    }

    /**
     * Shows the ad fragment, starts ContextManager, then loads resources and logged-in start-up
     * data on a background thread; onSplashAdvFinish decides what follows.
     */
    private void startLoggedInFlow() {
        showAdvFragment();

        ContextManager.getInstance().startUp(getContext(), true, null);

        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                FlowUtil.initResource(getApplicationContext());
                FlowUtil.initStartUpLogined(getApplicationContext());
            }
        });
    }

    /**
     * Reached on the UI thread from startAppInit or onSplashAdvFinish. Not-logged-in start-up runs
     * right here before the splash fragment appears; resources then load in the background, and
     * goHomeOrLogin follows once loading ends and 3700 ms have passed, whichever is later.
     */
    private void startNotLoginFlow() {
        FlowUtil.initStartUpNotLogin(this.getApplicationContext());
        showSplashFragment();

        long TIME_MIN = 3700;
        doAsyncJobAtMinTime(new Runnable() {
            @Override
            public void run() {
                FlowUtil.initResource(getApplicationContext());
            }
        }, TIME_MIN, new Runnable() {
            @Override
            public void run() {
                goHomeOrLogin();
            }
        });
    }


    /**
     * Continues to goHomeOrLogin only when the ad asks to start the animation and the user is
     * still logged in; for example, startAnimation false with a logged-in user reruns the
     * not-logged-in flow with the splash fragment.
     */
    @Override
    public void onSplashAdvFinish(boolean startAnimation, boolean skip) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (startAnimation && ContextManager.getInstance().isLoggedIn()) {
                    goHomeOrLogin();
                } else {
                    startNotLoginFlow();
                }
            }
        });

    }

    /**
     * Does nothing once the activity is finishing. A logged-in user goes home, or the splash just
     * finishes when other activities are already running; a logged-out user gets the terms screen
     * when ContextManager asks for it, else the video and login preview. An upgrade check is
     * scheduled 500 ms later in every case that gets past the finishing test.
     */
    public void goHomeOrLogin() {
        if (isFinishing()) {
            return;
        }

        if (ContextManager.getInstance().isLoggedIn()) {
            if (AppManager.getInstance().getRunningActivities().size() > 1) { // 后台处于多个activity的时候只是finish掉启动Activity
                finish();
                exitFadeTransition();
            } else {
                FlowUtil.startHome(getActivity());
            }
        } else {
            if (ContextManager.getInstance().isShowSplashTerms()) {
                showTermsAndSecretFragment();
            } else {
                showVideoAndLoginPreview();
            }
        }

        checkUpgrade(500);
    }


    /**
     * UpgradeSupport is initialised at once; the check itself runs after delay ms against whatever
     * activity is on top by then, since this splash may already have finished or started home. It
     * stops silently without a top activity or an upgrade version, and the prompt is forced when
     * needForceUpgrade says so.
     */
    void checkUpgrade(long delay) {
        UpgradeSupport.init();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = AppManager.getInstance().getTopActivity();
                    if (activity == null) {
                        return;
                    }

                    VersionBean upgradeVersion = SystemConfigManager.getInstance().getUpgradeVersion(getContext());
                    if (upgradeVersion != null) {
                        String appVersion = AppManager.getInstance().getAppVersion();
                        if (VersionBean.needUpgrade(upgradeVersion, appVersion)) { // 需要升级了
                            FlowUtil.showUpgrade(activity, upgradeVersion.getContent(), upgradeVersion.getUrl(), VersionBean.needForceUpgrade(upgradeVersion, appVersion));
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        MainThreadUtil.post(task, delay);
    }


    /**
     * Fades in the login screen with an empty arguments bundle; onRestart uses it.
     */
    void showLoginFragment() {
        Fragment fragment = new SplashLoginFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction sft = sfm.beginTransaction();
        sft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        sft.replace(R.id.content, fragment);
        sft.commitAllowingStateLoss();
    }

    /**
     * Same fade swap for the mobile registration screen, which init opens directly when the skip
     * flag is set.
     */
    void showRegistMobileFragment() {
        Fragment fragment = new SplashRegistMobileFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction sft = sfm.beginTransaction();
        sft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        sft.replace(R.id.content, fragment);
        sft.commitAllowingStateLoss();
    }


    /**
     * Removes the background video fragment and swaps to a blank layout before finishing; an
     * exception from this clean-up is caught so super.finish still runs.
     */
    @Override
    public void finish() {
        try {
            getSupportFragmentManager().beginTransaction().remove(splashVideoFragment).commitAllowingStateLoss();
            setContentView(R.layout.blank);
        } catch (Exception e) {
        }
        super.finish();
        exitFadeTransition();
    }

    @Override
    public void onPasswordReset() {
        getSupportFragmentManager().popBackStack();
    }


    /**
     * Adds the background video fragment first, then either opens mobile registration at once,
     * when the skip flag is set and privacy was agreed, or starts full app init.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);

        splashVideoFragment = new SplashVideoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.bgViewConrainer, splashVideoFragment).commitAllowingStateLoss();

        skipAnimation = savedInstanceState.getBoolean(SKIP_ANIMATION_KEY);

        if (skipAnimation && AppManager.getInstance().hasAgreedPrivacy()) { // 直接跳到注册或者登录界面
            showRegistMobileFragment();
        } else {
            startAppInit();
        }

        // The server name label shows only for a non-production server; an exception from the
        // lookup is caught so init still completes.
        try {
            TextView serverName = (TextView) findViewById(R.id.serverName);
            ServerBean currentServer = ServerManager.getInstance().getCurrentServer();
            if (!ServerBean.isProduction(currentServer)) {
                serverName.setText(currentServer.getName());
                serverName.setVisibility(View.VISIBLE);
            } else {
                serverName.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onTermsAgreed() {
        showVideoAndLoginPreview();
    }

    /**
     * QqLogin gets the result first, and when it handles it this method returns without calling
     * super. Its callback acts only while the activity is alive: success goes through
     * onLogin(true), failure shows the network error, and the loading indicator is dismissed in
     * both cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (QqLogin.onActivityResult(requestCode, resultCode, data, new QqLogin.LoginCallback() {
            @Override
            public void onQQLoginFinish(boolean success, UserResponseBean resp) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (!activity.isFinishing()) {
                        if (success) {
                            onLogin(true);
                        } else {
                            showNetworkError(resp);
                        }
                    }
                    dismissLoading();
                }
            }
        })) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses the back action from the fragment in R.id.content, after hiding the keyboard.
     */
    @Override
    public void onBackPressed() {
        ViewUtil.hideSoftKeyboard(getActivity());

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof SplashLoginFragment) {
            // With the skip flag the activity closes through super.finish, bypassing this class's
            // finish clean-up; otherwise the login preview fades back in.
            if (skipAnimation) {
                super.finish();
            } else {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, new SplashLoginPreviewFragment()).commitAllowingStateLoss();
            }

        } else if (fragment instanceof SplashRegistMobileFragment) {
            if (skipAnimation) {
                super.finish();
            } else {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, new SplashLoginPreviewFragment()).commitAllowingStateLoss();
            }
        } else if (fragment instanceof FillGuideFragment) {
            return; //不提供返回到注册页面
        } else if (fragment instanceof FillUserNameFragment) {
            return; //不提供返回到引导页面
        } else if (fragment instanceof FillUserAvatarFragment) {
            // Wizard steps past the name go one step back with the reverse slide; both the goal
            // and identity steps return to height and weight.
            showFillUserNameFragment(false);
        } else if (fragment instanceof FillUserGenderFragment) {
            showFillUserAvatarFragment(false);
        } else if (fragment instanceof UserHeightWeightLoginFragment) {
            showFillUserGenderFragment(false);
        } else if (fragment instanceof UserTrainGoalFragment) {
            showWeightHeightFragment(false);
        } else if (fragment instanceof UserTrainIdentityFragment) {
            showWeightHeightFragment(false);
        } else if (fragment instanceof SplashForgotPasswordFragment) {
            super.onBackPressed();
        } else  {
            // Any other fragment gets the default back handling only when the skip flag is off.
            if (!skipAnimation) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    protected void reloadUi(ModelNotifier notifyFilter) {

    }

    /**
     * Loads resources first, on the calling thread. A successful first login starts the wizard
     * with a fade on the UI thread; any other case goes straight home.
     */
    @Override
    public void onLogin(boolean success) {
        FlowUtil.initResource(getContext());
        if (success && UserBean.isFirstLogin(ContextManager.getInstance().getCurrentUser())) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFillGuideFragment(true);
                }
            });
        } else {
            FlowUtil.startHome(this);
        }
    }

    /////////////////////////////////////////////////////////////////////////S////////////
    //注册引导界面 com.valnovio.talrizo.module.login.infomation.FillGuideFragment.NextStepListener
    /////////////////////////////////////////////////////////////////////////S////////////
    @Override
    public void onRegistSuccess() {
        // Registration success opens the wizard's guide step with a fade.
        showFillGuideFragment(true);
    }

    @Override
    public void onNextStep() {
        // The guide step's next button moves to the name step with the forward slide.
        showFillUserNameFragment(true);
    }

    /////////////////////////////////////////////////////////////////////////S////////////
    //用户信息填写界面 com.valnovio.talrizo.module.login.infomation.FillUserNameFragment.NameListener
    /////////////////////////////////////////////////////////////////////////S////////////
    @Override
    public void onNextStepAfterFillUserName(String username) {
        dismissLoading();
        // Blank or whitespace-only names are not stored, but the wizard still moves on; for
        // example "  " leaves registContext without a username entry and opens the avatar step.
        if (username != null && username.trim().length() > 0) {
            registContext.getUserPofiles().put("username", username);
            ContextManager.getInstance().getCurrentUser().setUsername(username);
        }
        showFillUserAvatarFragment(true);
    }

    @Override
    public void onRegistSuccess2() {
        showFillGuideFragment(true);
    }

    /////////////////////////////////////////////////////////////////////////S////////////
    //用户头像填写界面 FillUserAvatarFragment.AvatarListener
    /////////////////////////////////////////////////////////////////////////S////////////
    @Override
    public void onNextStepAfterFillUserAvatar(String jsonString) {
        // The avatar JSON string is stored as given in both registContext and the current user;
        // blank input is skipped.
        if (jsonString != null && jsonString.trim().length() > 0) {
            registContext.getUserPofiles().put("avatar", jsonString);
            ContextManager.getInstance().getCurrentUser().setAvatar(jsonString);
        }
        showFillUserGenderFragment(true);
    }

    /////////////////////////////////////////////////////////////////////////S////////////
    // 用户性别填写界面 FillUserGenderFragment.GenderListener
    /////////////////////////////////////////////////////////////////////////S////////////
    @Override
    public void onNextStepAfterFillUserGender(int gender) {
        // Gender 0 counts as no choice and is not stored; any other value is saved as a decimal
        // string such as "2".
        if (gender != 0) {
            registContext.getUserPofiles().put("gender", "" + gender);
            ContextManager.getInstance().getCurrentUser().setGender(gender);
        }
        showWeightHeightFragment(true);
    }

    /////////////////////////////////////////////////////////////////////////S////////////
    // 用户身高和体重填写界面 UserHeightWeightLoginFragment.HeightWeightListener
    /////////////////////////////////////////////////////////////////////////S////////////
    @Override
    public void onNextStepAfterUserHeightWeight(int height, int weight) {
        // Height and weight are stored unconditionally, zero included, as decimal strings, so 175
        // becomes "175"; the next step is training identity.
        registContext.getUserPofiles().put("height", "" + height);
        registContext.getUserPofiles().put("weight", "" + weight);
        ContextManager.getInstance().getCurrentUser().setHeight(String.valueOf(height));
        ContextManager.getInstance().getCurrentUser().setWeight(String.valueOf(weight));
        showTrainIdentity(true);
    }




    /////////////////////////////////////////////////////////////////////////S////////////
    // 用户目标
    /////////////////////////////////////////////////////////////////////////S////////////
    @Override
    public void onNextStepAfterTrainIdentity(List<String> labels) {
        // The identity labels are set on registContext, and the wizard then ends.
        registContext.setLabels(labels);
        startFirstLogin();
    }


    @Override
    public void onNextStepAfterTrainGoal(String trainGoal) {
        // A blank goal is not stored; either way the identity step follows.
        if (trainGoal != null && trainGoal.trim().length() > 0) {
            registContext.getUserPofiles().put("train_goal", trainGoal);
            ContextManager.getInstance().getCurrentUser().setTrainGoal(trainGoal);
        }
        showTrainIdentity(true);
    }


    /**
     * Coming back to this activity while logged out, with the splash fragment still in
     * R.id.content, switches straight to the login screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if ((!ContextManager.getInstance().isLoggedIn()) && (fragment instanceof SplashFragment)) {
            showLoginFragment();
        }
    }


    /**
     * Moves the wizard forward with the forward slide without recording anything for the current
     * step; on the identity step it ends the wizard, and on any other fragment nothing happens.
     */
    public void onSkipClicked(View v) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof FillGuideFragment) {
            showFillUserNameFragment(true);
        } else if (fragment instanceof FillUserNameFragment) {
            showFillUserAvatarFragment(true);
        } else if (fragment instanceof FillUserAvatarFragment) {
            showFillUserGenderFragment(true);
        } else if (fragment instanceof FillUserGenderFragment) {
            showWeightHeightFragment(true);
        } else if (fragment instanceof UserHeightWeightLoginFragment) {
            showTrainIdentity(true);
        } else if (fragment instanceof UserTrainGoalFragment) {
            showTrainIdentity(true);
        } else if (fragment instanceof UserTrainIdentityFragment) {
            startFirstLogin();
        }

    }

    /**
     * Toggles the back button in the activity layout; the wizard shows it from the avatar step on.
     */
    public void setBackButtonVisibility(boolean visible) {
        findViewById(R.id.menuBack).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the registration overlay; every wizard step turns it on.
     */
    public void setRegistForegroundVisibility(boolean visible) {
        findViewById(R.id.registForeground).setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public void setSkipVisibility(boolean visible) {
        try {
            findViewById(R.id.skipOver).setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Runs 180 ms later on the main thread: all three tabs are cleared and then the one at index
     * is selected, so an index outside 0 to 2 leaves none selected. Any exception in the lookup is
     * caught.
     */
    public void setTabSelected(final int index) {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View[] tabs = new View[]{
                            findViewById(R.id.tab0),
                            findViewById(R.id.tab1),
                            findViewById(R.id.tab2),
                    };
                    for (int i = 0; i < tabs.length; i++) {
                        tabs[i].setSelected(false);
                    }
                    if (index >= 0 && index < tabs.length) {
                        tabs[index].setSelected(true);
                    }
                } catch (Exception e) {
                }
            }
        }, 180);
    }

    /**
     * First wizard step, with tab 0 and no back button. fadeAnimation true fades the guide in with
     * no exit animation; false uses the left-to-right slide.
     */
    void showFillGuideFragment(boolean fadeAnimation) {
        setSkipVisibility(false);
        setRegistForegroundVisibility(true);
        setBackButtonVisibility(false);

        setTabSelected(0);

        if (fillGuideFragment == null) {
            fillGuideFragment = new FillGuideFragment();
        }

        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction sft = sfm.beginTransaction();
        if (fadeAnimation) {
            sft.setCustomAnimations(android.R.anim.fade_in, 0);
        } else {
            sft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        sft.replace(R.id.content, fillGuideFragment);
        sft.commitAllowingStateLoss();

    }

    /**
     * Name step, with tab 0 and back hidden to match onBackPressed ignoring back here; animated
     * true slides right to left as a forward move, false left to right as a return.
     */
    void showFillUserNameFragment(boolean animated) {
        setSkipVisibility(false);
        setRegistForegroundVisibility(true);
        setBackButtonVisibility(false);

        setTabSelected(0);

        if (fillUserNameFragment == null) {
            fillUserNameFragment = new FillUserNameFragment();
        }

        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction sft = sfm.beginTransaction();
        if (animated) {
            sft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        } else {
            sft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        sft.replace(R.id.content, fillUserNameFragment);
        sft.commitAllowingStateLoss();
    }


    /**
     * Avatar step: the transaction is committed before the chrome updates; back is shown and tab 1
     * selected.
     */
    void showFillUserAvatarFragment(boolean animated) {
        if (fillUserAvatarFragment == null) {
            fillUserAvatarFragment = new FillUserAvatarFragment();
        }

        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction sft = sfm.beginTransaction();
        if (animated) {
            sft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        } else {
            sft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        sft.replace(R.id.content, fillUserAvatarFragment);
        sft.commitAllowingStateLoss();

        setRegistForegroundVisibility(true);
        setBackButtonVisibility(true);
        setSkipVisibility(true);
        setTabSelected(1);

    }

    /**
     * Gender step, tab 2 with back shown.
     */
    void showFillUserGenderFragment(boolean animated) {
        if (fillUserGenderFragment == null) {
            fillUserGenderFragment = new FillUserGenderFragment();
        }

        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction sft = sfm.beginTransaction();
        if (animated) {
            sft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        } else {
            sft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);

        }
        sft.replace(R.id.content, fillUserGenderFragment);
        sft.commitAllowingStateLoss();

        setRegistForegroundVisibility(true);
        setBackButtonVisibility(true);
        setSkipVisibility(false);
        setTabSelected(2);
    }

    /**
     * Height and weight step, also tab 2; it is the back target from both the goal and identity
     * steps.
     */
    void showWeightHeightFragment(boolean animated) {
        if (userHeightWeightFragment == null) {
            userHeightWeightFragment = new UserHeightWeightLoginFragment();
        }

        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction sft = sfm.beginTransaction();
        if (animated) {
            sft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        } else {
            sft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        sft.replace(R.id.content, userHeightWeightFragment);
        sft.commitAllowingStateLoss();

        setRegistForegroundVisibility(true);
        setBackButtonVisibility(true);
        setSkipVisibility(true);
        setTabSelected(2);
    }

    /**
     * Training goal step, tab 2 with back shown.
     */
    void showTrainGoal(boolean animated) {
        if (userTrainGoalFragment == null) {
            userTrainGoalFragment = new UserTrainGoalFragment();
        }

        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction sft = sfm.beginTransaction();
        if (animated) {
            sft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        } else {
            sft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        sft.replace(R.id.content, userTrainGoalFragment);
        sft.commitAllowingStateLoss();

        setRegistForegroundVisibility(true);
        setBackButtonVisibility(true);
        setSkipVisibility(false);
        setTabSelected(2);
    }

    /**
     * Final wizard step, tab 2; its next callback or skip ends the wizard through startFirstLogin.
     */
    void showTrainIdentity(boolean animated) {
        if (userTrainIdentityFragment == null) {
            userTrainIdentityFragment = new UserTrainIdentityFragment();
        }

        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction sft = sfm.beginTransaction();
        if (animated) {
            sft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        } else {
            sft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        sft.replace(R.id.content, userTrainIdentityFragment);
        sft.commitAllowingStateLoss();

        setRegistForegroundVisibility(true);
        setBackButtonVisibility(true);
        setSkipVisibility(false);
        setTabSelected(2);
    }



}
