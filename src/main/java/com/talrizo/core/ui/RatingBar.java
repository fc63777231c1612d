/*
 * Shows a row of star images whose count and filled state follow max and step, and optionally lets
 * taps change the rating. In half mode both values count half stars. For example, max 5 shows
 * three images, and step 3 shows one full star and one half star. Otherwise each unit is one star.
 * Every setter rebuilds the images through refreshItems, which also rebinds click handlers
 * according to editable.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrizo.core.R;

public class RatingBar extends LinearLayout {

    int starRes;
    int halfStarRes;
    int stepWidth;
    int stepHeight;
    int max;
    int step;
    boolean halfModel;
    OnRatingChangeListener listener;
    int itemGap = 0;
    boolean editable = false;

    public RatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatingBar(Context context) {
        super(context);
        init(context, null);
    }

    private void addItem() {
        ImageView item = new Item(this.getContext());
        item.setImageResource(starRes);
        // A width or height of 0 means it was not set, and the image wraps its content.
        this.addView(item, new LayoutParams(stepWidth > 0 ? stepWidth : LayoutParams.WRAP_CONTENT, stepHeight > 0 ? stepHeight : LayoutParams.WRAP_CONTENT));
    }

    private void bindClicks() {
        for (int i = 0; i < getChildCount(); i++) {
            final View item = getChildAt(i);
            if (editable) {
                // In half mode each star is worth twice its 1-based position, so star index 1 is
                // worth 4. A tap on it gives 2 when step is 3, gives 3 when step is 4, and gives 4
                // otherwise.
                final int stepValue = (halfModel ? (i + 1) << 1 : i + 1);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (halfModel) {
                            // Clicking the current star lowers the rating by a half step: a full
                            // star turns half, a half star empties. Any other star sets its value.
                            int s = getStep();
                            if (stepValue - 1 == s) {
                                setStep(stepValue - 2);
                            } else if (stepValue == s) {
                                setStep(stepValue - 1);
                            } else {
                                setStep(stepValue);
                            }
                        } else {
                            // Tapping the star equal to the current rating removes one, e.g. step
                            // 3 and star index 2 give 2.
                            if (stepValue == getStep()) {
                                setStep(stepValue -1);
                            } else {
                                setStep(stepValue);
                            }
                        }
                    }
                });
                item.setEnabled(true);
            } else {
                item.setOnClickListener(null);
                item.setEnabled(false);
            }
        }
    }

    /**
     * Adds images up to the needed count, shows the ones within it and hides the ones beyond it.
     * Images are never removed.
     */
    private void refreshItems() {
        // Half mode rounds up, e.g. max 5 and max 6 both need three images.
        int childCount = halfModel ? (max + 1) >> 1 : max;
        for (int i = 0; i < childCount; i++) {
            if (i >= getChildCount()) {
                addItem();
            } else {
                getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        for (int i = childCount; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < getChildCount(); i++) {
            Item item = (Item) getChildAt(i);
            if (halfModel) {
                // An image is checked when the rounded-up count of full stars is above its index.
                // The image at step>>1 uses the half resource when step is odd.
                item.setChecked(((step + 1) >> 1) > i);
                boolean showHalfStep = step % 2 == 1 && i == step >> 1;
                if (showHalfStep) {
                    item.setImageResource(halfStarRes);
                } else {
                    item.setImageResource(starRes);
                }
            } else {
                // There is no range check: a step above the star count checks every image, hidden
                // ones included.
                item.setChecked(step > i);
                item.setImageResource(starRes);
            }
            // The cast holds because addItem gives every image LinearLayout params; the first
            // image gets no gap.
            try {
                ((LayoutParams) item.getLayoutParams()).leftMargin = i == 0 ? 0 : itemGap;
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        // Rebound on every refresh so new images get handlers and editable changes take effect.
        bindClicks();
    }

    private void init(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.app);
            try {
                starRes = typedArray.getResourceId(R.styleable.app_stepRes, 0);
                halfStarRes = typedArray.getResourceId(R.styleable.app_stepResHalf, 0);
                halfModel = typedArray.getBoolean(R.styleable.app_stepHalfModel, false);
                // These locals shadow the fields, and setMax and setStep store them. Without
                // attrs, max stays 0 and no images exist until setMax is called.
                int max = typedArray.getInt(R.styleable.app_stepMax, 3);
                int step = typedArray.getInt(R.styleable.app_stepProgress, 0);
                stepWidth = typedArray.getDimensionPixelSize(R.styleable.app_stepWidth, 0);
                stepHeight = typedArray.getDimensionPixelSize(R.styleable.app_stepHeight, 0);
                itemGap = typedArray.getDimensionPixelSize(R.styleable.app_itemGap, 0);
                // setEditable runs first while max is still 0, then setMax builds the images
                // before setStep marks them; any exception stops the remaining reads.
                setEditable(typedArray.getBoolean(R.styleable.app_stepEditable, false));
                setMax(max);
                setStep(step);
            } catch (Exception ex) {
            }
            typedArray.recycle();
        }
    }

    public int getStep() {
        return step;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        refreshItems();
    }

    public void setListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public final void setMax(int max) {
        this.max = max;
        refreshItems();
    }

    public void setRating(int rating) {
        setStep(rating);
    }

    public void setStep(int step) {
        // The listener is notified even when the value is unchanged.
        this.step = step;
        refreshItems();
        if (listener != null) {
            listener.onRatingBarCheckedChange(this);
        }
    }

    public static interface OnRatingChangeListener {
        public void onRatingBarCheckedChange(RatingBar ratingBar);
    }

    /** The rating listener under the name some screens give it. */
    public static interface OnStepChangeListener extends OnRatingChangeListener {
        public void onStepChanged(RatingBar ratingBar);

        /**
         * Implementers write only onStepChanged; calls to onRatingBarCheckedChange are forwarded
         * to it.
         */
        @Override
        public default void onRatingBarCheckedChange(RatingBar ratingBar) {
            onStepChanged(ratingBar);
        }
    }

    static class Item extends ImageView implements Checkable {
        boolean checked = false;

        public Item(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_INSIDE);
            setAdjustViewBounds(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                setCropToPadding(true);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            // Reserves one extra slot for state_checked so selector drawables can react to the
            // checked state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            if (isChecked()) {
                mergeDrawableStates(drawableState, new int[]{android.R.attr.state_checked});
            }
            return drawableState;

        }

        @Override
        public void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }

    }
}
