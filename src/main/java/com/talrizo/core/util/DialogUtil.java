package com.talrizo.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    /** A plain list dialog; the listener gets the index tapped. */
    public static void showList(Context context, String[] items, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setItems(items, listener).show();
    }

    public static void showMenu(Context context, String[] items, DialogInterface.OnClickListener listener) {
        showList(context, items, listener);
    }
}
