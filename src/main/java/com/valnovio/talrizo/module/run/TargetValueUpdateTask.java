/*
 * Applies one button press to the target for the activity's current runMode, clamps it, and shows
 * it on the pager page now on screen. It then refreshes the button hints and saves. Each change is
 * a fixed unit times the listener's step: 25 kcal, 500 m or 300 s.
 */
package com.valnovio.talrizo.module.run;

import android.view.View;
import android.widget.TextView;

import com.valnovio.talrizo.R;

import java.text.DecimalFormat;

class TargetValueUpdateTask implements Runnable {

    final TargetAdjustListener listener;
    final boolean increase;

    TargetValueUpdateTask(TargetAdjustListener listener, boolean increase) {
        this.listener = listener;
        this.increase = increase;
    }

    @Override
    public void run() {
        // The value view is looked up inside the page modePager currently shows, so only the
        // visible card's text changes.
        TextView valueText = (TextView) ((View) listener.activity.modeViews.get(
                listener.activity.modePager.getCurrentItem())).findViewById(R.id.target_value);
        // Any other runMode leaves all values unchanged but still refreshes the hint and saves.
        switch (listener.activity.runMode) {
            case 1:
                if (increase) {
                    listener.activity.calorieTarget += 25 * listener.step;
                } else {
                    listener.activity.calorieTarget -= 25 * listener.step;
                }
                // Calories are clamped to 100–2000; for example, 1990 plus 25×2 gives 2040, which
                // is stored as 2000.
                if (listener.activity.calorieTarget < 100) {
                    listener.activity.calorieTarget = 100;
                } else if (listener.activity.calorieTarget > 2000) {
                    listener.activity.calorieTarget = 2000;
                }
                valueText.setText(listener.activity.calorieTarget + "");
                break;
            case 2:
                if (increase) {
                    listener.activity.distanceTarget += 500 * listener.step;
                } else {
                    listener.activity.distanceTarget -= 500 * listener.step;
                }
                // Distance is kept in metres, between 1000 and 45000.
                if (listener.activity.distanceTarget < 1000) {
                    listener.activity.distanceTarget = 1000;
                } else if (listener.activity.distanceTarget > 45000) {
                    listener.activity.distanceTarget = 45000;
                }
                // The value is shown in kilometres with one decimal, so 4500 shows as "4.5".
                valueText.setText(new DecimalFormat("0.0").format(listener.activity.distanceTarget / 1000F));
                break;
            case 3:
                if (increase) {
                    listener.activity.timeTarget += 300 * listener.step;
                } else {
                    listener.activity.timeTarget -= 300 * listener.step;
                }
                // Time is kept between 600 and 18000 seconds.
                if (listener.activity.timeTarget < 600) {
                    listener.activity.timeTarget = 600;
                } else if (listener.activity.timeTarget > 18000) {
                    listener.activity.timeTarget = 18000;
                }
                // Hours come from /3600 and minutes from /60 % 60, with seconds always shown as
                // 00; for example, 600 shows as "00:10:00".
                valueText.setText(new DecimalFormat("00").format(listener.activity.timeTarget / 3600) + ":"
                        + new DecimalFormat("00").format(listener.activity.timeTarget / 60 % 60) + ":00");
                break;
        }

        // These calls come after the clamp, so they see the final value.
        listener.activity.updateAddButtonAlpha();
        listener.activity.updateReduceButtonAlpha();
        listener.activity.saveTarget();
    }
}
