/*
 * Shows a bottom action sheet with a wheel of strings, and reports the chosen string to a
 * listener. The static init stores the title, the list, the preselected string and the listener in
 * static fields. reloadUi maps wheel values 0 to size-1 onto list indexes and preselects the first
 * equal string. It also widens the wheel to fit the longest item. Cancel and the finish override
 * slide the content out and close the activity after 150 ms.
 */
package com.valnovio.talrizo.module.util.actionsheet.picker;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetPickerActivity extends BaseActivityPh {

    private static String title;
    /**
     * Starts empty, so reloadUi closes the sheet if init was never called.
     */
    private static List<String> items = new ArrayList<String>();
    private static String selectedItem;
    private static PickerSelectListener listener;

    /**
     * The list is kept by reference, so the caller's later changes to it show up on the next
     * reload.
     */
    public static void init(Activity activity, String title, List<String> items, String selectedItem, PickerSelectListener listener) {
        ActionSheetPickerActivity.title = title;
        ActionSheetPickerActivity.items = items;
        ActionSheetPickerActivity.selectedItem = selectedItem;
        ActionSheetPickerActivity.listener = listener;
    }

    @Override
    public void finish() {
        // Plays the slide-down and delays the real finish by 150 ms so the animation can be seen;
        // the date sheet closes the same way.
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
                        ActionSheetPickerActivity.super.finish();
                        exitFadeTransition();
                    }
                }, 150L);
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // An empty list would give a maximum value of -1, so the sheet closes instead.
        if (items.size() == 0) {
            this.finish();
            return;
        }


        TextView titleView = ((TextView) findViewById(R.id.title));
        titleView.setText(title);



        final NumberPicker numberPicker = (NumberPicker) findViewById(R.id.numberPicker);

        ViewUtil.setNumberPickerDividerDrawable(numberPicker, getResources().getDrawable(R.drawable.number_picker_divider));

        // The click handlers use these local snapshots rather than the static fields, which a
        // later init may replace.
        final List<String> itemList = items;
        final PickerSelectListener pickerListener = listener;
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetPickerActivity.this.finish();
            }
        });

        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, confirm does nothing. The range check keeps the wheel value a
                // valid list index.
                if (pickerListener != null) {
                    int i = numberPicker.getValue();
                    if (i >= 0 && i < itemList.size())
                        pickerListener.onItemSelect(ActionSheetPickerActivity.this, itemList, itemList.get(numberPicker.getValue()));
                }
            }
        });

        numberPicker.setMinValue(0);
        // With three items the wheel values run from 0 to 2, each value being the index of a
        // string.
        numberPicker.setMaxValue(itemList.size() - 1);
        // The formatter and the displayed values both map a wheel value to the string at that
        // index.
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return itemList.get(i);
            }
        });
        numberPicker.setDisplayedValues(itemList.toArray(new String[]{}));
        // With no wrapping, the wheel stops at the first and last item.
        numberPicker.setWrapSelectorWheel(false);
        ViewUtil.setNumberPickerEditEnable(numberPicker, false);
        // The edit setting is applied again after every value change, not only once at setup.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                ViewUtil.setNumberPickerEditEnable(picker, false);
            }
        });

        // With duplicate strings, the first match is chosen. With no match, the wheel keeps the
        // value set up above.
        if (ActionSheetPickerActivity.selectedItem != null) {
            String selected = ActionSheetPickerActivity.selectedItem;
            for (int i = 0; i < itemList.size(); i++) {
                String s = itemList.get(i);
                if (selected.equals(s)) {
                    numberPicker.setValue(i);
                    break;
                }
            }
        }


        // The minimum width is the widest item, measured with the title view's paint, plus 10 dip.
        // For items of 80 and 120 px and 10 dip equal to 30 px, the wheel gets 150 px.
        try {
            int minWidth = 0;
            final int dipUnit = ViewUtil.dipToPx(getContext(), 10);
            Paint paint = new Paint();
            paint.setTextSize(ViewUtil.dipToPx(getContext(), 20));

            for (String item : itemList) {
                minWidth = Math.max(minWidth, dipUnit + (int) titleView.getPaint().measureText(item));
            }
            numberPicker.setMinimumWidth(minWidth);
        } catch (Exception e) {
            // width adjustment is best-effort; keep the default width on failure
        }



    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout is inflated before reloadUiNow so the views it looks up exist. The container
        // then switches to a software layer before the slide-up starts.
        setContentView(R.layout.action_sheet_1);
        reloadUiNow();
        View rootView = findViewById(R.id.contentContainer);
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        rootView.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
        rootView.startAnimation(a);

    }


}
