/*
 * Shows the current user's profile analysis: avatar, name, gender icon, BMI value with a position
 * marker on a BMI scale, and description texts matched by gender, BMI level and training goal.
 * init sets the layout, renders at once through reloadUiNow, and wires the recommendation button
 * to open home. The back key is ignored when the screen was started for a result by the splash or
 * registration activity.
 */
package com.valnovio.talrizo.module.setting;

import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserAnalysisBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.AnalysisReportManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.login.RegistFlowActivity;

public class ProfileAnalyseActivity extends BaseActivityPh {
    // Places the indicator on a scale starting at BMI 14.5 and spanning 17.4 units; repeated until layout is done.
    private void updateBmiIndicator(final float bmi) {
        final View target = findViewById(R.id.bmiIndicator);

        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Example: with bmi 22, a parent 348 px wide and a 20 px indicator, (22 - 14.5) *
                // (348 / 17.4) = 150, minus half the width gives x = 140. The clamp pins BMI
                // values below or beyond the scale to the parent's left or right edge.
                int w = target.getWidth();
                int rw = ((ViewGroup) target.getParent()).getWidth();
                int x =  (int) ((bmi - 14.5f) * (rw / 17.4f)) - (w >> 1) ;
                x = Math.min(Math.max(0, x), rw - w);
                target.setX(x);
            }
        };
        // Runs at 0, 150, 250, 350 and 500 ms; each run reads the widths afresh, since they can be
        // 0 before layout, so the last run uses the settled sizes.
        target.post(run);
        target.postDelayed(run, 150);
        target.postDelayed(run, 250);
        target.postDelayed(run, 350);
        target.postDelayed(run, 500);
    }

    private void updateDescItem(View item, String desc) {
        // Null, empty or whitespace-only text hides the whole item instead of showing a blank row.
        if (desc != null && desc.trim().length() > 0) {
            ((TextView) item.findViewById(R.id.textView)).setText(desc);
            item.setVisibility(View.VISIBLE);
        } else {
            item.setVisibility(View.GONE);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.user_analyse);
        reloadUiNow();
        findViewById(R.id.recommendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startHome(ProfileAnalyseActivity.this.getActivity(), 1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // getCallingActivity is non-null only when the screen was started for a result; in that
        // case, from splash or registration, back does nothing.
        ComponentName cf = this.getCallingActivity();
        if (cf != null && cf.getClassName() != null && (cf.getClassName().equals(SplashActivity.class.getName()) || cf.getClassName().equals(RegistFlowActivity.class.getName()))) {
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
        LazyLoadingImageView avatar = (LazyLoadingImageView) findViewById(R.id.avatar);
        TextView userName = (TextView) findViewById(R.id.userName);
        ImageView userGender = (ImageView) findViewById(R.id.userGender);
        TextView bmi = (TextView) findViewById(R.id.bmi);
        TextView descTitle = (TextView) findViewById(R.id.descTitle);

        UserBean user = ContextManager.getInstance().getCurrentUser();
        avatar.setImageId(user.getAvatar(), "small2");

        userName.setText(user.getUsername());
        // Gender 1 gets the male icon and any other value the female one. The icon is visible only
        // for 1 or 2, so other values show nothing.
        userGender.setImageResource(user.getGender() == 1 ? R.drawable.male_1 : R.drawable.female_1);
        userGender.setVisibility(user.getGender() == 1 || user.getGender() == 2 ? View.VISIBLE : View.GONE);
        float bmiF = UserBean.calculateBmi(user);
        // BMI is shown with two decimals, and the same unrounded value places the indicator.
        bmi.setText("" + FormatUtil.formatNumberWithDecimal(bmiF, 2));
        updateBmiIndicator(bmiF);

        UserAnalysisBean userAnalysisBean = AnalysisReportManager.getInstance().getMatchedAnalysis(
                user.getGender(), UserBean.getBmiLevel(bmiF), user.getTrainGoal());
        // With no matching analysis the title gets null, which TextView shows as empty text, so
        // the next line hides it.
        descTitle.setText(userAnalysisBean != null ? userAnalysisBean.getDesc1() : null);
        descTitle.setVisibility(descTitle.getText().length() > 0 ? View.VISIBLE: View.GONE );

        updateDescItem(findViewById(R.id.desc0), userAnalysisBean != null ? userAnalysisBean.getDesc2() : null);
        updateDescItem(findViewById(R.id.desc1), userAnalysisBean != null ? userAnalysisBean.getDesc3() : null);

        // The third description slot is always hidden.
        updateDescItem(findViewById(R.id.desc2), null);

    }
}
