/*
 * Builds the screen where a buyer applies to exchange, or return for a refund, one line of a
 * cached shop order. init reads the order serial id, entry id and mode from its bundle, looks the
 * order and entry up in ShopCacheManager, and closes the screen when either is missing. reloadUi
 * then fills the product summary, quantity stepper, reason, photo slots and refund amount from the
 * shared fields count, reason, isExchange and photos. The stepper, the reason picker and the photo
 * picker each change one of those fields and redraw the screen. onConfirmClicked sends an exchange
 * or refund request and, on success, opens the service flow for the same entry and closes this
 * screen.
 */
package com.valnovio.talrizo.module.shop.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StringIdResponseBean;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopOrder;
import com.talrizo.core.bean.shop.ShopOrderEntry;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.NavBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 换货或退货退款申请
 */
public class ShopExchangeRefundDealActivity extends BasePickPhotoActivity implements ReasonPicker.OnReasonSelectListener {

    /**
     * Bottom picker for the reason; its selection arrives through onReasonSelect, and back presses
     * close it before they close the screen.
     */
    ReasonPicker reasonPicker;

    ShopOrder order;

    ShopOrderEntry orderEntry;

    /**
     * Quantity being exchanged or returned; the stepper keeps it between 1 and the entry's number.
     */
    int count = 1;
    /**
     * Stays null until a reason is picked, and while it is null or blank the confirm button is
     * disabled.
     */
    String reason;
    boolean isExchange;
    /**
     * Image names of the picked photos, in the order they fill the photo slots; they are sent with
     * the request.
     */
    List<String> photos = new ArrayList<>();

    private String getDetailDesc() {
        return ((EditText) findViewById(R.id.detailDesc)).getText().toString().trim();
    }

    private BigDecimal getRefundAmount() {
        // Prorates the entry's actual amount by the chosen count and cuts it to two decimals,
        // rounding down. For example, 100.00 with count 1 of number 3 gives 100.00 / 3 = 33.33.
        // The entry's number must not be zero, or divide throws.
        return orderEntry.getActualAmount().multiply(new BigDecimal(count)).divide(new BigDecimal(orderEntry.getNumber()), 2, BigDecimal.ROUND_DOWN);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void init(final Bundle savedInstanceState) {
        setContentView(R.layout.shop_exchange_refund_detail);

        reasonPicker = new ReasonPicker(findViewById(R.id.reasonPicker));
        reasonPicker.setListener(this);

        order = ShopCacheManager.getInstance().getCachedOrder(savedInstanceState.getString("KEY_S_ORDER_SERIALID"));
        orderEntry = ShopOrder.getEntry(order, savedInstanceState.getLong("KEY_L_ORDER_ENTRY_ID"));
        // Defaults to exchange mode when the bundle has no mode flag.
        isExchange = savedInstanceState.getBoolean("KEY_B_EXCHANGE", true);

        // Return before reloadUiSafely, because refreshSkuInfo and getRefundAmount dereference both
        // order and orderEntry.
        if (order == null || orderEntry == null) {
            finish();
            return;
        }


        // Draws the screen for the first time. The plus and minus buttons redraw it again after
        // changing count.
        reloadUiSafely();

        ((EditText) findViewById(R.id.detailDesc)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only re-checks the confirm button, and that check looks at the reason alone, so
                // the description is optional.
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        NavBar n = (NavBar)findViewById(R.id.navbar);
        n.setTitle(isExchange ? "申请换货" : "退货退款");
        ((TextView) findViewById(R.id.reasonTitle)).setText(isExchange ? "换货原因" : "退货原因");
    }

    @Override
    public void onBackPressed() {
        if (reasonPicker.isShowing()) {
            reasonPicker.hide();
        } else {
            super.onBackPressed();
        }
    }

    public void onConfirmClicked(View v) {
        if (isExchange) {
            showDefaultLoading();
            // Both requests share the same callback shape. On success the service flow for this
            // entry opens and this screen finishes; on failure the error is shown and the screen
            // stays open for a retry.
            ShopCacheManager.getInstance().requestExchange(getContext(), order.getSerialId(), orderEntry.getId(), count, reason, getDetailDesc(), photos, new ActionTask.ResultCallback<StringIdResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse actionResponse, StringIdResponseBean response) {
                    dismissLoading();

                    if (ResponseBean.isSuccess(response)) {
                        FlowUtil.startShopExchangeRefundService(getHostInterface(), order.getSerialId(), orderEntry.getId());
                        finish();
                    } else {
                        showNetworkError(response);
                    }
                }
            });

        } else {
            showDefaultLoading();
            // Unlike an exchange, a refund also sends the prorated amount from getRefundAmount.
            ShopCacheManager.getInstance().requestRefund(getContext(), order.getSerialId(), orderEntry.getId(), getRefundAmount(), count, reason, getDetailDesc(), photos, new ActionTask.ResultCallback<StringIdResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse actionResponse, StringIdResponseBean response) {
                    dismissLoading();

                    if (ResponseBean.isSuccess(response)) {
                        FlowUtil.startShopExchangeRefundService(getHostInterface(), order.getSerialId(), orderEntry.getId());
                        finish();
                    } else {
                        showNetworkError(response);
                    }
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reasonPicker = null;
    }

    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode, String path) {
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful pick is kept. The path is converted to a server image name before
            // it is stored.
            photos.add(PhotoUtil.getFixedServerImageName(path));
            refreshPhotos();
        }
    }

    public void onReasonPickClicked(View v) {
        // Hides the keyboard before the picker is toggled. The current reason, which is null
        // before the first pick, is passed to show.
        ViewUtil.hideSoftKeyboard(this);
        if (reasonPicker.isShowing()) {
            reasonPicker.hide();
        } else {
            reasonPicker.show(reason);
        }
    }

    @Override
    public void onReasonSelect(String reason) {
        this.reason = reason;
        updateReasonText();
        updateConfirmButton();
        reasonPicker.hide();
    }

    @Override
    protected void reloadUi(ModelNotifier e) {
        View reasonDesc = findViewById(R.id.reasonDesc);
        TextView reasonTextView = (TextView) reasonDesc.findViewById(R.id.reason);
        reasonTextView.setHint(isExchange ? "请选择换货原因" : "请选择退货原因");

        // reasonDesc is reused here to hold the picker view, so the picker's title can be set for
        // the current mode.
        reasonDesc = findViewById(R.id.reasonPicker);
        TextView reasonTitle = (TextView) reasonDesc.findViewById(R.id.reasonPickerTitle);
        reasonTitle.setText(isExchange ? "选择换货原因" : "选择退货原因");


        refreshSkuInfo();
        updateReasonText();
        refreshPhotos();
        updateConfirmButton();
        updateRefundAmount();
    }


    private void updateConfirmButton() {
        findViewById(R.id.confirmButton).setEnabled(this.reason != null && this.reason.trim().length() > 0);
    }

    private void refreshPhotos() {
        ViewGroup photosContainer = (ViewGroup) findViewById(R.id.photosContainer);
        // Slot count comes from the layout, not from photos. Slot i shows photos[i], and every
        // slot past the end of the list shows the add state. With photos [a, b] and three slots,
        // the slots show a, b and add.
        for (int i = 0; i < photosContainer.getChildCount(); i++) {
            final String photo;
            if (i < photos.size()) {
                photo = photos.get(i);
            } else {
                photo = null;
            }

            View childView = photosContainer.getChildAt(i);

            LazyLoadingImageView imageView = (LazyLoadingImageView) childView.findViewById(R.id.imageView);
            View addNew = childView.findViewById(R.id.addNew);
            View delete = childView.findViewById(R.id.delete);

            final boolean hasPhoto = (photo != null) && (photo.trim().length() > 0);

            imageView.setImageIdMedium(photo);
            addNew.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);

            // Listeners are set again on every refresh, so each one captures the slot's current
            // photo. Tapping a filled slot previews it, and tapping an empty slot opens the photo
            // picker with request code 0.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasPhoto) {
                        FlowUtil.startImagePreview(getActivity(), photo, false);
                    } else {
                        showPickAvatarDialog(0, false);
                    }
                }
            });
            delete.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first entry equal to this name and redraws, so later photos
                    // shift left. Deleting a from [a, b] leaves b in slot 0 and the add state in
                    // the others.
                    photos.remove(photo);
                    refreshPhotos();
                }
            });
        }

    }


    private void updateReasonText() {
        TextView reasonText = (TextView) findViewById(R.id.reason);
        reasonText.setText(reason);
    }


    private void updateRefundAmount() {
        View refundAmoundContainer = findViewById(R.id.refundAmoundContainer);

        if (isExchange) {
            // An exchange returns no money, so the amount row is hidden.
            refundAmoundContainer.setVisibility(View.GONE);
        } else {
            refundAmoundContainer.setVisibility(View.VISIBLE);

            BigDecimal amount = getRefundAmount();
            ((TextView) findViewById(R.id.refundAmound)).setText("￥" + amount);

        }


    }


    /**
     * 刷新sku信息
     */
    private void refreshSkuInfo() {
        LazyLoadingImageView skuImage = (LazyLoadingImageView) findViewById(R.id.skuItem).findViewById(R.id.imageView);
        TextView title = (TextView) findViewById(R.id.title);
        TextView desc = (TextView) findViewById(R.id.desc);
        View vipPrompt = (View) findViewById(R.id.vipPrompt);
        TextView price = (TextView) findViewById(R.id.price);
        TextView priceOrig = (TextView) findViewById(R.id.priceOrig);
        TextView times = (TextView) findViewById(R.id.times);
        View borderBottom = (View) findViewById(R.id.borderBottom);


        View giftContainer = (View) findViewById(R.id.giftContainer);
        TextView giftDesc = (TextView) giftContainer.findViewById(R.id.giftDesc);

        // Item and sku are both looked up by the entry's sku id and may be null when they are not
        // cached, so each field below falls back to null text.
        final ShopItem item = ShopCacheManager.getInstance().getCachedItemBySku(orderEntry.getSkuId());
        final ShopSku sku = ShopCacheManager.getInstance().getCachedSku(orderEntry.getSkuId());

        skuImage.setImageIdMedium(sku != null ? sku.getImage() : null);
        title.setText(item != null ? item.getTitle() : null);
        desc.setText("已选：" + ShopSku.getDesc(sku));
        vipPrompt.setVisibility(order.isIsVip() ? View.VISIBLE : View.GONE);
        BigDecimal priceNow = orderEntry.getActualAmount();
        // The reference price is the sku's original amount, or its current amount when there is no
        // original.
        BigDecimal priceTmp = sku == null ? null : (sku.getOriginalAmount() != null ? sku.getOriginalAmount() : sku.getAmount());

        price.setText(priceNow != null ? ("￥" + priceNow.toString()) : null);
        priceOrig.setText(priceTmp != null ? ("￥" + priceTmp.toString()) : null);
        priceOrig.setPaintFlags(priceOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The struck-through price shows only when both prices exist and differ. An actual price
        // of 80 against a reference of 100 shows ￥100 struck through; equal prices hide it.
        priceOrig.setVisibility(priceNow != null && priceTmp != null && priceTmp.compareTo(priceNow) != 0 ? View.VISIBLE : View.GONE);
        times.setText("x" + orderEntry.getNumber());
        borderBottom.setVisibility(View.GONE);
        // The gift row shows only when the item has a gift, and tapping it opens that gift's item
        // and sku.
        giftContainer.setVisibility(item != null && item.getGift() != null ? View.VISIBLE : View.GONE);
        giftDesc.setText(item != null && item.getGift() != null ? item.getGift().getTitle() : null);
        giftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getGift() != null) {
                    FlowUtil.startShopItem(getHostInterface(), item.getGift().getItemId(), item.getGift().getSkuId());
                }
            }
        });


        // count
        View countContainer = findViewById(R.id.countContainer);
        TextView countDesc = (TextView) countContainer.findViewById(R.id.countDesc);
        View minus = (View) countContainer.findViewById(R.id.minus);
        View plus = (View) countContainer.findViewById(R.id.plus);
        // This local TextView is named count and hides the int field, so the listeners and checks
        // below reach the field through ShopExchangeRefundDealActivity.this and this.
        TextView count = (TextView) countContainer.findViewById(R.id.count);

        countDesc.setText("您最多可选择" + orderEntry.getNumber() + "件");

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopExchangeRefundDealActivity.this.count--;
                reloadUiSafely();
            }
        });
        // Disabling minus at 1 and plus at the entry's number keeps count in the range 1..number
        // that getRefundAmount relies on.
        minus.setEnabled(this.count > 1);

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopExchangeRefundDealActivity.this.count++;
                reloadUiSafely();
            }
        });
        plus.setEnabled(this.count < orderEntry.getNumber());
        count.setText(this.count + "");
    }


}
