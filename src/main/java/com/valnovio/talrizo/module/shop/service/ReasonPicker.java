/*
 * Shows a panel inside the given root view where the user picks one of four fixed reason labels,
 * with a fading mask behind a sliding content area. show() keeps a non-blank preselected reason,
 * rebuilds the rows, makes the root visible and starts the enter animations. Tapping a row stores
 * that reason, redraws every row so only it is checked, then tells the listener. hide(), also run
 * by tapping the mask, starts the exit animations and sets the root to GONE only when the
 * slide-out ends. The selected reason is kept between hide and show.
 */
package com.valnovio.talrizo.module.shop.service;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valnovio.talrizo.R;

import java.util.Arrays;
import java.util.List;

public class ReasonPicker {
    /**
     * Root view; it must contain itemContainer, maskView and reasonContent, which are looked up
     * from it on every call.
     */
    View view;

    /**
     * Kept across hide and show, so reopening the panel shows the last pick checked.
     */
    String selectedReason;
    OnReasonSelectListener listener;

    interface OnReasonSelectListener {
        public void onReasonSelect(String reason);
    }

    public ReasonPicker(View view) {
        this.view = view;
    }

    public boolean isShowing() {
        return this.view.getVisibility() == View.VISIBLE;
    }

    public void setListener(OnReasonSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rows are reused by index and inflated only when the container has fewer children than
     * reasons, so repeated calls never stack duplicate rows.
     */
    private void refreshReasonItems() {
        ViewGroup itemContainer = (ViewGroup) view.findViewById(R.id.itemContainer);

        List<String> reasons = Arrays.asList("商品质量原因", "尺码不符", "收到商品描述不符", "其他");
        // hide surplus item views left over from earlier layouts
        for (int i = reasons.size(); i < itemContainer.getChildCount(); i++) {
            // Example: with 6 existing children and 4 reasons, children 4 and 5 are hidden.
            View item = itemContainer.getChildAt(i);
            item.setVisibility(View.GONE);
        }
        for (int i = 0; i < reasons.size(); i++) {
            final View item;
            // On the first call the container is empty, so all four rows are inflated here without
            // being attached.
            if (i < itemContainer.getChildCount()) {
                item = itemContainer.getChildAt(i);
            } else {
                LayoutInflater from = LayoutInflater.from(this.view.getContext());
                item = from.inflate(R.layout.shop_coupon_pick_item, itemContainer, false);
            }
            // Only freshly inflated rows lack a parent; reused rows are already in the container.
            if (item.getParent() == null) {
                itemContainer.addView(item);
            }

            final String reason = reasons.get(i);
            TextView tv = (TextView) item.findViewById(R.id.title);
            tv.setText(reason);

            View checkBox = item.findViewById(R.id.checkBox);
            // Only the row equal to selectedReason is marked; a null selection marks none.
            checkBox.setSelected(selectedReason!=null&&selectedReason.equals(reason));

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReasonPicker.this.selectedReason = reason;
                    // Redraws before notifying, so the check mark has already moved when the
                    // listener runs.
                    refreshReasonItems();
                    if (listener!=null) listener.onReasonSelect(reason);
                }
            });
        }
    }

    public void hide() {
        View maskView = view.findViewById(R.id.maskView);
        View reasonContent = view.findViewById(R.id.reasonContent);

        maskView.startAnimation(AnimationUtils.loadAnimation(this.view.getContext(), R.anim.fade_out));
        Animation animation = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.slide_down_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The root is hidden only after the slide finishes, otherwise the exit animation
                // would never be seen.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        reasonContent.startAnimation(animation);

    }

    public void show(String reason) {
        // A null or whitespace-only argument keeps the earlier selection rather than clearing it.
        if (reason!=null&&reason.trim().length()>0) {
            this.selectedReason = reason;
        }

        refreshReasonItems();

        this.view.setVisibility(View.VISIBLE);
        View maskView = view.findViewById(R.id.maskView);
        View reasonContent = view.findViewById(R.id.reasonContent);

        maskView.startAnimation(AnimationUtils.loadAnimation(this.view.getContext(), R.anim.fade_in));
        reasonContent.startAnimation(AnimationUtils.loadAnimation(this.view.getContext(), R.anim.slide_up_in));

        // Tapping the dimmed mask dismisses the panel.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

}
