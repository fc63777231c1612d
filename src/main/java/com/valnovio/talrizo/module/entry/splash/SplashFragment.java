/*
 * Plays the splash intro animation. One second after the activity is created, the icon runs an
 * animation loaded from resources. When that animation ends, the saying view widens from zero to
 * its parent's width while the logo fades in. Each step is chained from the end of the one before.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

public class SplashFragment extends BaseFragmentPh {

    /**
     * Zero keeps the image from the layout. Any other value replaces the logo image when the words
     * animation starts.
     */
    private int wordsImageResId;

    /**
     * When false, the logo is set to GONE, so only the saying view visibly animates.
     */
    private boolean showAppStoreLogo = false;

    @Override
    protected void onPreCreate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    private void showIconAnimation(final View view){
        View iconView = view.findViewById(R.id.icon);
        iconView.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.splash_icon);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the words animation from onAnimationEnd makes it follow the icon rather
                // than run alongside it.
                showWordsAnimation(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconView.startAnimation(animation);

    }

    private void showWordsAnimation(final View view){
        final View saying = view.findViewById(R.id.saying);
        final ImageView appStoreLogo = (ImageView) view.findViewById(R.id.appStoreLogo);
        appStoreLogo.setVisibility(showAppStoreLogo? View.VISIBLE : View.GONE);
        if (wordsImageResId!=0) {
            appStoreLogo.setImageResource(wordsImageResId);
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, with a 1080 px parent at interpolatedTime 0.5, the width becomes
                // 540 px. requestLayout makes each frame's new width take effect.
                saying.getLayoutParams().width = (int) (interpolatedTime * ((ViewGroup)saying.getParent()).getWidth());
                saying.requestLayout();
                appStoreLogo.setAlpha(interpolatedTime);
            }
        };
        // Waits 200 ms after the icon ends, then runs for 1000 ms, slowing toward the end.
        animation.setStartOffset(200);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        saying.startAnimation(animation);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed during the 1 s delay, so the animation is
                // skipped when getView returns null.
                View view = getView();
                if (view != null) {
                    showIconAnimation(view);
                }
            }
        }, 1000);
    }

    @Override
    protected void reloadUi(com.talrizo.core.app.ModelNotifier changed) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the channel name from the manifest meta-data. The check below compares it
        // case-insensitively against a fixed list.
        String channel = AppManager.getApplicationInfoMetaValue("UMENG_CHANNEL");
        if (channel!=null && !(channel.equalsIgnoreCase("QQ")||channel.equalsIgnoreCase("leshi") || channel.equalsIgnoreCase("baidu") || channel.equalsIgnoreCase("360") || channel.equalsIgnoreCase("pp") || channel.equalsIgnoreCase("huawei") || channel.equalsIgnoreCase("sogou") || channel.equalsIgnoreCase("mi"))) {
            channel.equalsIgnoreCase("common");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash, container, false);
    }




}
