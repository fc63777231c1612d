/*
 * Contract a controller offers to its hosted code: context access, loading display, activity
 * launching and the launch arguments. It extends ColorPalette, so implementers inherit the shared
 * colours.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.data.PayContext;

public interface ControllerHost extends ColorPalette {

    public Activity getActivity();

    public Context getApplicationContext();

    public void showLoading(String text, boolean flag);

    public void showLoading(boolean flag);

    public Context getContext();

    public void startActivityForResult(Intent intent, int requestCode);

    public void startActivity(Intent intent);

    public View getView();

    /**
     * Defaults to the launch arguments, as getBundle does.
     */
    public default Bundle getArguments() {
        return getLaunchArgs();
    }

    public Bundle getLaunchArgs();

    /** The arguments handed on to the controllers bound in this host. */
    public default Bundle getBundle() {
        return getLaunchArgs();
    }


    public PayContext getPayContext();

}
