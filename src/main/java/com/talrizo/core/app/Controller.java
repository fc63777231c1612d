/*
 * Abstract base for a view-backed UI unit that lives inside an activity. bindView stores the views
 * and arguments, runs the annotation bindings for views, clicks, objects and child controllers,
 * then calls onViewBinded and finally init; release undoes the same bindings after onViewDestroy.
 * The first view is the root, and every context lookup, including getActivity, starts from it, so
 * after release they return null. Request codes registered in startActivityForResult decide which
 * results handleActivityResult forwards to onActivityResult.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.data.UniqueList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Controller implements ControllerHost {
    /**
     * The first bound view; release sets it to null.
     */
    View rootView;

    List<View> views;

    boolean initialized;
    Bundle arguments;
    /**
     * Codes this controller launched with, used to filter results it receives.
     */
    Set<Integer> activityRequestCodes = new HashSet<Integer>();
    PayContext payContext = new PayContext();

    /**
     * Child controllers returned by the annotation binding, cleared on release.
     */
    UniqueList<Controller> boundControllers = new UniqueList<Controller>();

    public Controller() {
    }

    /**
     * Undoes bindView, so it relies on views having been set; onViewDestroy runs first while
     * rootView is still available to subclasses.
     */
    public void release() {
        this.onViewDestroy(rootView);
        AnnotationUtil.unbindView(this);
        for (View view : views) {
            AnnotationUtil.unbindClick(this, view);
        }
        AnnotationUtil.unbindObj(this);
        AnnotationUtil.unbindController(this);
        this.boundControllers.clear();
        this.rootView = null;
    }

    /**
     * The list must hold at least one view, since the first becomes the root; init runs last so
     * subclasses see every bound field.
     */
    public void bindView(List<View> views, Bundle arguments) {
        this.views = views;

        this.rootView = views.get(0);

        this.arguments = arguments;

        for (View view : this.views) {
            AnnotationUtil.bindView(this, view);
            AnnotationUtil.bindClick(this, view);
        }

        AnnotationUtil.bindObj(this);
        this.boundControllers.addAll(AnnotationUtil.bindController(this));

        this.onViewBinded(rootView);

        this.init(arguments);
    }

    public boolean isBusy(){
        return false;
    }

    /**
     * 从show到hide再show触发reappear
     */
    public void onShow() {
        // The first call only marks the controller initialized; each later call, such as after a
        // hide, also triggers onReappear.
        if (this.initialized) {
            this.onReappear();
        }
        this.initialized = true;
    }

    public void onHide(){

    }


    public void onReappear() {

    }

    public void onDataLoaded() {

    }

    public void onPause(){

    }

    public abstract void init(Bundle arguments);


    public <T extends View> T findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        // Unchecked cast: asking for the wrong view type surfaces as a ClassCastException at the
        // caller's assignment.
        return (T) rootView.findViewById(id);
    }

    @Override
    public Activity getActivity() {
        if (rootView == null) {
            return null;
        }

        Context context = rootView.getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Unwraps ContextWrapper layers, such as a themed wrapper around the activity, until an
        // Activity is found or the chain ends.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }

        return null;
    }

    @Override
    public Context getApplicationContext() {
        if (rootView == null) {
            return null;
        }
        return rootView.getContext().getApplicationContext();
    }

    @Override
    public Context getContext() {
        // Returns the activity, so it is null when the root view's context chain contains none.
        return getActivity();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public Bundle getArguments() {
        return this.arguments;
    }

    @Override
    public Bundle getLaunchArgs() {
        return this.arguments;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for codes this controller did not register are ignored.
        if (activityRequestCodes.contains(requestCode)) {
            this.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public PayContext getPayContext() {
        return payContext;
    }

    protected void onViewBinded(View rootView) {

    }

    protected void onViewDestroy(View rootView) {

    }

    public void setVisibility(int visibility) {
        if (this.rootView != null) {
            this.rootView.setVisibility(visibility);
        }
    }

    @Override
    public void showLoading(boolean flag) {
        // Only hosts that are BaseActivity show loading; anything else makes this a no-op.
        Activity a = this.getActivity();
        if (a instanceof BaseActivity) {
            ((BaseActivity) a).showLoading(flag);
        }
    }

    @Override
    public void showLoading(String text, boolean flag) {
        Activity a = this.getActivity();
        if (a instanceof BaseActivity) {
            ((BaseActivity) a).showLoading(text, flag);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Activity a = this.getActivity();
        if (a != null) {
            a.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // 0 and -1 are not recorded, so results for those codes are never forwarded.
        if (requestCode != 0 && requestCode != -1) {
            this.activityRequestCodes.add(requestCode);
        }
        Activity a = this.getActivity();
        if (a != null) {
            a.startActivityForResult(intent, requestCode);
        }
    }
}
