/*
 * Shows one shop order, found by its serial id, and lets the user cancel it, pay for it, confirm
 * receipt or open after-sales, gift, item and logistics screens. init shows any cached copy at
 * once and always asks ShopCacheManager for a fresh one. Each successful fetch replaces the shared
 * order field and triggers reloadUiNow. reloadUi rebinds the entry list, address, prices,
 * logistics, payment rows and status, and bindStatus restarts the two countdown tasks. Those tasks
 * re-read order on every tick and are cancelled in onStop, finish and onDestroy, so a stopped
 * screen does not keep updating its views.
 */
package com.valnovio.talrizo.module.shop.order;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.BooleanResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopAddress;
import com.talrizo.core.bean.shop.ShopDiscount;
import com.talrizo.core.bean.shop.ShopGiftInfo;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopOrder;
import com.talrizo.core.bean.shop.ShopOrderEntry;
import com.talrizo.core.bean.shop.ShopPayWay;
import com.talrizo.core.bean.shop.ShopService;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose layout is bound by annotation; the status, bottom bar and countdowns are all
 * driven by the string in order.getStatus().
 */
@BindLayout(R.layout.shop_order_detail)
public class ShopOrderDetailActivity extends BaseActivityPh {
    /**
     * Holds the order entries; its adapter is attached in init before any data arrives.
     */
    @BindView(R.id.listView)
    RecyclerView listView;
    @BindObj
    OrderEntryAdapter viewAdapter;

    /**
     * Current order shared by every binder, click handler and countdown tick. It is null until a
     * cached or fetched copy exists, so each reader checks for null first. It is replaced
     * wholesale after each successful query.
     */
    ShopOrder order;

    /**
     * Repeating task that updates the unpaid countdown and progress bar; non-null only after
     * startPayCountdown ran for a Created order.
     */
    ScheduledTask payCountdownTask;
    /**
     * Repeating task that updates the auto-sign prompt; non-null only after startReceiveCountdown
     * ran for a Delivered order.
     */
    ScheduledTask receiveCountdownTask;

    /**
     * Cancels both tasks and nulls the fields, so repeated calls from onStop, finish and onDestroy
     * do nothing the second time.
     */
    private void cancelCountdowns() {
        if (payCountdownTask != null) {
            payCountdownTask.cancel();
            payCountdownTask = null;
        }
        if (receiveCountdownTask != null) {
            receiveCountdownTask.cancel();
            receiveCountdownTask = null;
        }
    }

    /**
     * Asks for confirmation, then cancels the order on the server, re-queries it and redraws. Does
     * nothing while no order is loaded.
     */
    private void confirmCancelOrder() {
        if (order == null) {
            return;
        }
        // Captured before the request, because after cancellation the refreshed order no longer
        // reports Paid; the refund notice depends on the status as it was when the user asked.
        final boolean isPaid = "Paid".equals(order.getStatus());
        ViewUtil.showAlert(getHostInterface(), "确认取消该订单?", "确认", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showDefaultLoading();
                // The cancel call only returns a boolean, so success is followed by updateOrder to
                // get the new status rather than editing order locally.
                ShopCacheManager.getInstance().requestCancelOrder(getContext(), order.getSerialId(), new ActionTask.ResultCallback<BooleanResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final BooleanResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            updateOrder(new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, final ShopOrderResponseBean result) {
                                    // Loading is dismissed once the refresh finishes, whether it
                                    // succeeded or not.
                                    dismissLoading();
                                    if (ResponseBean.isSuccess(result)) {
                                        MainThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reassigns the order on the UI-thread runnable, so
                                                // the redraw below sees the refreshed copy.
                                                // updateOrder has already stored the same value.
                                                order = result.getOrder();
                                                reloadUiNow();
                                            }
                                        });
                                    }
                                    // Sits outside the success check, so a previously paid order
                                    // gets the refund notice even when the follow-up refresh
                                    // fails.
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isPaid) {
                                                ViewUtil.showAlert(getHostInterface(), "退款将在10个工作日内退还到您付款账户", "确认", null);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                        else {
                            // The cancel request itself failed; no refresh is attempted and the
                            // error from the cancel response is shown.
                            dismissLoading();
                            showNetworkError(result);
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * Fills the header address block, or hides it when there is no order or the order carries no
     * address.
     */
    private void bindAddress() {
        View addressContainer = findViewById(R.id.headerView).findViewById(R.id.addressContainer);
        ShopAddress address = order != null ? order.getAddress() : null;
        if (address == null) {
            addressContainer.setVisibility(View.GONE);
        }
        else {
            addressContainer.setVisibility(View.VISIBLE);
            TextView nameText = addressContainer.findViewById(R.id.name);
            TextView mobileText = addressContainer.findViewById(R.id.mobile);
            TextView addressText = addressContainer.findViewById(R.id.address);
            nameText.setText(address.getName());
            mobileText.setText(address.getMobile());
            // The false flag is passed through to ShopAddress.getAddressDesc unchanged.
            addressText.setText(ShopAddress.getAddressDesc(address, false));
        }
    }

    /**
     * Shows the package-count row only when at least one entry counts as delivered; with no order
     * the count is 0 and the row is hidden.
     */
    private void bindLogistics() {
        View logisticsContainer = findViewById(R.id.headerView).findViewById(R.id.logisticesContainer);
        TextView descView = logisticsContainer.findViewById(R.id.logisticesText);

        int n = order != null ? ShopOrderEntry.getDeliverdOrderNoCount(order.getOrderEntries()) : 0;
        logisticsContainer.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, so a later visible state never shows a stale count.
        descView.setText(n + "个包裹");
    }

    /**
     * Shows exactly one status panel and one bottom action bar for the current status, and
     * restarts both countdowns. With no order the whole status area is hidden.
     */
    private void bindStatus() {
        View statusContainer = findViewById(R.id.statusContainer);
        if (order == null) {
            statusContainer.setVisibility(View.GONE);
        }
        else {
            statusContainer.setVisibility(View.VISIBLE);
            View statusWaitPay = statusContainer.findViewById(R.id.statusWaitPay);
            View statusWaitDeliver = statusContainer.findViewById(R.id.statusWaitDeliver);
            View statusDeliver = statusContainer.findViewById(R.id.statusDeliver);
            View statusReceive = statusContainer.findViewById(R.id.statusReceive);
            View statusComplete = statusContainer.findViewById(R.id.statusComplete);
            View statusCancel = statusContainer.findViewById(R.id.statusCancel);
            View statusRefund = statusContainer.findViewById(R.id.statusRefund);

            // Every panel is hidden first so that only the branch below decides which one is
            // visible, whatever the previous status was.
            statusWaitPay.setVisibility(View.GONE);
            statusWaitDeliver.setVisibility(View.GONE);
            statusDeliver.setVisibility(View.GONE);
            statusReceive.setVisibility(View.GONE);
            statusComplete.setVisibility(View.GONE);
            statusCancel.setVisibility(View.GONE);
            statusRefund.setVisibility(View.GONE);
            String status = order.getStatus();
            // Created and PaymentGenerated share the wait-for-payment panel, and Received and
            // Signed share the received panel. Any status not listed hides the whole container.
            if ("Created".equals(status)) {
                statusWaitPay.setVisibility(View.VISIBLE);
            }
            else if ("PaymentGenerated".equals(status)) {
                statusWaitPay.setVisibility(View.VISIBLE);
            }
            else if ("Canceled".equals(status)) {
                statusCancel.setVisibility(View.VISIBLE);
            }
            else if ("Refund".equals(status)) {
                statusRefund.setVisibility(View.VISIBLE);
            }
            else if ("Received".equals(status)) {
                statusReceive.setVisibility(View.VISIBLE);
            }
            else if ("Paid".equals(status)) {
                statusWaitDeliver.setVisibility(View.VISIBLE);
            }
            else if ("Completed".equals(status)) {
                statusComplete.setVisibility(View.VISIBLE);
            }
            else if ("Delivered".equals(status)) {
                statusDeliver.setVisibility(View.VISIBLE);
            }
            else if ("Signed".equals(status)) {
                statusReceive.setVisibility(View.VISIBLE);
            }
            else {
                statusContainer.setVisibility(View.GONE);
            }

            // Both are called on every bind; each cancels its previous task and starts a new one
            // only for its own status. The pay countdown runs only for Created, not
            // PaymentGenerated.
            startPayCountdown();
            startReceiveCountdown();

            View bottomView = findViewById(R.id.bottom);
            View paidBottomView = bottomView.findViewById(R.id.paidBottom);
            View waitPayBottomView = bottomView.findViewById(R.id.waitPayBottom);
            View recevieBottomView = bottomView.findViewById(R.id.recevieBottom);
            // Bottom bar: pay and cancel for unpaid orders, confirm receipt for Delivered, cancel
            // for Paid, and no bar for every other status.
            if ("Created".equals(status) || "PaymentGenerated".equals(status)) {
                bottomView.setVisibility(View.VISIBLE);
                waitPayBottomView.setVisibility(View.VISIBLE);
                recevieBottomView.setVisibility(View.GONE);
                paidBottomView.setVisibility(View.GONE);
            }
            else if ("Delivered".equals(status)) {
                bottomView.setVisibility(View.VISIBLE);
                waitPayBottomView.setVisibility(View.GONE);
                recevieBottomView.setVisibility(View.VISIBLE);
                paidBottomView.setVisibility(View.GONE);
            }
            else if ("Paid".equals(status)) {
                bottomView.setVisibility(View.VISIBLE);
                waitPayBottomView.setVisibility(View.GONE);
                recevieBottomView.setVisibility(View.GONE);
                paidBottomView.setVisibility(View.VISIBLE);
            }
            else {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the footer amounts and one row per discount. Null order or null amounts leave the
     * fields with null text.
     */
    private void bindPrices() {
        View footerView = findViewById(R.id.footerView);
        TextView origPriceView = footerView.findViewById(R.id.origPrice);
        TextView postagePriceView = footerView.findViewById(R.id.postagePrice);
        TextView currentPriceView = findViewById(R.id.currentPrice);

        // The pre-discount amount comes from ShopOrder.getActualAmountWithoutDiscount, which is
        // called twice: once to test for null and once to format.
        origPriceView.setText(ShopOrder.getActualAmountWithoutDiscount(order) != null ? "￥" + ShopOrder.getActualAmountWithoutDiscount(order).toString() : null);
        // A positive postage shows the amount. Zero or a negative value shows the free-shipping
        // label, and a null postage shows nothing.
        postagePriceView.setText(order != null && order.getPostage() != null ? (order.getPostage().compareTo(BigDecimal.ZERO) > 0 ? "￥" + order.getPostage().toString() : "包邮") : null);
        // The total is shown with no currency sign, unlike the other prices.
        currentPriceView.setText(order != null && order.getTotal() != null ? "" + order.getTotal().toString() : null);

        ViewGroup discountContainer = footerView.findViewById(R.id.discountContainer);
        List<ShopDiscount> discounts = order != null ? order.getDiscountsDetail() : null;
        int n = discounts != null ? discounts.size() : 0;
        // Reuses existing child rows by index and inflates only the missing ones. For example, 3
        // discounts on a container holding 2 rows reuses rows 0 and 1 and inflates row 2.
        for(int i = 0 ; i < n ; ++i) {
            View view;
            if (i < discountContainer.getChildCount()) {
                view = discountContainer.getChildAt(i);
            } else {
                view = getLayoutInflater().inflate(R.layout.shop_order_create_footer_discount_item, discountContainer, false);
            }
            // Inflated with attachToRoot false, a new row has no parent yet and must be added
            // here; reused rows already have one.
            if (view.getParent() == null) {
                discountContainer.addView(view);
            }
            view.setVisibility(View.VISIBLE);
            ShopDiscount discount = discounts.get(i);
            TextView nameView = view.findViewById(R.id.discountName);
            TextView priceView = view.findViewById(R.id.discountPrice);
            nameView.setText(discount.getName());
            priceView.setText("￥" + discount.getAmount().toString());
        }
        // Surplus rows from an earlier bind are hidden, not removed, so they can be reused later.
        // Two rows and zero discounts leaves both rows GONE.
        for(int i = n ; i < discountContainer.getChildCount() ; ++i) {
            View view = discountContainer.getChildAt(i);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the unpaid countdown for Created orders only. The previous task is cancelled first so
     * two tasks never write the same views.
     */
    private void startPayCountdown() {
        if (payCountdownTask != null) {
            payCountdownTask.cancel();
        }

        if (order == null || order.getStatus() == null || !order.getStatus().equals("Created")) {
            return;
        }
        View statusContainer = findViewById(R.id.statusContainer);
        View statusGroup = statusContainer.findViewById(R.id.statusWaitPay);
        final TextView countdownView = statusGroup.findViewById(R.id.unPayText);
        final View progressBar = statusGroup.findViewById(R.id.orderProgressBar);

        payCountdownTask = new ScheduledTask() {
            @Override
            public void run() {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // total is the payment window and totalLeft is the time elapsed since
                            // creation, despite its name; left is what remains. For example, a
                            // 1,800,000 ms window with 450,000 ms elapsed leaves 1,350,000 ms.
                            long total = order.getPayBefore() - order.getCreateTime();
                            long totalLeft = System.currentTimeMillis() - order.getCreateTime();
                            long left = total - totalLeft;

                            // progress bar width follows the elapsed share of the payment window
                            progressBar.getLayoutParams().width = (int) (1f * Math.min(totalLeft, total) / total * ((ViewGroup) progressBar.getParent()).getWidth());
                            progressBar.requestLayout();

                            // The progress bar is updated before this check, but a zero deadline
                            // clears the text instead of showing a countdown.
                            if (order.getPayBefore() == 0) {
                                countdownView.setText(null);
                                return;
                            }

                            if (left > 0) {
                                // Splits the remainder into days, hours, minutes and seconds. For
                                // example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
                                // second, shown as 1天01小时01分01秒.
                                int days = (int) (left / (24 * 3600 * 1000));
                                int hours = (int) (left % (24 * 3600 * 1000) / (3600 * 1000));
                                int minutes = (int) (left % (3600 * 1000) / 60000);
                                int seconds = (int) (left % 60000 / (1000));

                                String s = "";
                                // Leading zero units are dropped but lower units are kept once a
                                // higher one appears. So 45,000 ms shows only 45秒, and 3,600,000
                                // ms shows 01小时00分00秒.
                                if (days > 0)
                                    s += days + "天";
                                if (hours > 0 || days > 0)
                                    s += String.format("%02d小时", hours);
                                if (minutes > 0 || hours > 0 || days > 0)
                                    s += String.format("%02d分", minutes);
                                s += String.format("%02d秒", seconds);

                                countdownView.setText("订单将于" + s + "后关闭");
                            }
                            else {
                                // Shown once the deadline has passed; the task keeps running and
                                // re-evaluates on each tick.
                                countdownView.setText("订单即将关闭");
                            }
                        }
                        catch (Exception e) {}
                    }
                });
            }
        };
        // The 0 and 500 timing values go to TaskScheduler.schedule. Each tick recomputes from the
        // clock, so the text does not drift with the tick count.
        TaskScheduler.schedule(payCountdownTask, 0, 500);
    }

    /**
     * Re-queries the current order by serial id, stores it on success and then always forwards the
     * result to listener, if one is given. Requires a non-null order, since its serial id is read
     * before the request.
     */
    final void updateOrder(final ActionTask.ResultCallback<ShopOrderResponseBean> listener) {
        ShopCacheManager.getInstance().queryOrder(getContext(), order.getSerialId(), new ActionTask.ResultCallback<ShopOrderResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopOrderResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    order = result.getOrder();
                }
                if (listener != null) {
                    listener.actionFinished(request, response, result);
                }
            }
        });
    }

    /**
     * Opens the payment-method flow for this order's serial id; no-op while no order is loaded.
     */
    public void goToPay() {
        if (order == null) {
            return;
        }

        FlowUtil.startShopOrderPayWay(getHostInterface(), order.getSerialId());
    }

    @Override
    public void finish() {
        // Countdowns are stopped before the activity finishes, so ticks do not touch views of a
        // closing screen.
        cancelCountdowns();
        super.finish();
    }

    /**
     * Confirms receipt: after the user agrees, signs the order on the server, re-queries it and
     * redraws. Does nothing while no order is loaded.
     */
    public void confirmReceive() {
        if (order == null) {
            return;
        }
        ViewUtil.showAlert(getHostInterface(), "确认签收?", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showDefaultLoading();
                ShopCacheManager.getInstance().requestSignOrder(getContext(), order.getSerialId(), new ActionTask.ResultCallback<BooleanResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final BooleanResponseBean result) {
                        // Like cancellation, signing only reports success, so the new status comes
                        // from a follow-up query.
                        if (ResponseBean.isSuccess(result)) {
                            updateOrder(new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, final ShopOrderResponseBean result) {
                                    dismissLoading();
                                    if (ResponseBean.isSuccess(result)) {
                                        MainThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                order = result.getOrder();
                                                reloadUiNow();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        else {
                            // The sign request failed; loading is dismissed and its error shown
                            // without a refresh.
                            dismissLoading();
                            showNetworkError(result);
                        }
                    }
                });
            }
        }, null);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The serial id is read from the Bundle passed to init under KEY_S_SERIAL_ID. A null,
        // empty or whitespace-only id closes the screen before any view is wired.
        String orderId = savedInstanceState.getString("KEY_S_SERIAL_ID");
        if (orderId == null || orderId.trim().length() == 0) {
            finish();
            return;
        }

        listView.setAdapter(viewAdapter);

        // A cached order lets the screen render immediately. Without one the content is hidden
        // (INVISIBLE, keeping its layout) behind the loading view until the query answers.
        order = ShopCacheManager.getInstance().getCachedOrder(orderId);
        if (order == null) {
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            findViewById(R.id.orderContent).setVisibility(View.INVISIBLE);
        }
        // The query always runs, even with a cached order, so the screen is refreshed with current
        // server data.
        ShopCacheManager.getInstance().queryOrder(getContext(), orderId, new ActionTask.ResultCallback<ShopOrderResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopOrderResponseBean result) {
                dismissLoading();
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading view is hidden on both success and failure. After a failed
                        // query with no cached copy, the content stays invisible and only the
                        // error is shown.
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                    }
                });
                if (ResponseBean.isSuccess(result)) {
                    order = result.getOrder();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.orderContent).setVisibility(View.VISIBLE);
                            reloadUiNow();
                        }
                    });
                }
                else {
                    showNetworkError(result);
                }
            }
        });

        // Both cancel buttons, on the unpaid bar and the paid bar, run the same confirmation flow.
        View bottomView = findViewById(R.id.bottom);
        bottomView.findViewById(R.id.cancelOrderWaitPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancelOrder();
            }
        });
        bottomView.findViewById(R.id.cancelOrderPaid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancelOrder();
            }
        });
        bottomView.findViewById(R.id.buyNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPay();
            }
        });
        bottomView.findViewById(R.id.receiveConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmReceive();
            }
        });

        View headerView = findViewById(R.id.headerView);
        View addressContainer = headerView.findViewById(R.id.addressContainer);
        // The address block is made display-only here: its indicator is hidden, the block is
        // disabled and its background set to plain white.
        addressContainer.findViewById(R.id.addressIndicator).setVisibility(View.GONE);
        addressContainer.setEnabled(false);
        addressContainer.setBackgroundColor(0xffffffff);

        View logistics = headerView.findViewById(R.id.logisticesContainer);
        // A single logistics group whose first entry has a tracking number opens that shipment
        // directly. More groups, or a missing tracking number, open the order's logistics list,
        // and no groups does nothing.
        logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order != null) {
                    List<List<ShopOrderEntry>> entriess = ShopOrderEntry.groupByLogistics(order.getOrderEntries());
                    if (entriess != null && entriess.size() > 0) {
                        if (entriess.size() == 1) {
                            List<ShopOrderEntry> entries = entriess.get(0);
                            if (entries != null && entries.size() > 0) {
                                ShopOrderEntry entry = entries.get(0);
                                if (!TextUtils.isEmpty(entry.getTrackingNo())) {
                                    FlowUtil.startLogistics(getHostInterface(), entry.getExpressCompany(), entry.getTrackingNo());
                                    return;
                                }
                            }
                        }
                        FlowUtil.startShopLogistics(getHostInterface(), order.getSerialId());
                    }
                }
            }
        });

        // Callbacks from the entry rows; the adapter calls them only while this listener is
        // non-null.
        viewAdapter.listener = new ShopOrderDetailActivity.OrderEntryListener() {
            @Override
            public void onGiftClicked(ShopGiftInfo giftInfo) {
                FlowUtil.startShopItem(getHostInterface(), giftInfo.getItemId(), giftInfo.getSkuId());
            }

            @Override
            public void onExchangeClicked(final ShopOrderEntry entry) {
                // The order is refreshed before choosing the screen, so the after-sales lookup
                // uses the latest service data instead of what the row showed.
                showDefaultLoading();
                updateOrder(new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ShopOrderResponseBean result) {
                        dismissLoading();
                        if (ResponseBean.isSuccess(result)) {
                            // An existing service record for the entry opens its status screen;
                            // otherwise a new exchange/refund request is started.
                            ShopService service = ShopOrder.getService(order, entry.getId());
                            if (service != null) {
                                FlowUtil.startShopExchangeRefundService(getHostInterface(), order.getSerialId(), entry.getId());
                            }
                            else {
                                FlowUtil.startShopExchangeRefund(getHostInterface(), order.getSerialId(), entry.getId());
                            }
                        }
                        else {
                            showNetworkError(result);
                        }
                    }
                });

            }
        };

        // A row tap opens the product page only when the item for that sku is in the cache;
        // otherwise the tap does nothing.
        viewAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                if (item instanceof ShopOrderEntry) {
                    ShopCacheManager cacheManager = ShopCacheManager.getInstance();
                    ShopOrderEntry orderEntry = (ShopOrderEntry) item;
                    ShopItem orderItem = cacheManager.getCachedItemBySku(orderEntry.getSkuId());
                    if (orderItem != null) {
                        FlowUtil.startShopItem(getHostInterface(), orderItem.getId(), orderEntry.getSkuId());
                    }
                }
            }
        });
    }

    /**
     * Starts the auto-sign countdown for Delivered orders only, cancelling any previous task
     * first. It writes into the prompt on the receive bottom bar.
     */
    public void startReceiveCountdown() {
        if (receiveCountdownTask != null) {
            receiveCountdownTask.cancel();
        }

        if (order == null || order.getStatus() == null || !order.getStatus().equals("Delivered")) {
            return;
        }
        View statusGroup = findViewById(R.id.recevieBottom);
        final TextView countdownView = statusGroup.findViewById(R.id.receivePrompt);

        receiveCountdownTask = new ScheduledTask() {
            @Override
            public void run() {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Time left until the order signs itself, based on signBefore and the
                            // current clock.
                            long left = order.getSignBefore() - System.currentTimeMillis();
                            if (order.getSignBefore() == 0) {
                                countdownView.setText(null);
                                return;
                            }

                            if (left > 0) {
                                // Shows days, hours and minutes with no seconds. For example,
                                // 3,660,000 ms gives 01小时01分. Under one minute all three parts are
                                // zero, so only the suffix text is shown.
                                int days = (int) (left / (24 * 3600 * 1000));
                                int hours = (int) (left % (24 * 3600 * 1000) / (3600 * 1000));
                                int minutes = (int) (left % (3600 * 1000) / 60000);

                                String s = "";
                                if (days > 0)
                                    s += days + "天";
                                if (hours > 0 || days > 0)
                                    s += String.format("%02d小时", hours);
                                if (minutes > 0 || hours > 0 || days > 0)
                                    s += String.format("%02d分", minutes);

                                countdownView.setText(s + "后自动确认签收");
                            }
                            else {
                                // Shown once signBefore has passed; the order stays Delivered here
                                // until a later query reports otherwise.
                                countdownView.setText("订单即将自动签收");
                            }
                        }
                        catch (Exception e) {}
                    }
                });
            }
        };
        TaskScheduler.schedule(receiveCountdownTask, 0, 500);
    }

    @Override
    protected void onDestroy() {
        // Stops both countdowns when the activity is destroyed; a second call after finish or
        // onStop finds the fields null and does nothing.
        cancelCountdowns();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // updateOrder needs an order to re-fetch by serial id.
        if (order == null) {
            return;
        }

        // On return to the screen the order is re-queried, because it may have changed elsewhere
        // (for example, after the payment flow), and the screen is redrawn only on success.
        updateOrder(new ActionTask.ResultCallback<ShopOrderResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopOrderResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    reloadUiNow();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws from the current order; through bindStatus this also restarts the countdowns
        // that onStop cancelled.
        reloadUiNow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Countdowns stop while the screen is not visible; the next rebind restarts them.
        cancelCountdowns();
    }

    /**
     * Rebinds every part of the screen from order and works when it is null, leaving fields empty
     * or hidden. It runs after each successful fetch and in onStart.
     */
    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // The adapter copies the entries into its own list, so later changes to the order's list
        // are not seen until the next setEntries call.
        viewAdapter.setEntries(order);
        viewAdapter.notifyDataSetChanged();

        bindAddress();
        bindPrices();
        bindLogistics();

        View footerView = findViewById(R.id.footerView);

        TextView orderNumView = footerView.findViewById(R.id.orderNum);
        TextView orderCreateTimeView = footerView.findViewById(R.id.orderCreateTime);

        orderNumView.setText(order != null ? order.getSerialId() : null);
        orderCreateTimeView.setText(order != null ? DateFormat.format("yyyy-MM-dd kk:mm:ss", order.getCreateTime()) : null);

        TextView orderPayTimeTitle = footerView.findViewById(R.id.orderPayTimeTitle);
        TextView orderPayTime = footerView.findViewById(R.id.orderPayTime);

        TextView orderPayWayTitle = footerView.findViewById(R.id.orderPayWayTitle);
        TextView orderPayWay = footerView.findViewById(R.id.orderPayWay);

        TextView orderTradeNoTitle = footerView.findViewById(R.id.orderTradeNoTitle);
        TextView orderTradeNo = footerView.findViewById(R.id.orderTradeNo);
        // Payment rows appear only with a pay record that has both a type and an amount, and never
        // for a Created order even if a pay record exists.
        if (order == null || order.getPay() == null || TextUtils.isEmpty(order.getPay().getType()) || order.getPay().getAmount() == null || "Created".equals(order.getStatus())) {
            orderPayTimeTitle.setVisibility(View.GONE);
            orderPayTime.setVisibility(View.GONE);
            orderPayWayTitle.setVisibility(View.GONE);
            orderPayWay.setVisibility(View.GONE);
            orderTradeNoTitle.setVisibility(View.GONE);
            orderTradeNo.setVisibility(View.GONE);
        }
        else {
            orderPayTimeTitle.setVisibility(View.VISIBLE);
            orderPayTime.setVisibility(View.VISIBLE);
            orderPayTime.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss", order.getPay().getCreateTime()));

            orderPayWayTitle.setVisibility(View.VISIBLE);
            orderPayWay.setVisibility(View.VISIBLE);
            orderPayWay.setText(ShopPayWay.getPayWayDesc(order.getPay().getType()));

            String tradeNo = order.getPay().getTransactionId();
            // The trade-number pair is shown only for a non-empty transaction id, independently of
            // the other payment rows.
            if (tradeNo != null && tradeNo.length() > 0) {
                orderTradeNoTitle.setVisibility(View.VISIBLE);
                orderTradeNo.setVisibility(View.VISIBLE);
                orderTradeNo.setText(tradeNo);
            }
            else {
                orderTradeNoTitle.setVisibility(View.GONE);
                orderTradeNo.setVisibility(View.GONE);
            }

        }

        // Runs after the payment rows; it also resets the bottom bar and restarts the countdowns.
        bindStatus();

        TextView orderRemark = footerView.findViewById(R.id.remark);
        orderRemark.setText(order != null ? order.getRemark() : null);
    }

    /**
     * Callbacks for row actions that need the activity: opening a gift item, and starting or
     * viewing after-sales for one entry.
     */
    interface OrderEntryListener {
        void onGiftClicked(ShopGiftInfo giftInfo);
        void onExchangeClicked(ShopOrderEntry entry);
    }

    /**
     * Lists the order's entries, looking up titles, images and list prices from ShopCacheManager
     * by sku. It keeps the order so that service lookups and after-sales eligibility can be
     * checked per row.
     */
    public static class OrderEntryAdapter extends ItemAdapter<OrderEntryViewHolder> {
        /**
         * Private copy of the entries, cleared and refilled on each setEntries call so row
         * positions match getItem.
         */
        List<ShopOrderEntry> entries = new ArrayList<>();
        ShopOrder order;

        OrderEntryListener listener;

        /**
         * Copied from the order on each setEntries call; controls the VIP prompt on every row.
         */
        boolean isVip;

        @Override
        public int getRowCount() {
            return entries.size();
        }

        /**
         * A null order or a null entry list leaves the adapter empty with isVip false.
         */
        public void setEntries(ShopOrder order) {
            this.order = order;
            entries.clear();
            if (order != null && order.getOrderEntries() != null) {
                entries.addAll(order.getOrderEntries());
            }
            isVip = order != null && order.isIsVip();
        }

        @Override
        public ShopOrderEntry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public OrderEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderEntryViewHolder(parent, R.layout.shop_order_item);
        }

        @Override
        public void onBindViewHolder(OrderEntryViewHolder holder, int position) {
            final ShopOrderEntry entry = getItem(position);
            // Entries carry only a sku id; title, image and list price come from the cache and
            // show as empty when it has no data.
            final ShopItem cachedItem = ShopCacheManager.getInstance().getCachedItemBySku(entry.getSkuId());
            final ShopSku cachedSku = ShopCacheManager.getInstance().getCachedSku(entry.getSkuId());

            holder.imageView.setImageIdMedium(cachedSku != null ? cachedSku.getImage() : null);
            holder.titleView.setText(cachedItem != null ? cachedItem.getTitle() : null);
            holder.descView.setText("已选：" + ShopSku.getDesc(cachedSku));
            holder.vipPrompt.setVisibility(isVip ? View.VISIBLE : View.GONE);

            BigDecimal price = ShopOrderEntry.getAmountWithOutVipOff(entry, true);
            // The list price prefers the sku's original amount and falls back to its current
            // amount; it is null without a cached sku.
            BigDecimal origPrice = cachedSku != null ? (cachedSku.getOriginalAmount() != null ? cachedSku.getOriginalAmount() : cachedSku.getAmount()) : null;
            holder.priceView.setText(price != null ? "￥" + price.toString() : null);
            holder.origPriceView.setText(origPrice != null ? "￥" + origPrice.toString() : null);
            // The strike-through flag is OR'd in, so binding the same holder many times keeps one
            // flag.
            holder.origPriceView.setPaintFlags(holder.origPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The struck-through price shows only when both prices exist and differ in value.
            // compareTo ignores scale, so 10.0 and 10.00 count as equal and hide it.
            holder.origPriceView.setVisibility(price != null && origPrice != null && price.compareTo(origPrice) != 0 ? View.VISIBLE : View.GONE);
            holder.timesView.setText("x" + entry.getNumber());
            // Hides the divider under the last row only.
            holder.borderBottom.setVisibility(position == getRowCount() - 1 ? View.GONE : View.VISIBLE);

            holder.giftContainer.setVisibility(cachedItem != null && cachedItem.getGift() != null ? View.VISIBLE : View.GONE);
            holder.giftDesc.setText(cachedItem != null && cachedItem.getGift() != null ? cachedItem.getGift().getTitle() : null);
            // The click handler is set on every bind and re-checks the gift, so a recycled holder
            // never opens the gift of a previous row.
            holder.giftContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cachedItem != null && cachedItem.getGift() != null) {
                        if (listener != null) {
                            listener.onGiftClicked(cachedItem.getGift());
                        }
                    }
                }
            });

            ShopService service = ShopOrder.getService(order, entry.getId());
            // The label follows whether a service record already exists for this entry, while
            // visibility is decided separately by allowExchangeAndReturn.
            holder.exchangeButton.setText(service == null ? "申请售后" : "售后状态");
            holder.exchangeButton.setVisibility(ShopOrderEntry.allowExchangeAndReturn(order, entry) ? View.VISIBLE : View.GONE);
            holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onExchangeClicked(entry);
                    }
                }
            });
        }
    }

    /**
     * Looks up each row view once, when the holder is created, so binding does not search the
     * layout again.
     */
    static class OrderEntryViewHolder extends BaseViewHolder {
        LazyLoadingImageView imageView;
        TextView titleView;
        TextView descView;
        View vipPrompt;
        TextView timesView;
        TextView priceView;
        TextView origPriceView;
        View borderBottom;
        View giftContainer;
        TextView giftDesc;
        TextView exchangeButton;

        public OrderEntryViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
            titleView = (TextView) findViewById(R.id.title);
            descView = (TextView) findViewById(R.id.desc);
            vipPrompt = findViewById(R.id.vipPrompt);
            priceView = (TextView) findViewById(R.id.price);
            origPriceView = (TextView) findViewById(R.id.priceOrig);
            timesView = (TextView) findViewById(R.id.times);
            borderBottom = findViewById(R.id.borderBottom);
            giftContainer = findViewById(R.id.giftContainer);
            // The gift text is looked up inside the gift container rather than the whole row.
            giftDesc = giftContainer.findViewById(R.id.giftDesc);
            exchangeButton = (TextView) findViewById(R.id.exchangeButton);
        }
    }

}
