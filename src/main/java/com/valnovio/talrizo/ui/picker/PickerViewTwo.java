/*
 * Wraps two PickerView columns in an overlay with a tappable mask, a title, and cancel and confirm
 * buttons, and slides the content panel in and out. init inflates the layout and, when XML
 * attributes are given, applies the same row, text and divider styling to both columns. It then
 * wires button clicks, mask taps and column selection changes to the three listener interfaces,
 * each of which receives this view. show and dismiss switch visibility through animations, and
 * confirm and cancel call dismiss after notifying their listener while autoDismiss is true. The
 * accessors ending in 0 or 1 delegate directly to the matching column.
 */
package com.valnovio.talrizo.ui.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;

import java.util.List;

public class PickerViewTwo extends FrameLayout {

    /**
     * Invoked by the confirm button only after both columns have been told to stop scrolling, and
     * before any automatic dismiss.
     */
    public interface ConfirmListener
    {
        void onConfirmClicked(PickerViewTwo pickerView);
    }
    /**
     * Invoked by the cancel button and also by taps on the mask, which route through that button's
     * click handler.
     */
    public interface CancelListener
    {
        void onCancelClicked(PickerViewTwo pickerView);
    }
    /**
     * Each method is forwarded from one column's own select-change callback, with that column's
     * index and text passed through unchanged.
     */
    public interface SelectChangeListener
    {
        void onItems0SelectChange(PickerViewTwo pickerView, int index, CharSequence charSequence);

        void onItems1SelectChange(PickerViewTwo pickerView, int index, CharSequence charSequence);
    }

    /**
     * The view references below are all assigned in init, so they are non-null once a constructor
     * returns.
     */
    View maskView;
    View contentView;
    PickerView picker0;
    PickerView picker1;
    TextView titleView;
    TextView cancelButton;
    TextView confirmButton;

    /**
     * Any of these listeners may stay null; every call site checks for null before invoking it.
     */
    ConfirmListener confirmListener;
    CancelListener cancelListener;
    SelectChangeListener selectChangeListener;

    /**
     * When true, the confirm and cancel handlers call dismiss after their listener returns or
     * throws; no setter for it appears here.
     */
    boolean autoDismiss = true;
    /**
     * Controls only the mask fade in show and dismiss; the content panel slides in both cases.
     */
    boolean animated = true;

    /**
     * Passing null attributes sends init down the plain-layout branch, so the columns keep
     * whatever styling the layout and PickerView give them.
     */
    public PickerViewTwo(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The layout is inflated with attachToRoot false and added as the last step, so all listeners
     * are wired before it joins the hierarchy.
     */
    private void init(Context context, AttributeSet attrs) {
        View v;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.pickerView);
            // The layout resource read at index 6 falls back to picker_view_two; a substitute
            // layout must contain the same view ids, or the lookups below return null.
            v = LayoutInflater.from(context).inflate(ta.getResourceId(6, R.layout.picker_view_two), this, false);
            maskView = v.findViewById(R.id.pickerViewMaskView);
            contentView = v.findViewById(R.id.pickerViewContent);
            picker0 = (PickerView) contentView.findViewById(R.id.pickerImpl0);
            picker1 = (PickerView) contentView.findViewById(R.id.pickerImpl1);

            // Defaults are given in dp and converted to pixels, for example 44dp rows with 15dp
            // normal and 17dp active text.
            int rowHeight = (int) ta.getDimension(7, ViewUtil.dipToPx(context, 44f));
            float mainTextSize = ta.getDimension(11, ViewUtil.dipToPx(context, 15f));
            float activeTextSize = ta.getDimension(12, ViewUtil.dipToPx(context, 17f));
            int activeTextColor = ta.getColor(9, 0x80444444);
            int mainTextColor = ta.getColor(10, getResources().getColor(R.color.common_dark));
            int dividerSize = (int) ta.getDimension(4, -1);
            int dividerWidth = (int) ta.getDimension(3, 1);
            int dividerColor = ta.getColor(2, getResources().getColor(R.color.common_dark_alpha3));
            boolean circleRolling = ta.getBoolean(0, false);

            // Both columns receive identical values so their rows and dividers line up side by
            // side.
            picker0.setRowHeight(rowHeight);
            picker0.setTextSize(mainTextSize, activeTextSize);
            picker0.setTextColor(activeTextColor, mainTextColor);
            picker0.setDividerWidth(dividerSize);
            picker0.setDividerHeight(dividerWidth);
            picker0.setDividerColor(dividerColor);
            picker0.setCircleRolling(circleRolling);
            picker1.setRowHeight(rowHeight);
            picker1.setTextSize(mainTextSize, activeTextSize);
            picker1.setTextColor(activeTextColor, mainTextColor);
            picker1.setDividerWidth(dividerSize);
            picker1.setDividerHeight(dividerWidth);
            picker1.setDividerColor(dividerColor);
            picker1.setCircleRolling(circleRolling);
            // Content height falls back to 250dp; the inflated child already carries layout params
            // from its XML parent, so they can be edited here before attachment.
            contentView.getLayoutParams().height = (int) ta.getDimension(1, ViewUtil.dipToPx(context, 250f));
            // The mask is shown unless the attribute read at index 8 is explicitly false.
            maskView.setVisibility(ta.getBoolean(8, true) ?View.VISIBLE : View.GONE);
            // Recycling comes after the last attribute read, because the TypedArray must not be
            // used once recycled.
            ta.recycle();

        } else {
            v = LayoutInflater.from(context).inflate(R.layout.picker_view_two, this, false);
            maskView = v.findViewById(R.id.pickerViewMaskView);
            contentView = v.findViewById(R.id.pickerViewContent);
            picker0 = (PickerView) contentView.findViewById(R.id.pickerImpl0);
            picker1 = (PickerView) contentView.findViewById(R.id.pickerImpl1);
        }
        // Both views that show and dismiss animate get hardware layers so their animations run on
        // cached layers.
        maskView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        {
            // This Animation subclass overrides nothing, so for its 100-unit duration it applies
            // no visible transformation to the content.
            Animation anima = new Animation() {
            };
            anima.setDuration(100);
            anima.setInterpolator(new AccelerateInterpolator());
            contentView.startAnimation(anima);
        }

        titleView = (TextView) contentView.findViewById(R.id.pickerViewTitle);
        cancelButton = (TextView) contentView.findViewById(R.id.pickerViewCancelButton);
        confirmButton = (TextView) contentView.findViewById(R.id.pickerViewConfirmButton);

        // Listener exceptions are swallowed so that dismissal still happens when autoDismiss is
        // true.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (cancelListener != null) {
                        cancelListener.onCancelClicked(PickerViewTwo.this);
                    }
                } catch (Exception e) {
                }
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
        // Reusing the cancel click means a mask tap obeys the same listener call and autoDismiss
        // rule as the cancel button.
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelButton.callOnClick();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Scrolling is stopped before the listener runs, so a listener reading
                    // getSelectIndex0 or getSelectIndex1 does so after both columns were told to
                    // stop.
                    picker0.stopScrolling();
                    picker1.stopScrolling();
                    if (confirmListener != null) {
                        confirmListener.onConfirmClicked(PickerViewTwo.this);
                    }
                } catch (Exception e) {
                }
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
        // Each column reports to its own method on the shared SelectChangeListener, looked up at
        // the time of the change, so setting it later still takes effect.
        picker0.setOnSelectChangeListener(new PickerView.OnSelectChangeListener() {
            @Override
            public void onPickerViewSelectChange(PickerView picker, int index, CharSequence text) {
                if (selectChangeListener != null)
                    selectChangeListener.onItems0SelectChange(PickerViewTwo.this, index, text);
            }
        });
        picker1.setOnSelectChangeListener(new PickerView.OnSelectChangeListener() {
            @Override
            public void onPickerViewSelectChange(PickerView picker, int index, CharSequence text) {
                if (selectChangeListener != null)
                    selectChangeListener.onItems1SelectChange(PickerViewTwo.this, index, text);
            }
        });

        // The -1 values are MATCH_PARENT, so the inflated layout fills this FrameLayout in both
        // directions.
        addView(v, -1, -1);
    }

    /**
     * Returns false and does nothing when not VISIBLE. Visibility only becomes INVISIBLE when the
     * slide-out ends, so a call made during that animation passes the check and starts it again.
     */
    public boolean dismiss() {
        if (getVisibility() == View.VISIBLE) {
            Animation animation;
            // The mask fades only when animated; the content always slides down.
            if (animated) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                maskView.startAnimation(animation);
            }

            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_out);
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE; show treats any state other than VISIBLE as
                    // hidden.
                    setVisibility(View.INVISIBLE);
                }
            });
            contentView.startAnimation(animation);
            return true;
        }
        return false;
    }

    /**
     * The top activity's soft keyboard is hidden first and any failure there is ignored. Returns
     * false without animating when the view is already VISIBLE.
     */
    public boolean show() {
        try {
            ViewUtil.hideSoftKeyboard(AppManager.getInstance().getTopActivity());
        } catch (Exception e) {
        }

        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
            Animation animation;
            // Both branches slide the content up; the animated branch also fades the mask in.
            if (animated) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                maskView.startAnimation(animation);
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
                contentView.startAnimation(animation);
            } else {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
                contentView.startAnimation(animation);
            }


            return true;
        } else {
            return false;
        }
    }

    /**
     * The getters below delegate straight to the matching column, with no copying or conversion of
     * their own.
     */
    public List<CharSequence> getItems0() {
        return picker0.getItems();
    }

    public List<CharSequence> getItems1() {
        return picker1.getItems();
    }

    public int getSelectIndex0() {
        return picker0.getSelectIndex();
    }

    public int getSelectIndex1() {
        return picker1.getSelectIndex();
    }

    public CharSequence getSelectItem0() {
        return picker0.getSelectItem();
    }

    public CharSequence getSelectItem1() {
        return picker1.getSelectItem();
    }

    public void setConfirmEnable(boolean enable) {
        confirmButton.setEnabled(enable);
    }

    /**
     * Takes List<String>, although getItems0 returns List<CharSequence>.
     */
    public void setItems0(List<String> items) {
        this.picker0.setItems(items);
    }

    public void setItems1(List<String> items) {
        this.picker1.setItems(items);
    }

    public void setOnCancelClickedListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnConfirmClickedListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setOnSelectChangeListener(SelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    public void setSelection0(int index) {
        picker0.setSelection(index);
    }

    public void setSelection1(int index) {
        picker1.setSelection(index);
    }

    /**
     * A null title leaves the current text unchanged instead of clearing it.
     */
    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    /**
     * Both XML constructors pass attrs into init, so the styled branch runs whenever attrs is
     * non-null.
     */
    public PickerViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PickerViewTwo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
