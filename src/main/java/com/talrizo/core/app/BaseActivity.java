/*
 * Base screen that ties a model, annotation-bound views and controllers, one reusable loading
 * dialog and app-wide foreground tracking to the activity lifecycle. onCreate merges intent extras
 * with saved state into launchArgs and restores a PayContext from them. It then builds and
 * subscribes the model, inflates the root view and finally calls the subclass's init. Every
 * content-view call binds annotated views and clicks and collects controllers, which follow
 * start/stop and pause/resume and can block back presses. The static appActive flag is shared by
 * all subclasses: it turns on at the first onStart and off when the top activity stops, which runs
 * the onAppActive and onAppDeactive hooks.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.R;
import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.CacheManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;

public abstract class BaseActivity<T extends ModelNotifier> extends FragmentActivity implements ControllerHost, ModelNotifier.ModelListener {

    /**
     * Shared by every BaseActivity instance. It is set in onStart and cleared in onStop, but only
     * by the activity AppManager reports on top.
     */
    protected static boolean appActive = false;

    /**
     * Wall-clock milliseconds of the last switch from inactive to active, written in onStart.
     */
    private static long activeStartTime = 0;

    /**
     * Built lazily by showLoadingDialog and reused across show and dismiss; onDestroy dismisses it
     * and drops the reference.
     */
    private Dialog loadingDialog;
    /**
     * Cache for getView, cleared in onDestroy.
     */
    private View rootView;

    /**
     * Milliseconds at this screen's most recent onStart.
     */
    private long startTime;
    protected T model;
    protected Bundle launchArgs;
    /**
     * Pending exit check armed by scheduleIdleCheck; onAppActive stops and clears it.
     */
    protected ScheduledTask idleCheckTask;

    protected boolean created = false;
    /**
     * resumed is true between onResume and onPause; started is true between onStart and onStop.
     */
    protected boolean resumed = false;
    protected boolean started = false;

    /**
     * Default context, kept when the launch args carry no parsable "KEY_O_PAY_CONTEXT" value.
     */
    private PayContext payContext = new PayContext();
    /**
     * Filled by every content-view call; the result, back and lifecycle handlers iterate it.
     */
    UniqueList<Controller> controllers = new UniqueList<Controller>();

    /**
     * Starts from the intent extras and lays args over them, so a key present in both takes the
     * args value: extras {id=1} with args {id=2} give id=2. With neither, the result is an empty
     * bundle. If reading the intent throws, args comes back as is, or an empty bundle when args is
     * null.
     */
    protected Bundle fixArgs(Bundle args) {
        try {
            Bundle extra = getIntent().getExtras();
            if (extra == null) {
                extra = new Bundle();
            }
            if (args != null) {
                extra.putAll(args);
            }
            return extra;
        } catch(Exception e) {
            return args == null ? new Bundle() : args;
        }
    }

    public UniqueList<Controller> getAllControllers() {
        return controllers;
    }

    @Override
    public View getView() {
        // Looked up once on first use; onDestroy resets it to null.
        if (rootView == null) {
            rootView = findViewById(android.R.id.content);
        }
        return rootView;
    }

    @Override
    public Bundle getLaunchArgs() {return launchArgs;}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each controller gets the result in turn. A throwing controller is logged and skipped, so
        // the remaining ones and super, which forwards the result to fragments, still run.
        for(Controller controller : getAllControllers()) {
            try {
                controller.handleActivityResult(requestCode, resultCode, data);
            } catch(Exception e) {
                ViewUtil.printError("Controller, onActivityResult", e);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @BindClick(name={"back", "backButton"})
    public final void onBackButtonClicked(View v) {
        try {
            onBackPressed();
        } catch(Exception e) {

        }
    }

    @BindClick(name={"back", "backButton"})
    public final void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch(Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // If any controller reports busy, the back press is swallowed; only when none is busy does
        // the default back behaviour run.
        for(Controller controller : controllers) {
            if (controller.isBusy()) {
                return;
            }
        }

        try {
            super.onBackPressed();
        } catch(Exception e) {

        }
    }

    public void onBackgroundClicked(View v) {
        ViewUtil.hideSoftKeyboard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Annotated objects are bound before onPreCreate, so subclass hooks can already use them.
        AnnotationUtil.bindObj(this);

        try {
            // Both run before super.onCreate, so the orientation is requested before the framework
            // creates the activity; any failure in them is ignored.
            onPreCreate();
            lockPortrait();
        } catch(Throwable e) {
        }

        super.onCreate(savedInstanceState);

        onPostCreate();

        // Registers with AppManager, whose top activity onStop and the idle check consult;
        // onDestroy removes it again.
        AppManager.getInstance().addActivity(this);

        if (getActionBar() != null) {
            hideProgressBar();
        }

        // On a first launch savedInstanceState is null, so launchArgs is just the intent extras.
        // On recreation the saved copy written by onSaveInstanceState is laid over them.
        this.launchArgs = fixArgs(savedInstanceState);

        // The pay context travels as a JSON string under this key; a null parse result keeps the
        // default PayContext.
        PayContext payContext = JsonUtil.fromJsonString(launchArgs.getString("KEY_O_PAY_CONTEXT"), PayContext.class);
        if (payContext!=null) {
            this.payContext = payContext;
        }

        // The listener is added before init, so model changes fired during init already reach
        // reloadUi.
        this.model = onCreateModel(launchArgs);
        if (this.model!=null) {
            this.model.addListener(this);
        }

        // Setting the view goes through the overridden setContentView, which binds views, clicks
        // and controllers before init runs.
        View rootView = AnnotationUtil.inflateRootView(this, this, null);
        if (rootView!=null) {
            setContentView(rootView);
        }

        try {
            // If init throws, caches are trimmed, the error is logged and the activity is finished
            // rather than left half-built.
            init(launchArgs);
        } catch(Throwable t) {
            CacheManager.getInstance().trimCache();
            ViewUtil.printError("init", t);
            finish();
        }
    }

    /**
     * The default model is a plain ModelNotifier cast unchecked to T; subclasses whose T is a
     * narrower type override this to supply their own.
     */
    protected T onCreateModel(Bundle args) {
        try {
            return (T)new ModelNotifier();
        } catch(Exception e) {
            return null;
        }
    }

    protected void onPreCreate() {
    }

    protected void onPostCreate() {
    }

    @Override
    protected void onDestroy() {
        // Unbinding happens while the views still exist. The content is then replaced with an
        // empty view, dropping the old hierarchy before super.onDestroy.
        try{
            AnnotationUtil.unbindClick(this, getView());
            AnnotationUtil.unbindView(this);
            AnnotationUtil.unbindObj(this);
            AnnotationUtil.unbindController(this);

        } catch(Throwable e) {
            ViewUtil.printError("onDestory::unbind", e);
        }
        try {
            setContentView(new View(this));
        } catch (Throwable e){}
        try {
            super.onDestroy();
        } catch(Throwable e) {
            ViewUtil.printError("onDestory", e);
        }
        // After this, AppManager no longer reports this screen as top.
        AppManager.getInstance().removeActivity(this);

        this.rootView = null;

        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void onExitClicked(View v) {
        finish();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Photo memory and network caches are released before a collection is requested.
        PhotoUtil.clearPhotoMemory(getContext());

        CacheManager.getInstance().trimCache();

        System.gc();
    }

    @Override
    public void onModelChanged() {
        // Model callbacks may arrive off the UI thread, so the reload is posted there; any
        // exception from reloadUi is swallowed.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reloadUi(model);
                } catch (Exception e){
                }
            }
        });
    }

    @Override
    public void onModelResponseError(final ResponseBean response) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showNetworkError(getContext(), response);
            }
        });
    }

    @Override
    public void onModelUpdate(int type) {
        // The update type is ignored; every update triggers a full reload.
        onModelChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button goes through the back path, so busy controllers can block
        // it too.
        if (item.getItemId()==android.R.id.home){
            onBackClicked(item.getActionView());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppManager.getInstance().hasAgreedPrivacy();

        resumed = false;

        // Controllers are hidden on pause and shown again on resume, on top of the start/stop
        // calls.
        for(Controller controller : controllers) {
            controller.onHide();
        }
        // The activity is sent as the payload so listeners can tell which screen paused.
        NotificationCenter.getInstance().notify("NOTIFICATION_ACTIVITY_PAUSE", this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework has handled the result, it is handed to PermissionUtil on the UI
        // thread.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.handlePermissionCheckResult(requestCode, permissions, grantResults);
            }
        });
    }

    @Override
    protected void onResume() {
		super.onResume();

        resumed = true;

        AppManager.getInstance().hasAgreedPrivacy();

        for(Controller controller : controllers) {
            controller.onShow();
        }
        NotificationCenter.getInstance().notify("NOTIFICATION_ACTIVITY_RESUME", this);

	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Intent extras are copied into the saved state so fixArgs can rebuild launchArgs
            // after recreation; if copying throws, the state is saved without them.
            Intent intent = getIntent();
            Bundle extra = intent == null ? null : intent.getExtras();
            outState.putAll(extra);
        } catch(Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        this.started = true;
        for(Controller controller : controllers) {
            controller.onShow();
        }

        // Only the first screen to start while the app is inactive runs the activation path; later
        // starts during the same active spell skip it.
        if (!appActive) {
            appActive = true;

            activeStartTime = System.currentTimeMillis();

            try {
                onAppActive();
            } catch(Throwable e){
                ViewUtil.printError("onAppActive", e);
            }

            // AppManager is told about the foreground before observers receive
            // NOTIFICATION_APP_ACTIVE.
            AppManager.getInstance().setIsInFront(true);

            NotificationCenter.getInstance().notify("NOTIFICATION_APP_ACTIVE", null);
        }

        startTime = System.currentTimeMillis();
    }

    public boolean isLandscape() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation== Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Dismisses on the UI thread but keeps the dialog, so the next showLoading reuses it.
     */
    private void dismissLoadingDialog() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog !=null) {
                        loadingDialog.dismiss();
                    }
                } catch(Throwable e) {
                }
            }
        });
    }

    /**
     * Returning to the foreground stops and clears the pending idle exit check held in
     * idleCheckTask.
     */
    protected void onAppActive() {
        AppManager.getInstance().hasAgreedPrivacy();

        if (idleCheckTask !=null) {
            idleCheckTask.stop();
            idleCheckTask =null;
        }

        try {
            AppHelper.onAppActive(getApplicationContext());
        }catch (Throwable e) {}
    }

    protected void onAppDeactive() {

        // The cleanup runs on a background queue. Each step has its own try, so one failure
        // doesn't skip the rest: caches are flushed before they are trimmed, then the simple cache
        // is saved and photo memory cleared.
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheManager.getInstance().flushCache();
                } catch(Exception e){
                }

                try {
                    CacheManager.getInstance().trimCache();
                } catch(Exception e){
                }

                try {
                    SimpleCache.getInstance().save();
                } catch(Exception e){
                }

                try {
                    PhotoUtil.clearPhotoMemory(BaseActivity.this.getContext());
                } catch(Exception e){
                }
            }
        });

        // Armed right after the cleanup is queued, so an app left in the background exits later.
        scheduleIdleCheck();

        try {
            AppHelper.onAppDeactive(getApplicationContext());
        }catch (Throwable e) {}
    }

    // After ten minutes in the background, exits the app if it is still inactive.
    public void scheduleIdleCheck() {

        // Stopping the previous task keeps at most one check pending per activity.
        if (idleCheckTask !=null) {
            idleCheckTask.stop();
        }

        idleCheckTask =new ScheduledTask(){
            @Override
            public void onRun() {
                // When the task runs, the app exits only if the top screen is a BaseActivity that
                // is not resumed and appActive is still false.
                Activity top = AppManager.getInstance().getTopActivity();
                if (top!=null && top instanceof BaseActivity && !((BaseActivity)top).isResumed() && !appActive) {
                    AppManager.getInstance().exitApp();
                }
            }
        };

        // 1000 × 60 × 10 = 600,000 ms.
        TaskScheduler.schedule(idleCheckTask, 1000L * 60 * 10);

    }

    /**
     * Called from onCreate before super; subclasses override it to allow other orientations.
     */
    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Renders the model. It is invoked on the UI thread by the model callbacks and the reload
     * helpers.
     */
    protected abstract void reloadUi(T model);

    /**
     * Posted to the UI thread; onCreate calls it when an action bar exists.
     */
    public void hideProgressBar() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /**
     * Called once from onCreate after the model and content view exist; throwing finishes the
     * activity.
     */
    protected abstract void init(final Bundle args);

    @Override
    protected void onStop() {
        super.onStop();

        this.started = false;

        // Controllers are hidden before the foreground check below.
        for(Controller controller : controllers) {
            controller.onHide();
        }

        // The app counts as backgrounded only when the stopping activity is the one AppManager
        // reports on top. Stops of any other screen leave appActive set.
        if (appActive) {
            if (AppManager.getInstance().getTopActivity() == this) {
                appActive = false;

                try {
                    onAppDeactive();
                }catch (Throwable e) {
                    ViewUtil.printError("onAppDeactive", e);
                }

                AppManager.getInstance().setIsInFront(false);
                NotificationCenter.getInstance().notify("NOTIFICATION_APP_DEACTIVE", null);

            }
        }
    }

    public void onTitleClicked(View view) {
        // Scrolls the list inside the content view back to its top.
        ViewUtil.listViewScrollToTop(findViewById(android.R.id.content));
    }

    public final void onOpClicked(View v){

    }

    /** Reloads the screen from its model at once when called on the UI thread, else as soon as it can. */
    public void reloadUiNow() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadUi(model);
            }
        });
    }

    /**
     * Same as reloadUiNow, except any Throwable from reloadUi is swallowed.
     */
    protected final void reloadUiSafely() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reloadUi(model);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Both methods apply the same fade pair. Call them right after startActivity or finish so the
     * pending transition is replaced.
     */
    public void enterFadeTransition(){
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void exitFadeTransition(){
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void showDefaultLoading() {
        // Gives a dialog with no text that the user can't cancel.
        showLoading(true);
    }

    /** Set once this screen has opened the pay screen for a purchase (FlowUtil.startProgramPay). */
    protected boolean payStarted = false;

    public void markPayStarted() {
        payStarted = true;
    }

    @Override
    public PayContext getPayContext() {
        return payContext;
    }

    public void showLoading(String msg) {
        // A non-empty message makes the text visible; the dialog can't be cancelled.
        showLoadingDialog(msg, false);
    }

    @Override
    public void showLoading(boolean show) {
        // The flag sets only cancelability. showLoading(true) shows a dialog the user can't
        // cancel, showLoading(false) one that back or an outside touch dismisses, and both show it
        // with no text.
        showLoadingDialog("", !show);
    }

    private void showLoadingDialog(final String msg, final boolean cancelable) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built once. The window feature has to be requested before setContentView,
                    // which fixes the order of these calls.
                    if (loadingDialog == null) {
                        loadingDialog = new Dialog(getActivity());
                        loadingDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);

                        loadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                        loadingDialog.setContentView(R.layout.common_loading_view);

                        loadingDialog.setCanceledOnTouchOutside(false);

                        loadingDialog.setCancelable(false);
                    }

                    // The cancel flags are reset on every show, since the same dialog serves calls
                    // with different cancelability.
                    loadingDialog.setCanceledOnTouchOutside(cancelable);
                    loadingDialog.setCancelable(cancelable);

                    TextView tv = (TextView) loadingDialog.findViewById(R.id.text);
                    tv.setText(msg);
                    // A null or empty message hides the text view.
                    tv.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);

                    loadingDialog.show();

                } catch (Throwable e) {

                }
            }
        });
    }

    @Override
    public void showLoading(String msg, boolean toast) {
        // toast true gives a dialog the user can't cancel, false a cancelable one.
        if (toast) {
            showLoadingDialog(msg, false);
        } else {
            showLoadingDialog(msg, true);
        }
    }

    public void showNetworkError(final ResponseBean loadError) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showNetworkError(getActivity(), loadError);
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Binding follows super so the annotated views can be found in the new hierarchy. The
        // controllers found are appended to controllers, and so are those found by each later
        // content call.
        super.setContentView(layoutResID);
        AnnotationUtil.bindClick(this);
        AnnotationUtil.bindView(this);

        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindClick(this);

        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindClick(this);

        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindClick(this);

        controllers.addAll(AnnotationUtil.bindController(this));
    }

    public void showLoading(long delayMillis) {
        // Shows a cancelable dialog without text and dismisses it after delayMillis.
        showLoading(false, delayMillis);
    }

    public void showLoading(boolean toast, long delayMillis) {
        showLoading(toast);
        // The dismissal is posted after delayMillis: 2000 keeps the dialog up for about two
        // seconds unless it is dismissed earlier.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, delayMillis);
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public ControllerHost getHostInterface() {
        return this;
    }

}
