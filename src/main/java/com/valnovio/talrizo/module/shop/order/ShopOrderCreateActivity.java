/*
 * Shows an order confirmation screen for cart entries passed in the launch bundle. It loads the
 * default address, the matching coupons and a server-calculated price, then creates the order and
 * hands off to Alipay or WeChat payment. The shared state is address, coupons, the picker's
 * selection, payType and actualAmount. Picking a coupon or an address calls requestPrice, which
 * clears actualAmount so commit stays disabled until a new total arrives. Committing creates the
 * order once and keeps its orderId, so later commits go straight to payment; it also removes the
 * entries from the cart when the screen was opened from there. Payment callbacks set paid and call
 * checkPayStatus, which opens the success or order-detail screen and finishes.
 */
package com.valnovio.talrizo.module.shop.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.WeChatPaymentInfoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StringIdResponseBean;
import com.talrizo.core.bean.shop.ShopActualAmount;
import com.talrizo.core.bean.shop.ShopAddress;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.bean.shop.ShopCoupon;
import com.talrizo.core.bean.shop.ShopDiscount;
import com.talrizo.core.bean.shop.ShopGiftInfo;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopPayWay;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.bean.shop.response.ShopActualAmountResponseBean;
import com.talrizo.core.bean.shop.response.ShopAddressListResponseBean;
import com.talrizo.core.bean.shop.response.ShopCouponListResponseBean;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.business.common.ContextManager;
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
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;
import com.valnovio.talrizo.wxapi.IWeChatApi;
import com.talrizo.payment.alipay.PayResult;
import com.talrizo.payment.alipay.PayStarter;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the coupon picker's listener and both payment SDK callbacks, so the SDKs report
 * results back here through the weak references made in startPay.
 */
@BindLayout(R.layout.shop_order_create)
public class ShopOrderCreateActivity extends BaseActivityPh implements CouponPicker.CouponSelectListener, IWeChatApi.PayCallback, PayStarter.PayCallback {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Request code for the address picker opened from the header's address button.
     * onActivityResult matches it and passes any other code to the superclass.
     */
    private final int pickAddressRequestCode = 1001;

    /**
     * Filled once in init from the bundle's JSON. Sent to coupon matching, price calculation and
     * order creation, and copied into the adapter on each reloadUi.
     */
    List<ShopCart.ShopCartEntry> cartEntries = new ArrayList<ShopCart.ShopCartEntry>();

    /**
     * When null, the header shows the fill-address prompt and commitOrder stops with a toast. Its
     * province and city are sent with each price request.
     */
    ShopAddress address;
    /**
     * Coupons matching the cart, null until loadCoupons succeeds. A null or empty list hides the
     * coupon row.
     */
    List<ShopCoupon> coupons;
    CouponPicker couponPicker;

    /**
     * Set by the first successful order creation. Once it is set, commits skip creation and only
     * request payment. checkPayStatus does nothing while it is null.
     */
    String orderId;

    /**
     * Null while a price request is in flight, which leaves the price texts empty and the commit
     * button disabled.
     */
    ShopActualAmount actualAmount;

    /**
     * Read from the launch bundle. When true, the ordered SKUs are deleted from the cart before
     * payment starts.
     */
    boolean fromCart = false;

    /**
     * Fetches all addresses only when no default is cached; init has already copied any cached
     * default into address. On success the new default is taken and the UI is redrawn, but no new
     * price is requested. On failure address stays null.
     */
    private void loadAddress() {
        if (ShopCacheManager.getInstance().getDefaultAddress() == null) {
            ShopCacheManager.getInstance().queryAllAddress(getContext(), new ActionTask.ResultCallback<ShopAddressListResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ShopAddressListResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        address = ShopCacheManager.getInstance().getDefaultAddress();
                        reloadUiNow();
                    }
                }
            });

        }
    }

    /**
     * Requests coupons matching the cart. On the UI thread it preselects the coupon prepared by
     * the cache manager, or else the recommended one, before filling the picker. A new price is
     * requested only when a coupon was preselected, since init already requested one. A failed
     * request leaves coupons null.
     */
    private void loadCoupons() {
        ShopCacheManager.getInstance().queryMatchedCoupon(this, cartEntries, null, new ActionTask.ResultCallback<ShopCouponListResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ShopCouponListResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    coupons = responseBean.getCoupons();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ShopCoupon coupon = ShopCacheManager.getInstance().getCouponPrepareToUse(coupons);
                                if (coupon == null) {
                                    coupon = ShopCoupon.findRecommend(coupons);
                                }
                                if (coupon != null) {
                                    couponPicker.setSelect(coupon.getId());
                                }
                                couponPicker.prepare(coupons);
                                refreshCouponView();
                                if (coupon != null) {
                                    requestPrice();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears actualAmount and redraws before sending, so stale totals vanish and commit is
     * disabled while waiting. It sends the entries, the picker's selected coupon id, and the
     * province and city, which are null without an address. Success stores the amount detail on
     * the UI thread; failure shows an alert whose retry button calls this method again.
     */
    private void requestPrice() {
        actualAmount = null;
        refreshPriceView();
        ShopCacheManager.getInstance().requestCalcuatePrice(getContext(), cartEntries, couponPicker.getSelectedId(), address != null ? address.getProvince() : null, address != null ? address.getCity() : null, new ActionTask.ResultCallback<ShopActualAmountResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final ShopActualAmountResponseBean responseBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(responseBean)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            actualAmount = responseBean.getAmountDetail();
                            refreshPriceView();
                        }
                    });
                } else {
                    ViewUtil.showAlert(getHostInterface(), "网络错误", "重试", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPrice();
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * requestPrice sends the picker's own selected id, not this argument.
     */
    @Override
    public void onCouponSelect(ShopCoupon coupon) {
        couponPicker.hide();
        refreshCouponView();
        requestPrice();
    }

    /**
     * Logs a mallItemPay event for the current user with the present time. onStart calls it, so it
     * fires each time the screen becomes visible.
     */
    private void logPaymentEvent() {
        Date date = new Date();
        EventLoggingBean eventLoggingBean = new EventLoggingBean();
        eventLoggingBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        eventLoggingBean.setTime(date);
        eventLoggingBean.setEvent("mallItemPay");
        EventLogger.logFT(eventLoggingBean);
    }

    private String getRemark() {
        return ((EditText) findViewById(R.id.remark)).getText().toString().trim();
    }

    /**
     * Stops with a toast when there is no address, and silently when there are no entries.
     * Otherwise it either pays an existing order or creates one first. A created order counts only
     * if its id is non-blank. clearPreparedCoupons runs right after creation, without waiting for
     * the cart delete.
     */
    private void commitOrder() {
        if (address == null) {
            com.talrizo.core.util.ViewUtil.showToast(getContext(), "请填写收货信息");
            return;
        }
        if (cartEntries == null || cartEntries.size() <= 0) {
            return;
        }
        if (address == null) {
            return;
        }

        showDefaultLoading();

        // A single runnable serves both paths. It reads orderId when run, so it must only run
        // after orderId has been assigned.
        Runnable payOrder = new PayOrderRunnable(this);

        // A non-blank orderId means an earlier commit created the order, for example when the pay
        // request failed after creation. The same order is then paid again rather than a new one
        // being created.
        if (orderId != null && orderId.trim().length() > 0) {
            payOrder.run();
        } else {
            showDefaultLoading();
            ShopCacheManager.getInstance().requestCreateOrder(getContext(), cartEntries, couponPicker.getSelectedId(), address.getId(), payType.getCode(), getRemark(), new ActionTask.ResultCallback<StringIdResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, StringIdResponseBean responseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean) && responseBean.getId() != null && responseBean.getId().trim().length() > 0) {
                        orderId = responseBean.getId();
                        // Payment starts only after the cart delete returns: payOrder runs in that
                        // callback whatever the delete's result.
                        if (fromCart) {
                            // A set, so a SKU that appears in several entries is sent once.
                            Set<Integer> skuIds = new HashSet<Integer>();
                            for (ShopCart.ShopCartEntry entry : cartEntries) {
                                skuIds.add(entry.getSkuId());
                            }
                            ShopCacheManager.getInstance().requestDeleteShopCartEntry(getContext(), skuIds, new ActionTask.ResultCallback<ResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                                    payOrder.run();
                                }
                            });
                        } else {
                            payOrder.run();
                        }
                        ShopCacheManager.getInstance().clearPreparedCoupons();
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        }
    }

    /**
     * The list's adapter. reloadUi pushes cartEntries into it, and init attaches the gift
     * listener.
     */
    OrderItemAdapter orderAdapter = new OrderItemAdapter();

    /**
     * An absent or empty entry list finishes the screen at once. Views are wired before the three
     * loads start, and the first price request uses whatever address is cached at that moment.
     */
    @Override
    protected void init(Bundle bundle) {
        List<ShopCart.ShopCartEntry> entries = JsonUtil.fromJsonStringToList(bundle.getString("KEY_LIST_SHOP_CART_ENTRIES"), ShopCart.ShopCartEntry.class);

        if (entries == null || entries.size() == 0) {
            finish();
            return;
        }

        cartEntries.addAll(entries);
        fromCart = bundle.getBoolean("KEY_B_FROM_CART", false);

        couponPicker = new CouponPicker(findViewById(R.id.couponPicer));
        couponPicker.setListener(this);

        address = ShopCacheManager.getInstance().getDefaultAddress();

        listView.setAdapter(orderAdapter);
        View headerView = (View) findViewById(R.id.headerView);
        View footerView = (View) findViewById(R.id.footerView);
        View alipayCheckBox = footerView.findViewById(R.id.alipayCheckBox);
        View wechatCheckBox = footerView.findViewById(R.id.wechatCheckBox);
        // The pay-way checkboxes only change payType and redraw. No price request follows, since
        // the pay way is not part of the price calculation.
        alipayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = ShopPayWay.Ali;
                refreshPayTypeView();
            }
        });
        wechatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = ShopPayWay.Wechat;
                refreshPayTypeView();
            }
        });

        headerView.findViewById(R.id.addressButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startPickShopAddress(getHostInterface(), pickAddressRequestCode);
            }
        });
        loadAddress();
        loadCoupons();
        requestPrice();
        reloadUiNow();

        // A gift tap opens the gift's own item and SKU page.
        orderAdapter.giftListener = new OnGiftClickListener() {
            @Override
            public void onGiftClicked(ShopGiftInfo gift) {
                FlowUtil.startShopItem(getHostInterface(), gift.getItemId(), gift.getSkuId());
            }
        };

        // The picker opens only when it holds coupons; refreshCouponView hides this button when
        // none matched.
        findViewById(R.id.couponButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponPicker.hasCoupons()) {
                    couponPicker.show();
                }
            }
        });

        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitOrder();
            }
        });
        orderAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View view) {
                // Rows whose data is not a cart entry are ignored. An entry whose item is not
                // cached opens nothing.
                if (!(data instanceof ShopCart.ShopCartEntry)) {
                    return;
                }

                ShopItem shopItem = ShopCacheManager.getInstance().getCachedItemBySku(((ShopCart.ShopCartEntry) data).getSkuId());
                if (shopItem != null) {
                    FlowUtil.startShopItem(getHostInterface(), shopItem.getId(), ((ShopCart.ShopCartEntry) data).getSkuId());
                }
            }
        });
    }

    /**
     * Parses the picked address from the shopAddress JSON extra, redraws, and recalculates the
     * price, because province and city are sent with it. A cancelled pick keeps the current
     * address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == pickAddressRequestCode) {
            if (resultCode == RESULT_OK) {
                String addressStr = data.getStringExtra("shopAddress");
                address = JsonUtil.fromJsonString(addressStr, ShopAddress.class);
                reloadUiNow();
                requestPrice();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back closes an open coupon picker before leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (couponPicker.isShowing()) {
            couponPicker.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Redraws everything from the fields, copying cartEntries into the adapter each time.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        orderAdapter.setEntries(cartEntries);
        orderAdapter.notifyDataSetChanged();
        refreshAddressView();
        refreshPayTypeView();
        refreshPriceView();
        refreshCouponView();
    }

    /**
     * The header shows either the fill-address prompt or the name, mobile and formatted address,
     * depending on whether address is set.
     */
    private void refreshAddressView() {
        View headerView = (View) findViewById(R.id.headerView);
        View fillAddress = headerView.findViewById(R.id.fillAddress);
        View addressContainer = headerView.findViewById(R.id.addressContainer);
        if (address == null) {
            fillAddress.setVisibility(View.VISIBLE);
            addressContainer.setVisibility(View.GONE);
        } else {
            fillAddress.setVisibility(View.GONE);
            addressContainer.setVisibility(View.VISIBLE);
            TextView name = (TextView) addressContainer.findViewById(R.id.name);
            TextView phone = (TextView) addressContainer.findViewById(R.id.mobile);
            TextView address1 = (TextView) addressContainer.findViewById(R.id.address);
            name.setText(address.getName());
            phone.setText(address.getMobile());
            address1.setText(ShopAddress.getAddressDesc(address, false));
        }
    }

    /**
     * With no coupons, the button and indicator are hidden. Otherwise the row shows the selected
     * coupon's title and amount, or the count of usable coupons when none is selected; for 3
     * coupons and no selection the text starts with 3.
     */
    private void refreshCouponView() {
        View footerView = (View) findViewById(R.id.footerView);
        View couponButton = footerView.findViewById(R.id.couponButton);
        TextView couponTextView = (TextView) couponButton.findViewById(R.id.couponTextView);
        View couponIndicator = footerView.findViewById(R.id.couponIndicator);
        if (coupons == null || coupons.size() == 0) {
            couponButton.setVisibility(View.GONE);
            couponIndicator.setVisibility(View.GONE);
            couponTextView.setText("无可用");
            couponTextView.setTextColor(getResources().getColor(R.color.common_dark_alpha6));
        } else {
            couponButton.setVisibility(View.VISIBLE);
            couponIndicator.setVisibility(View.VISIBLE);
            ShopCoupon coupon = couponPicker.getSelectedCoupon();
            if (coupon != null) {
                couponTextView.setText(coupon.getTitle() + "  " + coupon.getAmount() + "元");
                couponTextView.setTextColor(getResources().getColor(R.color.common_purple));
            } else {
                couponTextView.setText(coupons.size() + "个可用");
                couponTextView.setTextColor(getResources().getColor(R.color.common_purple));
            }
        }
    }

    /**
     * Alipay by default. Its code is sent when creating the order and again when requesting
     * payment. WeChat together with an orderId makes onStart check the pay status.
     */
    ShopPayWay payType = ShopPayWay.Ali;

    private void refreshPayTypeView() {
        View footerView = (View) findViewById(R.id.footerView);
        View alipayCheckBox = footerView.findViewById(R.id.alipayCheckBox);
        View wechatCheckBox = footerView.findViewById(R.id.wechatCheckBox);

        switch (payType) {
            case Ali:
                alipayCheckBox.setSelected(true);
                wechatCheckBox.setSelected(false);
                break;
            case Wechat:
                alipayCheckBox.setSelected(false);
                wechatCheckBox.setSelected(true);
                break;

        }
    }

    /**
     * The base amount comes from ShopActualAmount.getAmountFixed using the VIP flag; the other
     * texts read actualAmount directly and are all cleared while it is null. Postage above zero
     * shows as an added amount, so 8 gives "+ ￥8", while zero or less shows a fixed label instead.
     */
    private void refreshPriceView() {
        View footerView = (View) findViewById(R.id.footerView);
        TextView origPrice = (TextView) footerView.findViewById(R.id.origPrice);
        TextView postage = (TextView) footerView.findViewById(R.id.postagePrice);
        TextView totalFee = (TextView) findViewById(R.id.totalFee);
        View commit = findViewById(R.id.commit);
        BigDecimal amount = ShopActualAmount.getAmountFixed(actualAmount, ContextManager.getInstance().isVip());
        origPrice.setText(amount != null ? "￥" + amount.toString() : null);
        postage.setText(actualAmount != null && actualAmount.getPostage() != null ? (actualAmount.getPostage().compareTo(BigDecimal.ZERO) > 0 ? ("+ ￥" + actualAmount.getPostage().toString()) : "免邮") : null);
        totalFee.setText(actualAmount != null && actualAmount.getTotal() != null ? ("￥" + actualAmount.getTotal().toString()) : null);
        // Commit is enabled only once a total has arrived.
        commit.setEnabled(actualAmount != null && actualAmount.getTotal() != null);
        ViewGroup discountContainer = (ViewGroup) footerView.findViewById(R.id.discountContainer);
        // Discount rows are reused. For 2 discounts and 3 existing children, children 0 and 1 are
        // refilled and child 2 is hidden; for 4 discounts, a fourth row is inflated and appended.
        if (actualAmount == null || actualAmount.getDiscounts() == null || actualAmount.getDiscounts().size() == 0) {
            discountContainer.setVisibility(View.GONE);
        } else {
            discountContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < actualAmount.getDiscounts().size(); i++) {
                View discountItem = null;
                if (i < discountContainer.getChildCount()) {
                    discountItem = discountContainer.getChildAt(i);
                } else {
                    discountItem = getLayoutInflater().inflate(R.layout.shop_order_create_footer_discount_item, discountContainer, false);
                }
                // Only newly inflated rows lack a parent, since inflate was called with
                // attachToRoot false; reused children are already attached.
                if (discountItem.getParent() == null) {
                    discountContainer.addView(discountItem);
                }
                discountItem.setVisibility(View.VISIBLE);
                ShopDiscount discount = actualAmount.getDiscounts().get(i);
                TextView name = (TextView) discountItem.findViewById(R.id.discountName);
                TextView price = (TextView) discountItem.findViewById(R.id.discountPrice);
                name.setText(discount.getName());
                price.setText("- ￥" + discount.getAmount().toString());
            }

            for (int i = actualAmount.getDiscounts().size(); i < discountContainer.getChildCount(); i++) {
                View discountItem = discountContainer.getChildAt(i);
                discountItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing without an orderId or while finishing. It shows loading, queries the order's
     * pay status, then on the UI thread opens the pay-success screen when paid is set, or else the
     * order detail, and finishes. The choice rests on paid, which the SDK callbacks set.
     */
    private void checkPayStatus() {
        if (orderId != null) {
            if (!isFinishing()) {
                showDefaultLoading();
                ShopCacheManager.getInstance().requestCheckOrderPayStatus(getContext(), orderId, new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ShopOrderResponseBean responseBean) {
                        dismissLoading();
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the request is asynchronous and the screen
                                // may have begun finishing before it returns.
                                if (!isFinishing()) {
                                    if (paid) {
                                        FlowUtil.startShopPaySuccess(getHostInterface(), orderId);
                                    } else {
                                        FlowUtil.startShopOrderDetail(getHostInterface(), orderId);
                                    }
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        couponPicker = null;
    }

    /**
     * onStart runs whenever the screen becomes visible again, such as after returning from the
     * WeChat app. With WeChat chosen and an order created, the pay status is checked. Alipay
     * results arrive through onAlipayFinished instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        logPaymentEvent();
        if (payType == ShopPayWay.Wechat && orderId != null) {
            checkPayStatus();
        }
    }

    /**
     * Re-syncs address with the cache after another screen. It takes the default when none was
     * set, drops the address when the cache no longer has a default, or else reloads it by id from
     * the cached addresses. The price is not recalculated here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (address == null) {
            address = ShopCacheManager.getInstance().getDefaultAddress();
        } else if (ShopCacheManager.getInstance().getDefaultAddress() == null) {
            address = null;
        } else if (address != null) {
            address = ShopCacheManager.getInstance().getCachedAddress(address.getId());
        }
        reloadUiNow();
    }

    // ----------------------------- 支付回调 --------------------------------
    boolean paid;

    @Override
    public void onAlipayFinished(PayResult payResult) {
        if (PayResult.isStatusSuccess(payResult)) {
            paid = true;
        }
        checkPayStatus();
    }

    @Override
    public void onWeChatPayFinish(boolean success, int errorCode) {
        if (success) {
            paid = true;
        }
        checkPayStatus();
    }

    /**
     * Chooses the SDK by payWay, ignoring case: Alipay receives the pay string as is, and WeChat
     * receives it parsed from JSON into payment info. Callbacks are passed as weak references, so
     * the SDKs do not keep this activity alive. Any other pay way starts nothing.
     */
    final void startPay(String payWay, String payInfo) {
        if ("Alipay".equalsIgnoreCase(payWay)) {
            PayStarter.startPay(this, payInfo, new WeakReference<PayStarter.PayCallback>(this));
        } else if ("Wechat".equalsIgnoreCase(payWay)) {
            WeChatPaymentInfoBean weChatPaymentInfoBean = JsonUtil.fromJsonString(payInfo, WeChatPaymentInfoBean.class);
            IWeChatApi.getPayInstance().pay(this, weChatPaymentInfoBean, new WeakReference<IWeChatApi.PayCallback>(this));
        }
    }

    /**
     * Looks up each entry's item and SKU in the shop cache at bind time, so an uncached SKU leaves
     * the title and prices empty.
     */
    static class OrderItemAdapter extends ItemAdapter<OrderItemViewHolder> {

        List<ShopCart.ShopCartEntry> entries = new ArrayList<ShopCart.ShopCartEntry>();

        OnGiftClickListener giftListener;

        @Override
        public int getRowCount() {
            return entries.size();
        }

        /**
         * Copies the given entries into its own list, so later changes to the caller's list stay
         * hidden until this runs again. A null argument empties it.
         */
        public void setEntries(List<ShopCart.ShopCartEntry> entryList) {
            entries.clear();
            if (entryList != null) {
                entries.addAll(entryList);
            }
        }

        public ShopCart.ShopCartEntry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public void onBindViewHolder(OrderItemViewHolder holder, int position) {
            final ShopCart.ShopCartEntry entry = getItem(position);
            final ShopItem shopItem = ShopCacheManager.getInstance().getCachedItemBySku(entry.getSkuId());
            final ShopSku shopSku = ShopCacheManager.getInstance().getCachedSku(entry.getSkuId());

            boolean isVip = ContextManager.getInstance().isVip();
            holder.imageView.setImageIdMedium(shopSku != null ? shopSku.getImage() : null);
            holder.title.setText(shopItem != null ? shopItem.getTitle() : null);
            holder.desc.setText("已选：" + ShopSku.getDesc(shopSku));
            holder.vipPrompt.setVisibility(isVip ? View.VISIBLE : View.GONE);
            // The original price falls back to the current amount, and the current price falls
            // back to the original. For VIP users vipOff is subtracted and the result is floored
            // at zero: amount 80 with vipOff 90 gives 0, shown against a struck original of 100.
            BigDecimal orig = null;
            BigDecimal price = null;
            BigDecimal vipOff = null;
            if (shopSku != null && shopSku.getOriginalAmount() != null) {
                orig = shopSku.getOriginalAmount();
            } else if (shopSku != null && shopSku.getAmount() != null) {
                orig = shopSku.getAmount();
            }
            if (shopSku != null && shopSku.getAmount() != null) {
                price = shopSku.getAmount();
            } else if (shopSku != null && shopSku.getOriginalAmount() != null) {
                price = shopSku.getOriginalAmount();
            }
            if (shopSku != null && shopSku.getVipOff() != null) {
                vipOff = shopSku.getVipOff();
            }
            if (isVip && price != null) {
                if (vipOff != null) {
                    price = price.subtract(vipOff);
                    BigDecimal minPrice = new BigDecimal(0);
                    if (price.compareTo(minPrice) < 0) {
                        price = minPrice;
                    }
                }
            }

            holder.price.setText(price != null ? "￥" + price.toString() : null);
            holder.priceOrig.setText(orig != null ? "￥" + orig.toString() : null);
            // Strike-through is set on every bind. The old price shows only when both prices exist
            // and differ; an amount of 50 alone makes both 50, so it is hidden.
            holder.priceOrig.setPaintFlags(holder.priceOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceOrig.setVisibility(orig != null && price != null && orig.compareTo(price) != 0 ? View.VISIBLE : View.GONE);

            holder.times.setText("x" + entry.getNumber());

            // The last row hides its bottom border.
            holder.borderBottom.setVisibility(position == getRowCount() - 1 ? View.GONE : View.VISIBLE);

            holder.giftContainer.setVisibility(shopItem == null || shopItem.getGift() == null ? View.GONE : View.VISIBLE);
            holder.giftDesc.setText(shopItem == null || shopItem.getGift() == null ? null : shopItem.getGift().getTitle());

            // The out-of-stock marker shows only for a cached SKU whose stock is zero or less.
            holder.stockNone.setVisibility(shopSku == null || shopSku.getStock() > 0 ? View.GONE : View.VISIBLE);

            // The listener is set again on each bind, so a recycled row acts on its current
            // entry's gift.
            holder.giftContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shopItem == null || shopItem.getGift() == null) {
                        return;
                    }
                    if (giftListener != null) {
                        giftListener.onGiftClicked(shopItem.getGift());
                    }
                }
            });
        }

        @Override
        public OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int rawViewType) {
            return new OrderItemViewHolder(parent, R.layout.shop_order_item);
        }
    }

    /**
     * Looks up the row views from shop_order_item once per holder, when the holder is built.
     */
    static class OrderItemViewHolder extends BaseViewHolder {

        LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
        TextView title = (TextView) findViewById(R.id.title);
        TextView desc = (TextView) findViewById(R.id.desc);
        View vipPrompt = findViewById(R.id.vipPrompt);
        TextView price = (TextView) findViewById(R.id.price);
        TextView priceOrig = (TextView) findViewById(R.id.priceOrig);
        TextView times = (TextView) findViewById(R.id.times);
        View borderBottom = findViewById(R.id.borderBottom);
        View giftContainer = findViewById(R.id.giftContainer);
        TextView giftDesc = (TextView) findViewById(R.id.giftDesc);
        View stockNone = findViewById(R.id.stockNone);

        public OrderItemViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }
    }

    /**
     * Receives a row's gift info when its gift area is tapped. init sets it to open the gift's
     * item page.
     */
    interface OnGiftClickListener {
        public void onGiftClicked(ShopGiftInfo shopGiftInfo);
    }
}
