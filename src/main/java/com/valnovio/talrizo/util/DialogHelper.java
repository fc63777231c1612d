package com.valnovio.talrizo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.UserStatBean;
import com.valnovio.talrizo.ui.SingleChoicePopupMenu;

import java.util.Arrays;

/**
 * The older screens' dialog and name-style helpers, on the app's own dialogs (SingleChoicePopupMenu,
 * ViewUtil's identifier card) where it has them.
 */
public class DialogHelper {

    /** A plain list; a tap hands the item's index to the listener and closes the list. */
    public static void showListDialog(Activity activity, String[] items, DialogInterface.OnClickListener listener) {
        new SingleChoicePopupMenu(activity, null, Arrays.asList(items), 0, listener).show();
    }

    /** A message with two buttons; each button closes the dialog and calls its listener, when given. */
    public static void showConfirmDialog(Activity activity, String message, String positiveText, String negativeText,
                                         final View.OnClickListener positiveListener, final View.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) positiveListener.onClick(null);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) negativeListener.onClick(null);
                    }
                })
                .show();
    }

    /** A VIP's name in the app's VIP red, anyone else's (or an unknown stat's) in the given colour. */
    public static void setUserNameColor(TextView nameView, UserStatBean stat, int defaultColor) {
        nameView.setTextColor(UserStatBean.isVip(stat) ? 0xffff5566 : defaultColor);
    }

    /** The badge card for the badges the user holds, without the renew wording. */
    public static void showIdentifierDialog(ControllerHost host, boolean oldFriend, boolean vip, boolean coach) {
        ViewUtil.showUserIdentifierContextPrompt(host, oldFriend, vip, coach, false);
    }
}
