/*
 * Shows a bottom action sheet with a date picker, and reports the picked date as epoch
 * milliseconds. The static init stores the title, the initial date, the optional bounds and the
 * listener in static fields, which reloadUi reads to fill the views. The activity's init inflates
 * the layout, calls reloadUiNow and slides the content in. Confirm passes the date to the
 * listener; cancel and finish slide the content out before the activity closes.
 */
package com.valnovio.talrizo.module.util.actionsheet.date;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.Calendar;

public class ActionSheetDateActivity extends BaseActivityPh {

    /**
     * These static fields are shared by every instance and stay set until the next init call, so a
     * sheet opened without a fresh init shows the previous values.
     */
    private static String title;
    private static Long selectedDate;
    private static Long minDate;
    private static Long maxDate;
    private static DateSelectListener listener;


    /**
     * Call this before starting the activity, since reloadUi reads only these static fields.
     */
    public static final void init(Activity activity, String title, Long selectedDate, Long minDate, Long maxDate, DateSelectListener listener) {
        ActionSheetDateActivity.title = title;
        ActionSheetDateActivity.selectedDate = selectedDate;
        ActionSheetDateActivity.minDate = minDate;
        ActionSheetDateActivity.maxDate = maxDate;
        ActionSheetDateActivity.listener = listener;
    }

    @Override
    public void finish() {
        // Hides the container and plays the slide-down animation first, then posts the real finish
        // and exit fade, so closing is visible. Cancel, a missing listener and any outside finish
        // call all take this path.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rootView = findViewById(R.id.contentContainer);
                rootView.setVisibility(View.GONE);
                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_out);
                rootView.startAnimation(a);

                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        ActionSheetDateActivity.super.finish();
                        exitFadeTransition();
                    }
                }, 150L);
            }
        });
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.action_sheet_2);
        reloadUiNow();
        View rootView = findViewById(R.id.contentContainer);
        rootView.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
        rootView.startAnimation(a);
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // A null listener closes the sheet, since no one could receive the result. The local copy
        // keeps the confirm handler bound to the listener seen at this reload.
        final DateSelectListener listener = ActionSheetDateActivity.listener;
        if (listener == null) {
            this.finish();
            return;
        }

        TextView titleView = ((TextView) findViewById(R.id.title));
        titleView.setText(title);


        final DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
        ViewUtil.setDatePickerDividerDrawable(datePicker, getResources().getDrawable(R.drawable.number_picker_divider));


        // A null bound leaves the picker's default limit on that side.
        if (ActionSheetDateActivity.minDate != null)
            datePicker.setMinDate(ActionSheetDateActivity.minDate);
        if (ActionSheetDateActivity.maxDate != null)
            datePicker.setMaxDate(ActionSheetDateActivity.maxDate);


        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDateActivity.this.finish();
            }
        });

        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from instant 0 fixes the time of day to that of the epoch in the
                // default time zone. It is midnight only where the offset is zero; at UTC+2 the
                // result carries 02:00.
                final Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(0);
                // DatePicker months are zero-based, which matches Calendar.MONTH, so no shift is
                // needed.
                cal.set(Calendar.YEAR, datePicker.getYear());
                cal.set(Calendar.MONTH, datePicker.getMonth());
                cal.set(Calendar.DATE, datePicker.getDayOfMonth());

                // The sheet is not closed here; the listener gets the activity and decides.
                listener.onItemSelect(ActionSheetDateActivity.this, cal.getTimeInMillis());
            }
        });


        // The stored millis are split into fields in the default time zone, the same zone the
        // confirm handler uses to rebuild them.
        if (ActionSheetDateActivity.selectedDate != null) {
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ActionSheetDateActivity.selectedDate);
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        }
    }
}
