/*
 * Picker sheet placed in a layout. init inflates a mask and a content panel holding a title,
 * cancel and confirm buttons and an inner PickerView, then applies XML attributes to that picker.
 * show makes the frame visible and slides the content in; dismiss slides it out and hides the
 * frame when that animation ends. Cancel, mask and confirm taps call the registered listener,
 * ignore its exceptions, and dismiss when autoDismiss is set. Items and selection are delegated to
 * the inner picker.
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

public class PickerViewOne extends FrameLayout {

    public interface OnCancelClickedListener{
        void onCancelClicked(PickerViewOne ps);
    }
    public interface OnConfirmClickedListener {
        void onConfirmClicked(PickerViewOne ps);
    }


	PickerView pickerView;
	TextView titleView,confirmButton,cancelButton;
    View maskView, contentView;

    public PickerViewOne(Context context) {
        super(context);
        init(context, null);
    }

    public PickerViewOne(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public PickerViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Both default to true, and no method here changes them. autoDismiss makes both buttons
     * dismiss after their listener runs, and fadeMask adds the mask fade to show and dismiss.
     */
    boolean autoDismiss = true;
    boolean fadeMask = true;

    private void init(final Context context, AttributeSet attrs){
        View view = null;
        if(attrs!=null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pickerView);
            // Attribute 6 may name a replacement layout, which must contain every id looked up
            // below.
            view = LayoutInflater.from(context).inflate(a.getResourceId(6, R.layout.picker_view_one), this, false);
            maskView = view.findViewById(R.id.pickerViewMaskView);
            contentView = view.findViewById(R.id.pickerViewContent);
            pickerView = (PickerView) contentView.findViewById(R.id.pickerImpl);

            // The inner picker gets the same attribute indices and defaults that PickerView.init
            // uses.
            pickerView.setRowHeight((int)a.getDimension(7, ViewUtil.dipToPx(context, 44) ));
            pickerView.setTextSize(
                    a.getDimension(11, ViewUtil.dipToPx(context, 15) ),
                    a.getDimension(12, ViewUtil.dipToPx(context, 17) )
            );
            pickerView.setTextColor(a.getColor(9, 0x80444444 ) ,
                    a.getColor(10, getResources().getColor(R.color.common_dark)) );
            pickerView.setDividerWidth((int) a.getDimension(4, -1));
            pickerView.setDividerHeight((int)a.getDimension(3, 1));
            pickerView.setDividerColor(a.getColor(2 , getResources().getColor(R.color.common_dark_alpha3) ));


            pickerView.setCircleRolling(a.getBoolean(0, false));
            // Attribute 1 sets the content panel height, 250dp by default. Attribute 8 set to
            // false removes the mask.
            contentView.getLayoutParams().height = (int) a.getDimension(1, ViewUtil.dipToPx(context, 250));
            maskView.setVisibility(a.getBoolean(8, true)? VISIBLE : GONE);

            a.recycle();
        }else{
            // Without attributes the default layout is used, and the inner picker keeps its own
            // styling.
            view = LayoutInflater.from(context).inflate(R.layout.picker_view_one, this, false);
            maskView = view.findViewById(R.id.pickerViewMaskView);
            contentView = view.findViewById(R.id.pickerViewContent);
            pickerView = (PickerView) contentView.findViewById(R.id.pickerImpl);
        }
        maskView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // An anonymous Animation with no transformation of its own runs on the content for 100 ms.
        Animation showAnimation = new Animation(){};
        showAnimation.setDuration(100L);
        showAnimation.setInterpolator(new AccelerateInterpolator());
        contentView.startAnimation(showAnimation);

        titleView = (TextView) contentView.findViewById(R.id.pickerViewTitle);
        cancelButton = (TextView) contentView.findViewById(R.id.pickerViewCancelButton);
        confirmButton = (TextView) contentView.findViewById(R.id.pickerViewConfirmButton);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Listener exceptions are swallowed so that the dismiss below still runs.
                    if (cancelListener != null) {
                        cancelListener.onCancelClicked(PickerViewOne.this);
                    }
                } catch (Exception e){}
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mask tap acts exactly like cancel, including the cancel listener call.
                cancelButton.callOnClick();
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Scrolling is stopped before the listener runs, so the wheel stops moving
                    // while the listener reads the selection. That selection is the row centered
                    // in the last drawn frame.
                    pickerView.stopScrolling();
                    if (confirmListener != null) {
                        confirmListener.onConfirmClicked(PickerViewOne.this);
                    }
                } catch (Exception e){}
                if (autoDismiss) {
                    dismiss();
                }
            }
        });

        // -1 is MATCH_PARENT for both width and height.
        addView(view, -1, -1);
    }

    /**
     * Returns true only when an exit animation was started. The frame stays VISIBLE until that
     * animation ends, so a second call during it starts the animation again.
     */
    public boolean dismiss(){
        if(getVisibility() == VISIBLE) {
            if(fadeMask) maskView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_out);
            a.setAnimationListener(new AnimationListenerAdapter(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(INVISIBLE);
                }
            });
            contentView.startAnimation(a);
            return true;
        }
        return false;
    }

	/**
	 * The soft keyboard is hidden through the top activity, and any failure there is ignored.
	 * Returns false without animating when the frame is already visible. Both branches slide the
	 * content in; only fadeMask adds the mask fade.
	 */
	public boolean show() {
        try {
            ViewUtil.hideSoftKeyboard(AppManager.getInstance().getTopActivity());
        } catch (Exception e) {
        }

        if(getVisibility() != VISIBLE){
            setVisibility(VISIBLE);
            if(fadeMask){
                maskView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
                contentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in));
            }else{
                contentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in));
            }
            return true;
        }
        return false;
	}

	/**
	 * Returns 0 when nothing is selected, while getSelectItem returns null in that case.
	 */
	public int getSelectIndex(){
		return pickerView.getSelectIndex();
	}

    public CharSequence getSelectItem(){
        return pickerView.getSelectItem();
    }

	public void setConfirmEnable(boolean enable){
		confirmButton.setEnabled(enable);
	}

    public void setItems(List<String> items){
        // The inner picker copies these items into its own list.
        pickerView.setItems(items);
    }

	public void setOnCancelClickedListener(OnCancelClickedListener cancelListener) {
        this.cancelListener = cancelListener;
    }
	public void setOnConfirmClickedListener(OnConfirmClickedListener confirmListener) {
        this.confirmListener = confirmListener;
    }
	public void setSelection(int index){
		pickerView.setSelection(index);
	}
	public void setTitle(String title){
        // Does nothing when the layout has no title view.
        if(titleView!=null) titleView.setText(title);
	}

    OnConfirmClickedListener confirmListener;
    OnCancelClickedListener cancelListener;


}
