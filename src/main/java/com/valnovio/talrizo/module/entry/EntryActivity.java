/*
 * Splash screen that chains two animations and starts an entry task. onCreate plays a glint
 * animation; when it ends, SplashAnimationListener calls startSayingAnimation, which widens the
 * saying view over one second. EntryTask starts right away alongside the animations and is not
 * kept after onCreate returns.
 */
package com.valnovio.talrizo.module.entry;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class EntryActivity extends BaseActivityPh {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        View glintArea = findViewById(R.id.glint_area);

        Animation glintAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.glint_step_2);
        // Fill-after keeps the glint's last frame on screen instead of snapping back when it ends.
        glintAnimation.setFillAfter(true);
        glintAnimation.setAnimationListener(new SplashAnimationListener(this));
        glintArea.startAnimation(glintAnimation);

        final EntryTask checker = new EntryTask(this);

        // The task starts while the glint is still playing, so the splash does not wait for the
        // animations before it runs.
        checker.excute();

    }

    /**
     * Called from SplashAnimationListener.onAnimationEnd; it relies on the layout set in onCreate
     * to find the saying view.
     */
    final void startSayingAnimation() {
        View sayingArea = findViewById(R.id.saying);
        SayingWidthAnimation widthAnimation = new SayingWidthAnimation(this, sayingArea);

        widthAnimation.setDuration(1000);
        // Deceleration makes the width grow quickly at first and slowly near full width.
        widthAnimation.setInterpolator(new DecelerateInterpolator());
        sayingArea.startAnimation(widthAnimation);
    }

    @Override
    protected void reloadUi(ModelNotifier tracker) {

    }

    @Override
    protected void init(Bundle savedState) {

    }
}
