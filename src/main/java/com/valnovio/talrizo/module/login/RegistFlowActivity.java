/*
 * Runs a registration wizard inside one container view, swapping a step fragment into R.id.content
 * for each question. Each step calls back through a listener interface this activity implements.
 * The callback copies a usable answer, as a string, into registContext's profile map and onto the
 * current user from ContextManager, then shows the next step. The forward path is guide, name,
 * avatar, gender, height and weight, then training identity, after which
 * FlowUtil.startFirstLoginActivity receives the filled registContext. Back and skip both look up
 * the fragment now in the container and map it to the previous or next step.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.data.RegistContext;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.login.infomation.FillGuideFragment;
import com.valnovio.talrizo.module.login.infomation.FillUserAvatarFragment;
import com.valnovio.talrizo.module.login.infomation.FillUserGenderFragment;
import com.valnovio.talrizo.module.login.infomation.FillUserNameFragment;

import java.util.List;

public class RegistFlowActivity extends BaseActivityPh implements FillGuideFragment.NextStepListener, FillUserNameFragment.NameListener, FillUserAvatarFragment.AvatarListener, FillUserGenderFragment.GenderListener, UserHeightWeightLoginFragment.HeightWeightListener, UserTrainGoalFragment.TrainGoalListener, UserTrainIdentityFragment.TrainIdentityListener {
    /**
     * Step fragments are created on first use by their show methods and kept here, so returning to
     * a step reuses the same instance and whatever it holds in its own fields.
     */
    FillGuideFragment fillGuideFragment;
    FillUserNameFragment fillUserNameFragment;
    FillUserAvatarFragment fillUserAvatarFragment;
    FillUserGenderFragment fillUserGenderFragment;

    UserHeightWeightLoginFragment heightWeightFragment;
    UserTrainGoalFragment trainGoalFragment;
    UserTrainIdentityFragment trainIdentityFragment;

    RegistFinishFragment registFinishFragment;

    /**
     * Collects the answers for the whole flow: profile entries under username, avatar, gender,
     * height, weight and train_goal, plus the identity labels. It is handed to
     * startFirstLoginActivity from the identity step.
     */
    RegistContext registContext = new RegistContext();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_regist_flow);
        // The foreground is shown before the first step; every show method except showRegistFinish
        // keeps it visible.
        findViewById(R.id.foreground).setVisibility(View.VISIBLE);
        showFillGuideFragment(true);
    }

    @Override
    public void onBackPressed() {
        // Back maps each step to its predecessor instead of popping a back stack, since the show
        // methods replace the fragment without adding to one. The guide, name and finish steps
        // swallow the press, so back cannot leave the wizard from them; only an unrecognised
        // fragment, or none at all, reaches super.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if(fragment instanceof FillGuideFragment) {
            return;
        }
        if(fragment instanceof FillUserNameFragment) {
            return;
        }
        if(fragment instanceof FillUserAvatarFragment) {
            showFillUserNameFragment(false);
            return;
        }
        if(fragment instanceof FillUserGenderFragment) {
            showFillUserAvatarFragment(false);
            return;
        }
        if(fragment instanceof UserHeightWeightLoginFragment) {
            showFillUserGenderFragment(false);
            return;
        }
        if(fragment instanceof UserTrainGoalFragment) {
            showWeightHeightFragment(false);
            return;
        }

        // The identity step returns to height and weight, matching the forward path, which goes
        // from height and weight straight to identity.
        if(fragment instanceof  UserTrainIdentityFragment) {
            showWeightHeightFragment(false);
            return;
        }

        if(fragment instanceof RegistFinishFragment) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onNextStep() {
        showFillUserNameFragment(true);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    public void onNextStepAfterFillUserAvatar(String avatarPath) {
        // A null, empty or whitespace-only path is not stored, yet the flow still advances; for
        // example "  " trims to length 0 and is skipped, while a usable path is stored untrimmed.
        if(avatarPath != null && avatarPath.trim().length() > 0) {
            registContext.getUserPofiles().put("avatar", avatarPath);
            ContextManager.getInstance().getCurrentUser().setAvatar(avatarPath);
        }
        showFillUserGenderFragment(true);
    }

    @Override
    public void onNextStepAfterFillUserGender(int gender) {
        // Zero is treated as no choice and is not stored; any other value is stored as its decimal
        // string, so 1 becomes "1".
        if(gender != 0) {
            registContext.getUserPofiles().put("gender", gender + "");
            ContextManager.getInstance().getCurrentUser().setGender(gender);
        }
        showWeightHeightFragment(true);
    }

    @Override
    public void onNextStepAfterFillUserName(String name) {
        // Same rule as for the avatar: a blank name is dropped, but the flow still moves on to the
        // avatar step.
        if(name != null && name.trim().length() > 0) {
            registContext.getUserPofiles().put("username", name);
            ContextManager.getInstance().getCurrentUser().setUsername(name);
        }
        showFillUserAvatarFragment(true);
    }

    @Override
    public void onNextStepAfterTrainGoal(String trainGoal) {
        if(trainGoal != null && trainGoal.trim().length() > 0) {
            registContext.getUserPofiles().put("train_goal", trainGoal);
            ContextManager.getInstance().getCurrentUser().setTrainGoal(trainGoal);
        }
        showTrainIdentity(true);
    }

    @Override
    public void onNextStepAfterTrainIdentity(List<String> labels) {
        // The labels are stored without any check, then the first-login screen is started; this
        // activity is not finished here, unlike the finish-step branch of onSkipClicked.
        registContext.setLabels(labels);
        FlowUtil.startFirstLoginActivity(getHostInterface(), registContext);
    }

    @Override
    public void onNextStepAfterUserHeightWeight(int height, int weight) {
        // Height and weight are stored with no zero check, unlike gender; 170 and 60 become "170"
        // and "60" in both the map and the user.
        registContext.getUserPofiles().put("height", height + "");
        registContext.getUserPofiles().put("weight", weight + "");
        ContextManager.getInstance().getCurrentUser().setHeight(String.valueOf(height));
        ContextManager.getInstance().getCurrentUser().setWeight(String.valueOf(weight));
        showTrainIdentity(true);
    }

    /**
     * Skip advances one step without storing anything, so values already on registContext or the
     * user stay as they were. From the identity step it sets RESULT_OK and starts first login with
     * the context as filled so far; from the finish step it sets RESULT_OK and closes the
     * activity.
     */
    public void onSkipClicked(View v) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if(fragment instanceof FillGuideFragment) {
            showFillUserNameFragment(true);
        }
        else if(fragment instanceof FillUserNameFragment) {
            showFillUserAvatarFragment(true);
        }
        else if(fragment instanceof FillUserAvatarFragment) {
            showFillUserGenderFragment(true);
        }
        else if(fragment instanceof FillUserGenderFragment) {
            showWeightHeightFragment(true);
        }
        else if(fragment instanceof UserHeightWeightLoginFragment) {
            showTrainIdentity(true);
        }
        else if(fragment instanceof UserTrainGoalFragment) {
            showTrainIdentity(true);
        }
        else if(fragment instanceof UserTrainIdentityFragment) {
            setResult(RESULT_OK);
            FlowUtil.startFirstLoginActivity(getHostInterface(), registContext);
        }
        else if(fragment instanceof RegistFinishFragment) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void setBackButtonVisibility(boolean show) {
        findViewById(R.id.menuBack).setVisibility(show?View.VISIBLE:View.GONE);
    }

    public void setRegistForegroundVisibility(boolean show) {
        findViewById(R.id.foreground).setVisibility(show?View.VISIBLE:View.GONE);
    }

    public void setSkipVisibility(boolean show) {
        // The skip button is always kept hidden, whatever is requested
        try {
            findViewById(R.id.skipOver).setVisibility(View.GONE);
        } catch(Exception e) {
        }
    }

    /**
     * Updates the three step tabs on the main thread after a delay of 180. All three are cleared
     * first, then only an index from 0 to 2 is selected; any other index, such as -1, leaves none
     * selected. Exceptions, for instance from a missing tab view, are ignored.
     */
    public void setTabSelected(final int index) {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View[] vs = new View[] { findViewById(R.id.tab0), findViewById(R.id.tab1), findViewById(R.id.tab2), };
                    for(int i=0; i<3; i++) {
                        vs[i].setSelected(false);
                    }
                    if(index>=0 && index<3) {
                        vs[index].setSelected(true);
                    }
                } catch(Exception e) {
                }
            }
        }, 180);
    }

    /**
     * Each show method follows one pattern: create the fragment once, pick animations by
     * direction, replace the container's content and set the surrounding views for the step.
     * Forward calls pass true, which gives a fade here and a right-to-left slide in the other
     * steps; back passes false for a left-to-right slide.
     */
    void showFillGuideFragment(boolean fromRight) {
        setSkipVisibility(false);
        setRegistForegroundVisibility(true);
        setBackButtonVisibility(false);
        setTabSelected(0);
        if(fillGuideFragment == null) {
            fillGuideFragment = new FillGuideFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(fromRight) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved, where commit would throw; such a transaction can be lost if the activity is
        // later restored.
        ft.replace(R.id.content, fillGuideFragment).commitAllowingStateLoss();
    }


    void showFillUserNameFragment(boolean fromRight) {
        setSkipVisibility(false);
        setRegistForegroundVisibility(true);
        // The name step hides the back button, matching onBackPressed, which ignores back on this
        // step.
        setBackButtonVisibility(false);
        setTabSelected(0);
        if(fillUserNameFragment == null) {
            fillUserNameFragment = new FillUserNameFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(fromRight) {
            ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        ft.replace(R.id.content, fillUserNameFragment).commitAllowingStateLoss();
    }

    void showFillUserAvatarFragment(boolean fromRight) {
        if(fillUserAvatarFragment == null) {
            fillUserAvatarFragment = new FillUserAvatarFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(fromRight) {
            ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        ft.replace(R.id.content, fillUserAvatarFragment).commitAllowingStateLoss();
        setRegistForegroundVisibility(true);
        // The avatar step is the first with a visible back button, and it lights tab 1.
        setBackButtonVisibility(true);
        setSkipVisibility(true);
        setTabSelected(1);
    }

    void showFillUserGenderFragment(boolean fromRight) {
        if(fillUserGenderFragment == null) {
            fillUserGenderFragment = new FillUserGenderFragment();
        }
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        if(fromRight) {
            ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        ft.replace(R.id.content, fillUserGenderFragment).commitAllowingStateLoss();
        setRegistForegroundVisibility(true);
        setBackButtonVisibility(true);
        setSkipVisibility(false);
        // Gender, height and weight, goal and identity all share tab 2.
        setTabSelected(2);
    }

    void showWeightHeightFragment(boolean fromRight) {
        if(heightWeightFragment == null) {
            heightWeightFragment = new UserHeightWeightLoginFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(fromRight) {
            ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        ft.replace(R.id.content, heightWeightFragment).commitAllowingStateLoss();
        setRegistForegroundVisibility(true);
        setBackButtonVisibility(true);
        setSkipVisibility(true);
        setTabSelected(2);
    }

    void showTrainGoal(boolean fromRight) {
        if(trainGoalFragment == null) {
            trainGoalFragment = new UserTrainGoalFragment();
        }
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        if(fromRight) {
            ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        ft.replace(R.id.content, trainGoalFragment).commitAllowingStateLoss();
        setRegistForegroundVisibility(true);
        setBackButtonVisibility(true);
        setSkipVisibility(false);
        setTabSelected(2);
    }

    void showTrainIdentity(boolean fromRight) {
        if(trainIdentityFragment == null) {
            trainIdentityFragment = new UserTrainIdentityFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(fromRight) {
            ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        ft.replace(R.id.content, trainIdentityFragment).commitAllowingStateLoss();
        setRegistForegroundVisibility(true);
        setBackButtonVisibility(true);
        setSkipVisibility(false);
        setTabSelected(2);
    }

    void showRegistFinish(boolean fromRight) {
        if(registFinishFragment == null) {
            registFinishFragment = new RegistFinishFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(fromRight) {
            ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
        }
        ft.replace(R.id.content, registFinishFragment).commitAllowingStateLoss();
        // The finish step hides the foreground and leaves the back button and tabs as the previous
        // step set them.
        setRegistForegroundVisibility(false);
    }
}
