/*
 * Drives the overlay shown when a run starts: a coloured oval grows from the touched button, then
 * a countdown runs before the caller's finish callback. When the oval ends,
 * startRunAnimationCountDown alternates with CountDownRunnable and NextCountDownRunnable through
 * the package-visible startCountDownText until the count reaches zero.
 */
package com.valnovio.talrizo.module.run;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talrizo.core.app.Controller;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.ui.OvalScaleUpAnimationView;

public class RunMapActivityStartAnimationController extends Controller {
    @BindView(R.id.startAnimationScaleUpView)
    private OvalScaleUpAnimationView bgView;

    @BindView(R.id.startCountDownText)
    TextView startCountDownText;


    @Override
    public void init(Bundle savedData) {
    }

    /**
     * A count of zero or less ends the chain and runs onFinish on the caller's thread; otherwise a
     * step for this number is posted to the UI thread. Starting from 3, the screen shows 3, 2 and
     * 1 a second apart, then onFinish runs.
     */
    final void startRunAnimationCountDown(final int count, final Runnable onFinish) {
        if (count <= 0) {
            onFinish.run();
        } else {
            MainThreadUtil.runOnUiThread(new CountDownRunnable(this, count, onFinish));
        }
    }

    /** Hides the overlay once the run has started. */
    public void dismiss() {
        bgView.setVisibility(View.GONE);
        startCountDownText.setVisibility(View.GONE);
        this.setVisibility(View.GONE);
    }

    public void showStartRunAnimation(final View touchedButton, int colorId, final Runnable onFinish) {
        this.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.VISIBLE);
        startCountDownText.setVisibility(View.INVISIBLE);

        this.getView().bringToFront();


        bgView.setVisibility(View.VISIBLE);
        int x[] = new int[2];
        touchedButton.getLocationOnScreen(x);

        bgView.setPivotX(bgView.getLayoutParams().width >> 1);
        // Screen height minus the content view's height; the Y pivot is shifted up by this
        // difference.
        int statusBarHeight = getContext().getResources().getDisplayMetrics().heightPixels - getActivity().findViewById(Window.ID_ANDROID_CONTENT).getHeight();
        bgView.setPivotY((bgView.getLayoutParams().height >> 1) - statusBarHeight);

        bgView.setScaleX(1.0f);
        bgView.setScaleY(1.0f);

        bgView.setDuration(500);
        // The oval is centred on the touched button's centre in screen coordinates and grows from
        // radius 0 to the larger of the view's width and height over 500 ms.
        bgView.setCenter(x[0] + (touchedButton.getWidth() >> 1), x[1] + (touchedButton.getHeight() >> 1));
        bgView.setRadiusStart(0);
        bgView.setRadiusEnd(Math.max(bgView.getWidth(), bgView.getHeight()));
        bgView.setColor(colorId);
        bgView.setAnimationListener(new OvalScaleUpAnimationView.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                // The countdown is skipped if the controller has lost its view by the time the
                // oval finishes.
                if (getView() != null) {
                    startRunAnimationCountDown(3, new Runnable() {
                        @Override
                        public void run() {
                            onFinish.run();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRun(float f) {

            }
        });
        bgView.start();
    }



}
