/*
 * Drives a slide-up coupon chooser inside a host view. prepare fills a container with one row per
 * coupon and wires a separate "no coupon" row, checking whichever row matches selectedId; show and
 * hide fade a mask and slide the content panel. Clicking a row sets selectedId, re-runs prepare on
 * the same list so the check marks move, then tells the listener about the chosen coupon, or null
 * for the "no coupon" row. prepare must run before show, because show does nothing while the list
 * is null or empty.
 */
package com.valnovio.talrizo.module.shop.order;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.talrizo.core.bean.shop.ShopCoupon;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;

import java.util.List;

public class CouponPicker {
    public interface CouponSelectListener {
        public void onCouponSelect(ShopCoupon coupon);
    }

    View view;
    List<ShopCoupon> coupons;
    Integer selectedId;
    CouponSelectListener listener;

    public CouponPicker(View view) {
        this.view = view;
    }

    /**
     * Only stores the id; the check marks reflect it after the next prepare call.
     */
    public void setSelect(Integer cid) {
        this.selectedId = cid;
    }

    /**
     * Scans the list given to prepare; returns null when no id is set or no coupon has that id.
     */
    public ShopCoupon getSelectedCoupon() {
        if (selectedId != null) {
            for (ShopCoupon c : coupons) {
                if (c.getId() == selectedId) return c;
            }
        }
        return null;
    }

    public Integer getSelectedId() {
        return selectedId;
    }

    public void setListener(CouponSelectListener listener) {
        this.listener = listener;
    }

    public boolean hasCoupons() {
        return (coupons != null && coupons.size() > 0);
    }

    /**
     * Reads the host view's visibility, which show and hide change at once, not the progress of
     * the animations.
     */
    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * The close button and mask handlers are attached again on every show, so any earlier handlers
     * are replaced.
     */
    public void show() {
        if (coupons == null || coupons.size() == 0) return;

        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        View maskView = view.findViewById(R.id.maskView);
        View contentView = view.findViewById(R.id.pickerContent);

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        view.setVisibility(View.VISIBLE);
        maskView.setAlpha(0);
        // Starts with a transparent mask and the panel pushed down by its own height. If the panel
        // has not been laid out yet, getHeight returns 0 and the panel does not slide.
        contentView.setTranslationY(contentView.getHeight());

        // No duration is set, so both animators use the ObjectAnimator default.
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(maskView, "alpha", 1f);
        alpha1.setInterpolator(new AccelerateInterpolator());
        alpha1.start();
        ObjectAnimator y1 = ObjectAnimator.ofFloat(contentView, "translationY", 0);
        y1.setInterpolator(new AccelerateInterpolator());
        y1.start();
    }

    public void hide() {
        view.setVisibility(View.INVISIBLE);

        View maskView = view.findViewById(R.id.maskView);
        View contentView = view.findViewById(R.id.pickerContent);

        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(maskView, "alpha", 0f);
        alpha1.setInterpolator(new AccelerateInterpolator());
        alpha1.start();
        ObjectAnimator y1 = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight());
        y1.setInterpolator(new AccelerateInterpolator());
        y1.start();
    }

    /**
     * Keeps the list even when it is empty so hasCoupons and show see the latest state; the early
     * return leaves the existing rows untouched.
     */
    public void prepare(List<ShopCoupon> coupons) {
        this.coupons = coupons;
        if (coupons == null || coupons.size() == 0) return;

        ViewGroup couponContainer = (ViewGroup) view.findViewById(R.id.couponContainer);
        int i = 0;
        // Rows are reused by position. With 3 children and 5 coupons, rows 0-2 are reused and 2
        // are inflated; with 5 children and 3 coupons, children 3 and 4 are hidden by the loop
        // below.
        for (i = 0; i< coupons.size(); i++) {
            View itemView = null;
            if (i<couponContainer.getChildCount()) {
                itemView = couponContainer.getChildAt(i);
            } else {
                // Inflated with attachToRoot false, so the addView below does the attaching.
                itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.shop_coupon_pick_item, couponContainer, false);

            }
            // Reused children already have this parent, so only newly inflated rows are added.
            if (itemView.getParent() == null) couponContainer.addView(itemView);
            itemView.setVisibility(View.VISIBLE);

            TextView titleView = (TextView) itemView.findViewById(R.id.title);
            View checkView = itemView.findViewById(R.id.checkBox);
            // Final so that each row's click handler captures its own coupon.
            final ShopCoupon coupon = coupons.get(i);
            titleView.setText(coupon.getTitle() + "  " + FormatUtil.formatPrice(coupon.getAmount()) + "元");
            checkView.setSelected(selectedId != null && coupon.getId() == selectedId);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilding the whole list moves the check mark; the listener runs
                    // afterwards, so getSelectedId already returns the new id.
                    selectedId = coupon.getId();
                    prepare(coupons);

                    if (listener != null) listener.onCouponSelect(coupon);
                }
            });
        }

        // i carries on from coupons.size(), so only the leftover children are hidden.
        while (i < couponContainer.getChildCount()) {
            couponContainer.getChildAt(i).setVisibility(View.GONE);
            i++;
        }

        View noCouponItemView = view.findViewById(R.id.noCouponsContainer);
        View noCouponCheckView = noCouponItemView.findViewById(R.id.noCouponsCheckBox);
        // The "no coupon" row is checked exactly when no id is selected.
        noCouponCheckView.setSelected(selectedId == null);
        noCouponItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = null;
                prepare(coupons);
                if (listener != null) listener.onCouponSelect(null);
            }
        });
    }
}
