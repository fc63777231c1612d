/*
 * Base fragment that mirrors the activity base. onCreate builds and subscribes a model, and
 * onViewCreated binds annotated views, clicks and controllers once the view exists. The subclass's
 * init runs when the host activity is created, and every model change reposts reloadUi on the UI
 * thread. Loading dialogs and the pay context are borrowed from the host when it is a
 * BaseActivity; otherwise they do nothing or return null. Controllers follow start/stop and
 * pause/resume and are unbound and dropped with the view. A weak reference keeps the last host
 * reachable after detach.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.ViewUtil;

import java.lang.ref.WeakReference;

public abstract class BaseFragment<T extends ModelNotifier> extends Fragment implements ControllerHost, IContext, ModelNotifier.ModelListener {

    protected T model;

    protected Bundle launchArgs;

    /**
     * Filled in onViewCreated and cleared in onDestroyView, so it holds only the controllers of
     * the current view.
     */
    UniqueList<Controller> controllers = new UniqueList<Controller>();
    /**
     * Set at the first onStart and never cleared, so every later start calls onRestart.
     */
    private boolean started;

    /**
     * Captured in onActivityCreated and held weakly, so a retained fragment doesn't keep a
     * destroyed activity alive.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

    /**
     * Arguments are laid over the saved state, so a key in both takes the argument value: saved
     * {id=2} with arguments {id=1} gives id=1. With no saved state the arguments bundle itself is
     * returned, not a copy. With neither, the result is an empty bundle.
     */
    private Bundle fixArgs(Bundle args) {
        Bundle extra = getArguments();
        if (args != null && extra != null) {
            args.putAll(extra);
        }
        if (args != null) {
            return args;
        }
        if (extra != null) {
            return extra;
        }
        return new Bundle();
    }

    @Override
    public void onModelChanged() {
        // The reload is posted to the UI thread, and any exception from reloadUi is swallowed.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reloadUi(model);
                } catch (Exception e) {
                }
            }
        });
    }

    protected void onPreCreate() {

    }

    /**
     * Falls back to the last captured host when the fragment is detached and getActivity returns
     * null.
     */
    public Activity getHostActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return activity;
        }
        return activityRef.get();
    }

    /**
     * Returns 0 when there is no host or the call throws.
     */
    public int getOrientation() {
        try {
            return getHostActivity().getRequestedOrientation();
        } catch(Exception e) {
        }
        return 0;
    }

    /**
     * Hook for every start after the first; see onStart.
     */
    protected void onRestart() {

    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only a BaseActivity host has the loading dialog; any other host is left untouched.
     */
    public void dismissActivityLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoading();
        }
    }

    /**
     * Returns null while no view exists, before onCreateView or after the view is destroyed.
     */
    public View findViewById(int id) {
        try {
            return getView().findViewById(id);
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public Context getApplicationContext() {
        // Needs an attached host; with getActivity returning null this throws.
        return getActivity().getApplicationContext();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public Bundle getLaunchArgs() {
        return launchArgs;
    }

    /**
     * Called from onActivityCreated with launchArgs; an exception is logged and the fragment
     * stays.
     */
    protected abstract void init(final Bundle args);

    /**
     * The reload is skipped when the view is gone, so a model change after onDestroyView doesn't
     * touch stale views.
     */
    public final void reloadUiIfReady() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getView() != null) {
                        reloadUi(model);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    protected abstract void reloadUi(T model);

    /**
     * Shows the host's default loading dialog when the host is a BaseActivity.
     */
    public void showActivityLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).showDefaultLoading();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Refreshes the weak host reference every time the host activity is created.
        this.activityRef = new WeakReference<Activity>(getActivity());

        // Rebuilt from the same inputs as in onCreate, so it gives the same merge.
        this.launchArgs = fixArgs(savedInstanceState);

        try {
            init(launchArgs);
        } catch(Throwable t) {
            ViewUtil.printError("init", t);
        }
    }

    @BindClick
    public void onBackButtonClicked(View v) {
        try {
            getActivity().onBackPressed();
        } catch(Exception e) {

        }
    }

    @BindClick
    public void onBackClicked(View v) {
        try {
            getActivity().onBackPressed();
        } catch(Exception e) {

        }
    }

    @BindClick
    public void onExitClicked(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only top-level fragments are retained across configuration changes, since the framework
        // refuses to retain nested ones.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }

        onPreCreate();

        this.launchArgs = fixArgs(savedInstanceState);

        // A model already present, from a retained instance or from setModel before onCreate, is
        // kept; only otherwise is a new one built.
        this.model = this.model == null ? onCreateModel(this.launchArgs) : this.model;
        if (this.model!=null) {
            this.model.addListener(this);
        }
    }

    protected T onCreateModel(Bundle launchArgs) {
        try {
            return (T)new ModelNotifier();
        } catch(Exception e) {
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated with the inflater's context; a null result leaves the fragment
        // without UI.
        View view = AnnotationUtil.inflateRootView(inflater.getContext(), this, container);
        if (view == null) {
            return null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding runs before super tears the view down. Clearing controllers keeps entries from
        // a destroyed view from piling up when the view is recreated.
        AnnotationUtil.unbindClick(this, getView());
        AnnotationUtil.unbindView(this);
        AnnotationUtil.unbindObj(this);
        AnnotationUtil.unbindController(this);

        this.controllers.clear();

        super.onDestroyView();
    }

    @BindClick
    public void onOpClicked(View v) {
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
        onModelChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            AppManager.getInstance().hasAgreedPrivacy();
        } catch(Exception e) {

        }

        // Controllers are hidden on pause and shown on resume, as well as at stop and start.
        for(Controller controller : controllers) {
            controller.onHide();
        }
    }

	@Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.handlePermissionCheckResult(requestCode, permissions, grantResults);
            }
        });
    }

    @Override
	public void onResume() {
		super.onResume();

        try {
            AppManager.getInstance().hasAgreedPrivacy();
        } catch(Exception e) {

        }

        for(Controller controller : controllers) {
            controller.onShow();
        }
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Arguments are copied into the saved state so fixArgs merges them again after
            // recreation.
            Bundle extra = getArguments();
            if (extra != null) {
                outState.putAll(extra);
            }
        } catch(Exception e) {

        }
    }

    @Override
    public void onStart() {
        // A second or later start calls onRestart before super.onStart.
        if (this.started) {
            onRestart();
        }
        this.started = true;
        super.onStart();
        for(Controller controller : controllers) {
            controller.onShow();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for(Controller controller : controllers) {
            controller.onHide();
        }
    }

    @BindClick
    public void onTitleClicked(View v) {
        // Scrolls the list in the fragment's content view to its top, if one is found.
        ViewUtil.listViewScrollToTop(findViewById(android.R.id.content));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding needs the created view. The controllers found are appended, and onDestroyView
        // clears them.
        AnnotationUtil.bindObj(this);
        AnnotationUtil.bindView(this, view);
        AnnotationUtil.bindClick(this, view);

        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public PayContext getPayContext() {
        // Returns null when the host isn't a BaseActivity.
        Activity activity = getHostActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity)activity).getPayContext();
        }
        return null;
    }

    /**
     * Sets the model without subscribing; if called before onCreate, onCreate keeps this model and
     * adds the listener.
     */
    public void setModel(T model) {
        this.model = model;
    }

    /**
     * Forwards the request to the host; with no host it does nothing.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            getHostActivity().setRequestedOrientation(requestedOrientation);
        } catch(Exception e) {

        }
    }

    public void showLoading(long delayMillis) {
        showLoading(false, delayMillis);
    }

    public void showNetworkError(final ResponseBean loadError) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showNetworkError(getActivity(), loadError);
            }
        });
    }

    public void showLoading(boolean toast, long delayMillis) {
        // Shows through the host, then posts the host's dismissal after delayMillis.
        showLoading(toast);
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                dismissActivityLoading();
            }
        }, delayMillis);
    }

    @Override
    public void showLoading(boolean show) {
        // Delegates to the host's dialog, with the same cancel rule; with no BaseActivity host
        // nothing is shown.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).showLoading(show);
        }
    }

    @Override
    public void showLoading(String msg, boolean toast) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).showLoading(msg, toast);
        }
    }

    public ControllerHost getHostInterface() {
        return this;
    }

    /** A fragment is its own IContext and ControllerHost, so it can be handed to helpers taking either. */
    @Override
    public BaseFragment getIContext() {
        return this;
    }

    @Override
    public void runOnAsyncThread(Runnable runnable) {
        // Runs on the shared background queue that activities also use for cleanup.
        BackgroundExecutor.runOnMultiThreadQueue(runnable);
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        MainThreadUtil.runOnUiThread(runnable);
    }

    public void hideLoading() {
        // Dismisses the host's dialog, which may also have been shown by the activity or by
        // another fragment.
        dismissActivityLoading();
    }
}
