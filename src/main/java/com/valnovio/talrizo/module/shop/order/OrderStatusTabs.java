/*
 * Runs a drop-down panel of five order-status tabs used as a filter. Each StatusTab pairs an
 * OrderStatus with its view, and the shared status field decides which tab gets the highlight
 * colour and a visible indicator. A tab click sets status, repaints every tab through refreshTabs
 * and reports the new status to the listener. show and hide slide the content in from above its
 * top edge and fade a mask over 150 ms. The listener gets onShown straight away, but onHidden only
 * when the hide slide ends or is cancelled.
 */
package com.valnovio.talrizo.module.shop.order;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderStatusTabs {
    public enum OrderStatus {
        All,
        WaitPay,
        WaitDeliver,
        Deliever,
        Complete;

        /**
         * These are the tab labels. Every constant has its own case, so the empty-string default
         * is not reached with the current constants.
         */
        public String getTitle() {
            switch (this) {
                case All: return "全部订单";
                case WaitPay: return "待支付";
                case WaitDeliver: return "待发货";
                case Deliever: return "已发货";
                case Complete: return "已完成";

                default: return "";
            }
        }

        /**
         * Maps each filter to the raw order status strings it covers: Deliever matches two, and
         * All returns an empty list. The Arrays.asList results are fixed-size, so callers cannot
         * add to them.
         */
        List<String> getValue() {
            switch (this) {
                case All: return new ArrayList<>();
                case WaitPay: return Arrays.asList("Created");
                case WaitDeliver: return Arrays.asList("Paid");
                case Deliever: return Arrays.asList("Delivered", "Signed");
                case Complete: return Arrays.asList("Completed");

                default: return null;
            }
        }

    }

    public interface OrderStatusListener {
        void onSelectStatus(OrderStatus newStatus);

        void onHidden();
        void onShown();
    }

    View view;
    /**
     * Starts at All, so the first refresh highlights the All tab.
     */
    OrderStatus status = OrderStatus.All;
    OrderStatusListener listener;

    /**
     * Exactly one slot per constant, filled by the constructor in enum order.
     */
    StatusTab[] tabs = new StatusTab[5];

    public OrderStatusTabs(View view) {
        this.view = view;
        tabs[0] = StatusTab.build(OrderStatus.All, view.findViewById(R.id.all));
        tabs[1] = StatusTab.build(OrderStatus.WaitPay, view.findViewById(R.id.waitPay));
        tabs[2] = StatusTab.build(OrderStatus.WaitDeliver, view.findViewById(R.id.waitDeliver));
        tabs[3] = StatusTab.build(OrderStatus.Deliever, view.findViewById(R.id.deliver));
        tabs[4] = StatusTab.build(OrderStatus.Complete, view.findViewById(R.id.complete));

        // Paints the initial highlight before any click handler exists.
        refreshTabs();

        for (final StatusTab tab : tabs) {
            tab.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the tab that is already selected still notifies the listener.
                    status = tab.status;
                    refreshTabs();
                    if (listener != null) {
                        listener.onSelectStatus(status);
                    }
                }
            });
        }
    }

    /**
     * Each tab view must contain title and indicator children. The title text and colour are reset
     * on every call, so only the tab matching status keeps the purple colour and the visible
     * indicator.
     */
    private void refreshTabs() {
        for (StatusTab tab : tabs) {
            TextView titleView = (TextView) tab.view.findViewById(R.id.title);
            titleView.setText(tab.status.getTitle());
            titleView.setTextColor(view.getResources().getColor(tab.status == status ? R.color.common_purple : R.color.common_dark));

            View indicatorView = tab.view.findViewById(R.id.indicator);
            indicatorView.setVisibility(tab.status == status ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(OrderStatusListener listener) {
        this.listener = listener;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * The mask handler is attached again on every show, and onShown fires before the animations
     * finish.
     */
    public void show() {
        view.setVisibility(View.VISIBLE);

        View maskView = view.findViewById(R.id.mask);
        View contentView = view.findViewById(R.id.content);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(maskView, "alpha", 1f);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(150);
        alpha.start();

        // Moves the panel's top edge above the parent by its own height before sliding it to 0.
        // For example, a height of 300 starts at y = -300.
        contentView.setY(-contentView.getHeight());
        ObjectAnimator y = ObjectAnimator.ofFloat(contentView, "y", 0f);
        y.setInterpolator(new AccelerateInterpolator());
        y.setDuration(150);
        y.start();

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        if (listener != null) listener.onShown();
    }

    public void hide() {
        View maskView = view.findViewById(R.id.mask);
        View contentView = view.findViewById(R.id.content);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(maskView, "alpha", 0f);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(150);
        alpha.start();

        // Reverses the slide in show; the view is hidden only in the end or cancel callbacks
        // below.
        ObjectAnimator y = ObjectAnimator.ofFloat(contentView, "y", -contentView.getHeight());
        y.setInterpolator(new AccelerateInterpolator());
        y.setDuration(150);
        y.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding after the slide keeps the panel visible while it moves; the cancel path
                // repeats this so onHidden still fires when the slide is interrupted.
                view.setVisibility(View.INVISIBLE);
                if (listener != null) listener.onHidden();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                if (listener != null) listener.onHidden();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        y.start();
    }


    /**
     * Plain holder tying a status to its tab view; refreshTabs and the click handlers read both
     * fields.
     */
    static class StatusTab {
        View view;
        OrderStatus status;

        public static final StatusTab build(OrderStatus status, View tabView) {
            StatusTab t = new StatusTab();
            t.view = tabView;
            t.status = status;
            return t;
        }
    }
}
