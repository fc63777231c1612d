package com.valnovio.talrizo.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.IContext;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.BackgroundExecutor;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.PushMessageHandler;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.ui.NavBar;

/**
 * The phone app's screen: the core activity plus the nav bar, the no-result view and the
 * IContext face that the app's screens use.
 */
public abstract class BaseActivityPh<T extends ModelNotifier> extends BaseActivity<T> implements IContext {

    /**
     * The model hook of the app's screens: createModel(Bundle) or createModel(); with neither, the
     * core default.
     */
    @Override
    protected T onCreateModel(Bundle args) {
        T model = createModel(args);
        return model != null ? model : super.onCreateModel(args);
    }

    protected T createModel(Bundle args) {
        return createModel();
    }

    protected T createModel() {
        return null;
    }

    /** Typed as the screen itself, so it can be handed to helpers that take an IContext or a ControllerHost. */
    @Override
    public BaseActivityPh getIContext() {
        return this;
    }

    @Override
    public void runOnAsyncThread(Runnable runnable) {
        BackgroundExecutor.runOnMultiThreadQueue(runnable);
    }

    public BaseActivityPh getBaseActivity() {
        return this;
    }

    public ControllerHost getActivityContext() {
        return this;
    }

    /**
     * Pushes that came with no screen open (the app is launched for them) or on the splash wait in
     * PushMessageHandler's queue for a screen other than the splash: the first one resumed opens them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!(this instanceof SplashActivity)) {
            PushMessageHandler.handlePushMessage(this);
        }
    }

    /** Queues a reload of the screen from its model. */
    public void requestReloadUi() {
        reloadUiSafely();
    }

    public void showLoading() {
        showDefaultLoading();
    }

    public void hideLoading() {
        dismissLoading();
    }

    public boolean isInFront() {
        return resumed;
    }

    public NavBar getNavBar() {
        return (NavBar) findViewById(R.id.navbar);
    }

    public NavBar getTitleBar() {
        return getNavBar();
    }

    public void setNoResultVisibility(boolean visible) {
        View noResult = findViewById(R.id.noResult);
        if (noResult != null) {
            noResult.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setNoResultText(String text) {
        View tv = findViewById(R.id.noResultText);
        if (tv instanceof TextView) {
            ((TextView) tv).setText(text);
        }
    }

    /** The terms link of a screen (its layout names it in android:onClick); screens with one override it. */
    public void onProtocolClicked(View view) {
    }

    /**
     * A "wake up my friends" push that arrives while a screen is open: the user is already in the
     * app, so there is nobody to remind (the push manager shows its reminder only from the
     * background).
     */
    public void handleWakeUpFriends() {
    }
}
