/*
 * Shows one shop item's detail page. The page has a photo pager, price and SKU details, a
 * two-column parameter grid, a list of description pictures, text labels, and a bottom bar with
 * cart, buy and customer-service entries. init reads the item id, shows any cached item at once,
 * and always queries the item again; a successful reply replaces the item and re-resolves the SKU
 * before reloadUi redraws every section. The selected sku and quantity are shared by the refresh
 * methods and by addToCart and buyNow. When no choice has been made, those actions open the
 * SkuPicker and store in pickAction which action onSkuPick should resume.
 */
package com.valnovio.talrizo.module.shop.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.bean.shop.ShopDescriptionLabel;
import com.talrizo.core.bean.shop.ShopDescriptionPicture;
import com.talrizo.core.bean.shop.ShopGiftInfo;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.bean.shop.response.ShopCartWithItemListResponseBean;
import com.talrizo.core.bean.shop.response.ShopItemResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.textview.spannable.NoUnderlineClickableSpan;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.customservices.CustomServiceManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Receives SKU choices from SkuPicker through onSkuPick. Receives user-state and customer-service
 * message updates through onNotification, which redraws the page.
 */
public class ShopItemActivity extends BaseActivityPh implements SkuPicker.SkuPickListener, NotificationCenter.NotificationListener {
    /**
     * Kept in a field so init can unregister an earlier instance before adding a new one, and
     * onDestroy can unregister it.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener;
    ShopItem item;
    SkuPicker skuPopup;
    /**
     * A null sku means nothing is chosen yet; the price section then shows the item's price range
     * instead of one price.
     */
    ShopSku sku;
    /**
     * Starts at 1. addToCart treats only 0 as "not picked", while buyNow treats any value <= 0
     * that way.
     */
    int quantity = 1;
    /**
     * Set from the bundle in init; -1 there means no id was given, and the activity finishes.
     */
    protected int itemId;
    /**
     * True while the back-to-top scroll animation runs, so the scroll listener does not toggle the
     * button during that scroll.
     */
    boolean backToTopActive;
    /**
     * Review means the picker was opened only to choose; onSkuPick then stores the choice without
     * starting a purchase.
     */
    PickAction pickAction = PickAction.Review;

    // 客服模块
    @BindView(R.id.csMessageCount2)
    View csMessageCount2;
    @BindView(R.id.csMessageContainer)
    View csMessageContainer;

    /**
     * Both adapters are created once and refilled by refreshPhotos and refreshDescPics on every
     * reload.
     */
    PhotoPagerAdapter photoAdapter = new PhotoPagerAdapter();
    ImageViewAdapter descAdapter = new ImageViewAdapter();



    /**
     * Called from onStart, so one event is logged each time the page becomes visible, tagged with
     * the current user and this item id.
     */
    private void recordEnterEvent() {
        Date now = new Date();
        EventLoggingBean event = new EventLoggingBean();
        event.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        event.setTime(now);
        event.setMallItemId(String.valueOf(itemId));
        event.setEvent("enterMallItemIntro");
        EventLogger.logFT(event);
    }

    /**
     * Checks login first, then whether a SKU and quantity are chosen, and only then makes sure a
     * cart is cached before adding.
     */
    private void addToCart() {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        // Without a choice, the picker opens in Cart mode, and only for an online item. onSkuPick
        // calls back into this method once a SKU and a positive quantity are picked.
        if (sku == null || quantity == 0) {
            if (ShopItem.isOnline(item)) {
                pickAction = PickAction.Cart;
                skuPopup.showSkuPicker(item, sku, true);
            }
            return;
        }

        // The same check-and-request steps serve both the case where a cart is already cached and
        // the case where it must be fetched first.
        final Runnable addToCartRunnable = new Runnable() {
            @Override
            public void run() {
                if (!ShopCart.enableAddToCart(ShopCacheManager.getInstance().getCart(), sku, quantity)) {
                    // Closes the loading indicator left open by the cart-fetch path when the stock
                    // or cart-limit check fails.
                    dismissLoading();
                    ViewUtil.showToast(getContext(), "该商品库存不足或购物车已达上限");
                    return;
                }
                showDefaultLoading();
                // Adds the chosen sku and quantity; on success only the bottom bar is redrawn,
                // because the cart count it shows is what changed.
                ShopCacheManager.getInstance().requestAddShopCartEntry(getContext(), sku.getId(), quantity, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                        dismissLoading();
                        if (ResponseBean.isSuccess(result)) {
                            // The bar's views are touched from a posted UI-thread runnable rather
                            // than directly in the callback.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshBottomBar();
                                }
                            });
                        } else {
                            showNetworkError(result);
                        }
                    }

                });

            }
        };

        // enableAddToCart needs the cached cart, so a missing cart is fetched first. On success
        // the loading indicator stays up and the shared runnable continues; on failure it is
        // closed and the error is shown.
        if (ShopCacheManager.getInstance().getCart() == null) {
            showDefaultLoading();
            ShopCacheManager.getInstance().queryCart(getContext(), new ActionTask.ResultCallback<ShopCartWithItemListResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ShopCartWithItemListResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        addToCartRunnable.run();
                    } else {
                        dismissLoading();
                        showNetworkError(result);
                    }
                }
            });
            return;
        }
        addToCartRunnable.run();
    }

    /**
     * Skips the cart and passes a single entry built from the chosen sku and quantity straight to
     * order creation, without a stock check here.
     */
    private void buyNow() {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }

        // With no SKU or a quantity <= 0, the picker opens in Buy mode for an online item, and
        // onSkuPick resumes here after a pick.
        if (sku == null || quantity <= 0) {
            if (ShopItem.isOnline(item)) {
                pickAction = PickAction.Buy;
                skuPopup.showSkuPicker(item, sku, true);
            }
            return;
        }

        FlowUtil.startShopOrderCreate(getHostInterface(), Arrays.asList(ShopCart.createCartEntry(sku.getId(), quantity)), false);
    }

    /**
     * Switches between the buy buttons and the unable-to-buy reason, and updates the cart badges
     * and customer-service badges.
     */
    private void refreshBottomBar() {
        View bar = findViewById(R.id.bottom);

        View buyContainer = bar.findViewById(R.id.buyContainer);
        TextView unableReason = bar.findViewById(R.id.unableReason);

        TextView cartCount = bar.findViewById(R.id.cartCount);
        TextView cartCount1 = bar.findViewById(R.id.cartCount1);
        TextView cartCount2 = bar.findViewById(R.id.cartCount2);

        // a missing item counts as online
        boolean writable = "ONLINE".equalsIgnoreCase(item != null ? item.getStatus() : "ONLINE");
        // A status other than ONLINE (compared ignoring case) hides the buy buttons and shows the
        // reason text from ShopItem.getUnableReason.
        if (writable) {
            buyContainer.setVisibility(View.VISIBLE);
        } else {
            buyContainer.setVisibility(View.GONE);
            unableReason.setText(ShopItem.getUnableReason(item));
        }

        // Counts every SKU unit in the cached cart. Example: with cc = 3, the badge shows "3" and
        // the two parenthesized labels read "(3)"; those two labels stay hidden and only the badge
        // shows, and only when cc > 0.
        long cc = ShopCart.getAllSkuCount(ShopCacheManager.getInstance().getCart());
        cartCount.setText("(" + cc + ")");
        cartCount1.setText("(" + cc + ")");
        cartCount2.setText("" + cc);
        cartCount.setVisibility(View.GONE);
        cartCount1.setVisibility(View.GONE);
        cartCount2.setVisibility(cc > 0 ? View.VISIBLE : View.GONE);

        // Runs last so the customer-service badges are updated on every bottom-bar redraw.
        refreshCsMessageCount();
    }

    /**
     * Follows the cart-badge pattern: all three views get the unread count, but only the
     * plain-number badge can be visible, and only when the count is above 0.
     */
    private void refreshCsMessageCount() {
        View bar = findViewById(R.id.bottom);

        int count = CustomServiceManager.getInstance().getUnreadCount();
        TextView csMessageCount0 = bar.findViewById(R.id.csMessageCount);
        TextView csMessageCount1 = bar.findViewById(R.id.csMessageCount1);
        TextView csMessageCount2 = bar.findViewById(R.id.csMessageCount2);

        csMessageCount0.setText("(" + count + ")");
        csMessageCount1.setText("(" + count + ")");
        csMessageCount2.setText("" + count);
        csMessageCount0.setVisibility(View.GONE);
        csMessageCount1.setVisibility(View.GONE);
        csMessageCount2.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Shows the gift row with the gift title when the item has a gift; with no item or no gift the
     * row is hidden.
     */
    private void refreshGift() {
        View header = findViewById(R.id.headerView);

        View giftContainer = header.findViewById(R.id.giftContainer);
        TextView giftDesc = header.findViewById(R.id.giftDesc);

        ShopGiftInfo gift = item != null ? item.getGift() : null;
        if (gift != null) {
            giftContainer.setVisibility(View.VISIBLE);
            giftDesc.setText(gift.getTitle());
        } else {
            giftContainer.setVisibility(View.GONE);
        }
    }

    private void refreshPhotos() {
        // 刷新图片
        photoAdapter.setPhotos(item != null ? item.getImages() : null);
        // This adapter's override sets POSITION_NONE, so the pager drops and rebuilds every page
        // instead of keeping stale ones.
        photoAdapter.notifyDataSetChanged();

        // Hides the whole photo area when there are no photos.
        findViewById(R.id.photosContainer).setVisibility(photoAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        ViewPager viewPager = findViewById(R.id.photosViewPager);
        PageIndicator indicator = findViewById(R.id.photosIndicator);
        // Re-sizes the indicator and aligns it with the pager's current page; later page changes
        // reach it through the listener added in init.
        indicator.setPageSize(photoAdapter.getCount());
        indicator.setCurrentItem(viewPager.getCurrentItem());
    }

    private void refreshDescPics() {
        // A missing item or missing description clears the list.
        descAdapter.setPics(item != null && item.getDesc() != null ? item.getDesc().getPics() : null);
        descAdapter.notifyDataSetChanged();
    }
    /**
     * Fills the snapshot notice, title, subtitle, price block, postage, sales, selected-SKU line,
     * parameter grid, and the visibility of the picture intro.
     */
    private void refreshPriceAndInfo() {
        Integer pointTo = item != null ? item.getPointTo() : null;
        TextView pointToView = findViewById(R.id.pointTo);
        // The notice is visible only when pointTo is non-null and non-zero, but its text is built
        // whenever pointTo is non-null.
        pointToView.setVisibility(pointTo != null && pointTo != 0 ? View.VISIBLE : View.GONE);
        if (pointTo != null) {
            SpannableStringBuilder string = new SpannableStringBuilder();
            string.append("该商品已于" + DateFormat.format("yyyy年M月d日", item.getUpdateTime()) + "修改过，以下为商品快照，");
            SpannableStringBuilder s = new SpannableStringBuilder("查看最新详情 ›");
            // The link opens the item that pointTo refers to, carrying the current sku id when one
            // is chosen.
            s.setSpan(new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    FlowUtil.startShopItem(getHostInterface(), pointTo, sku != null ? sku.getId() : null);
                }
            }, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(0xff8a6aff), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.append(s);
            string.append(" ");
            pointToView.setText(string);
        }

        // 价格
        View header = findViewById(R.id.headerView);

        TextView subTitleView = header.findViewById(R.id.itemTitle);
        TextView descView = header.findViewById(R.id.itemSubTitle);
        subTitleView.setText(item != null ? item.getTitle() : null);
        descView.setText(item != null ? item.getSubtitle() : null);
        descView.setVisibility(item != null && item.getSubtitle().trim().length() > 0 ? View.VISIBLE : View.GONE);

        View skuContainer = header.findViewById(R.id.skuContainer);
        TextView priceNow = skuContainer.findViewById(R.id.priceNow);
        TextView priceOrig = skuContainer.findViewById(R.id.priceOrig);
        priceOrig.setPaintFlags(priceOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        View vipContainer = findViewById(R.id.vipContainer);
        View vipJoinButton = vipContainer.findViewById(R.id.vipJoinButton);
        TextView vipCountOffDesc = vipContainer.findViewById(R.id.vipCountOffDesc);

        // With no sku chosen, prices come from the item's price interval; index 0 is the low end
        // and index 1 the high end.
        if (sku == null) {
            skuContainer.setVisibility(View.VISIBLE);
            // With a VIP discount, the VIP row shows but its join button is hidden and its text is
            // cleared, since no single SKU amount applies.
            if (ShopItem.hasVipOff(item)) {
                vipContainer.setVisibility(View.VISIBLE);
                vipJoinButton.setVisibility(View.GONE);
                vipCountOffDesc.setText(null);
            } else {
                vipContainer.setVisibility(View.GONE);
            }

            BigDecimal[] nows = ShopItem.getPriceInterval(item, true);
            BigDecimal[] origs = ShopItem.getPriceInterval(item, false);

            priceOrig.setText("¥" + FormatUtil.formatPrice(origs[1]));
            // Example: nows = [15, 15] and origs[1] = 15 gives "15" with the struck-through
            // original hidden. nows = [10, 20] gives "10~20", and the original price always shows.
            if (nows[0].compareTo(nows[1]) == 0) {
                priceNow.setText(FormatUtil.formatPrice(nows[0]));
                priceOrig.setVisibility(nows[0].compareTo(origs[1]) == 0 ? View.GONE : View.VISIBLE);
            } else {
                priceNow.setText(FormatUtil.formatPrice(nows[0]) + "~" + FormatUtil.formatPrice(nows[1]));
                priceOrig.setVisibility(View.VISIBLE);
            }
        } else {
            // With a chosen sku, its own amount, original amount and VIP discount give one price.
            skuContainer.setVisibility(View.VISIBLE);
            // The VIP row shows only for a discount greater than zero.
            vipContainer.setVisibility(sku.getVipOff() != null && sku.getVipOff().compareTo(new BigDecimal(0)) > 0 ? View.VISIBLE : View.GONE);
            BigDecimal orig = sku.getOriginalAmount();
            BigDecimal now = sku.getAmount();
            BigDecimal vipCountOff = sku.getVipOff();
            // A sku with no amount is priced at its original amount.
            now = now == null ? orig : now;

            boolean vipValid = ContextManager.getInstance().isVipValid();
            // The discount is subtracted only for a user with valid VIP; others see the full price
            // and the join button.
            if (vipValid) {
                if (now != null && vipCountOff != null) {
                    now = now.subtract(vipCountOff);
                }
            }
            // Clamps at zero. Example: amount 5 and discount 8 give -3, which is shown as 0.
            now = now.compareTo(new BigDecimal(0)) < 0 ? new BigDecimal(0) : now;

            priceOrig.setText("¥" + FormatUtil.formatPrice(orig));
            priceNow.setText(FormatUtil.formatPrice(now));
            // BigDecimal.equals also compares scale, so 10.0 and 10.00 count as different here and
            // the original price stays visible.
            priceOrig.setVisibility(orig.equals(now) ? View.GONE : View.VISIBLE);
            vipJoinButton.setVisibility(vipValid ? View.GONE : View.VISIBLE);
            // VIP users see the discount worded as already saved; others see it as a further
            // reduction they could get.
            vipCountOffDesc.setText(vipCountOff == null ? null : "" + (vipValid ? "已省" : "再减") + FormatUtil.formatPrice(vipCountOff) + "元");
        }

        TextView expressFee = skuContainer.findViewById(R.id.expressFee);
        TextView salesCount = skuContainer.findViewById(R.id.salesCount);

        BigDecimal fee = item != null ? item.getPostage() : null;
        // A postage of zero or less reads as free shipping; a null postage hides the whole line.
        expressFee.setText("快递：" + (fee == null ? "" : (fee.compareTo(new BigDecimal(0)) <= 0 ? "免邮" : FormatUtil.formatPrice(fee) + "元")));
        expressFee.setVisibility(fee != null ? View.VISIBLE : View.GONE);
        salesCount.setText("销量：" + (item != null ? item.getSoldToShow() : ""));

        View selectedContainer = header.findViewById(R.id.selectedContainer);
        TextView selectedDescView = selectedContainer.findViewById(R.id.selectedDesc);
        selectedContainer.setVisibility(item != null ? View.VISIBLE : View.GONE);
        // Without a sku the line lists the item's SKU group names joined with "/"; with one, it
        // shows the SKU description, prefixed by the quantity only when quantity is above 1.
        if (sku == null) {
            selectedDescView.setText("请选择：" + (item != null ? TextUtils.join("/", item.getSkuGroup()) : ""));
        } else {
            selectedDescView.setText("已选：" + (quantity > 1 ? (quantity + " x  ") : "") + ShopSku.getDesc(sku));
        }

        // 参数
        View paramsContainerParent = findViewById(R.id.paramsContainer);
        // Parameters are split between two columns: even indices go left and odd indices go right,
        // each in row i / 2.
        ViewGroup container0 = findViewById(R.id.paramsContainerLeft);
        ViewGroup container1 = findViewById(R.id.paramsContainerRight);
        List<ShopItem.ShopItemInfoKV> infos = item != null ? item.getInformation() : null;
        if (infos == null || infos.size() == 0) {
            paramsContainerParent.setVisibility(View.GONE);
        } else {
            paramsContainerParent.setVisibility(View.VISIBLE);
            final int count = infos.size();
            int i = 0;
            for (ShopItem.ShopItemInfoKV kv : infos) {
                int ii = i / 2;
                ViewGroup container = (i % 2 == 0) ? container0 : container1;
                // Reuses an existing row view at that index and inflates a new one only when the
                // column is too short. Inflating with attachToRoot false leaves it without a
                // parent, which is why it is added just below.
                View paramItem = ii < container.getChildCount() ? container.getChildAt(ii): getLayoutInflater().inflate(R.layout.shop_item_detail_header_params_item, container, false);
                if (paramItem.getParent() == null) {
                    container.addView(paramItem);
                }
                TextView textView = paramItem.findViewById(R.id.textView);
                StringBuilder sb = new StringBuilder();
                sb.append(kv.getLeft()).append("：").append(kv.getRight());
                textView.setText(sb.toString());

                i++;
            }

            // Example: 5 entries fill 3 left rows (indices 0, 2, 4) and 2 right rows (1, 3). Any
            // extra rows left from an earlier, longer list are hidden.
            int visibleCount0 = (count + 1) / 2;
            int visibleCount1 = count / 2;
            for (i = visibleCount0; i < container0.getChildCount(); i++) {
                container0.getChildAt(i).setVisibility(View.GONE);
            }
            for (i = visibleCount1; i < container1.getChildCount(); i++) {
                container1.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // 图片介绍
        findViewById(R.id.introsContainer).setVisibility(ShopItem.hasPictureDesc(item) ? View.VISIBLE : View.GONE);

    }

    /**
     * Reuses the footer's label rows in the same way as the parameter grid: one row per label,
     * extra rows hidden.
     */
    private void refreshLabels() {
        // 标签介绍
        View footer = findViewById(R.id.footerView);

        ViewGroup labelDescContainer = footer.findViewById(R.id.labelDescContainer);
        if (ShopItem.hasLabelDesc(item)) {
            labelDescContainer.setVisibility(View.VISIBLE);
            // hasLabelDesc returned true here, so the item, its description and the label list are
            // read without further null checks.
            List<ShopDescriptionLabel> labels = item.getDesc().getLabels();
            final int count = labels.size();
            for (int i = 0; i < count; i++) {
                View ll = i < labelDescContainer.getChildCount() ? labelDescContainer.getChildAt(i) : getLayoutInflater().inflate(R.layout.shop_item_detail_footer_item, labelDescContainer, false);
                if (ll.getParent() == null) {
                    labelDescContainer.addView(ll);
                }
                // Rows hidden by an earlier pass with more labels are made visible again before
                // they are reused.
                ll.setVisibility(View.VISIBLE);

                ShopDescriptionLabel label = labels.get(i);
                ((TextView) ll.findViewById(R.id.descTitle)).setText(label.getTitle());
                ((TextView) ll.findViewById(R.id.descContent)).setText(label.getContent());
            }
            for (int i = count; i < labelDescContainer.getChildCount(); i++) {
                labelDescContainer.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            labelDescContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Sets up the page and every click handler, starts the item and cart queries, and registers
     * for notifications.
     */
    @Override
    protected void init(Bundle state) {
        EventLogger.logEvent("show_shop_item");

        setContentView(R.layout.shop_item_detail);

        // Both ids are read from the bundle passed to init; -1 marks a missing value.
        Bundle bundle=state;
        int itemIdLocal;
        itemIdLocal = bundle.getInt("KEY_I_SHOP_ITEM_ID", -1);
        this.itemId=itemIdLocal;
        if (itemIdLocal == -1) {
            finish();
            return;
        }
        final int skuId = bundle.getInt("KEY_I_SHOP_SKU_ID", -1);

        // A cached item is kept and drawn right away. The loading view replaces the content only
        // when nothing is cached.
        item = ShopCacheManager.getInstance().getCachedItem(itemIdLocal);
        if (item == null) {
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            findViewById(R.id.itemContent).setVisibility(View.GONE);
        }

        // Resolves the sku. When an id was passed, each run re-reads that sku from the cache.
        // Otherwise, when the item has exactly one SKU and it is available, that SKU is selected
        // automatically. It runs now against the cached item and again after the fetched item
        // arrives.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (skuId != -1) {
                    sku = ShopCacheManager.getInstance().getCachedSku(skuId);
                }
                if (sku == null && item != null) {
                    ShopSku onlySku = item.getSkus() != null && item.getSkus().size() == 1 ? item.getSkus().get(0) : null;
                    if (ShopSku.isAvailable(onlySku)) {
                        sku = onlySku;
                    }
                }
            }
        };
        runnable.run();


        // The item is always queried, even when cached, so the page is refreshed with the latest
        // data.
        ShopCacheManager.getInstance().queryItem(this, itemIdLocal, new ActionTask.ResultCallback<ShopItemResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopItemResponseBean result) {
                dismissLoading();
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                    }
                });

                if (ResponseBean.isSuccess(result)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.itemContent).setVisibility(View.VISIBLE);

                            // The fetched item replaces the cached one on the UI thread, then the
                            // sku is resolved again before the full redraw.
                            item = result.getItem();
                            runnable.run();
                            reloadUiNow();
                        }
                    });
                } else {
                    // A failure is reported only when nothing was cached, so a page drawn from the
                    // cache stays usable.
                    if (item == null) {
                        showNetworkError(result);
                    }
                }
            }
        });

        View header = findViewById(R.id.headerView);


        final ViewPager viewPager = header.findViewById(R.id.photosViewPager);
        final PageIndicator indicator = header.findViewById(R.id.photosIndicator);
        viewPager.setAdapter(photoAdapter);
        // Keeps the page indicator on the selected photo; only onPageSelected does any work.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        final ListView listView = findViewById(R.id.listView);
        listView.setAdapter(descAdapter);
        listView.setBoundsEnable(false);


        // The picker is built over the view with id sku and reports back through onSkuPick.
        this.skuPopup = new SkuPicker(findViewById(R.id.sku));
        skuPopup.setListener(this);


        // Tapping the selected-SKU row opens the picker in Review mode, so a pick only updates the
        // shown choice.
        header.findViewById(R.id.selectedContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShopItem.isOnline(item)) {
                    pickAction = PickAction.Review;
                    skuPopup.showSkuPicker(item, sku, true);
                }
            }
        });

    // cartContainer and cartContainer1 get identical handlers: both log the event, require login
    // and open the cart.
    View bottomContainer = findViewById(R.id.bottom);
    View cs = bottomContainer.findViewById(R.id.cartContainer);
    View cc = bottomContainer.findViewById(R.id.cartContainer1);
    View ac = bottomContainer.findViewById(R.id.addShopCart);
    View bn = bottomContainer.findViewById(R.id.buyNow);

    cs.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventLogger.logEvent("click_shop_item_cart");
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin(getHostInterface(), null, 0);
                return;
            }
            FlowUtil.startShopCart(getHostInterface());
        }
    });

    cc.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventLogger.logEvent("click_shop_item_cart");
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin(getHostInterface(), null, 0);
                return;
            }
            FlowUtil.startShopCart(getHostInterface());
        }
    });

    ac.

    setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            EventLogger.logEvent("click_shop_item_add_cart");
            addToCart();
        }
    });

    bn.

    setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            EventLogger.logEvent("click_shop_item_buy");
            buyNow();
        }
    });

    header.findViewById(R.id.giftContainer).

    setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v){
        ShopGiftInfo gift = item != null ? item.getGift() : null;
        if (gift != null) {
            FlowUtil.startShopItem(getHostInterface(), gift.getItemId(), gift.getSkuId());
            EventLogger.logEvent("click_shop_item_gift");
        }
    }
    });

    // A smooth scroll of 250 ms is followed, after the same delay, by setSelection(0) to land
    // exactly on the top row. The flag stops the scroll listener from showing the button again
    // while this runs.
    final View backToTop = findViewById(R.id.backToTop);

    backToTop.

    setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            backToTopActive = true;
            listView.smoothScrollToPositionFromTop(0, 0, 250);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                    backToTop.setVisibility(View.GONE);
                    backToTopActive = false;
                }
            }, 250);
        }
    });

    final View footerView=findViewById(R.id.footerView);
    // Removes any listener from an earlier init, so only one stays registered on the tree
    // observer.
    if(   scrollListener!=null){
        listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }
        scrollListener=new ViewTreeObserver.OnScrollChangedListener() {
        // Throttles the checks to at most one every 100 ms; events in between are dropped.
        long lastScrollTime;
        @Override
        public void onScrollChanged() {
            if(backToTopActive){
                return;
            }
            long now=System.currentTimeMillis();
            if(now-lastScrollTime<100){
                return;
            }
            lastScrollTime=now;

            // the footer counts as detached while it has fewer than three ancestors
            View v=footerView;
            // Walks up from the footer and stops once more than two ancestors are found or the
            // root is passed.
            int depth=0;
            while(true){
                v=(View)v.getParent();
                if(v==null){
                    break;
                }
                depth++;
                if(depth>2){
                    break;
                }
            }
            // Example: with the first visible row at 1 and the footer three levels deep, the
            // button shows; with the first row at 0 and depth 2, it hides.
            int vv=listView.getFirstVisiblePosition()>=3 || depth>2?View.VISIBLE:View.GONE;
            // setVisibility is called only when the value actually changes.
            if(vv!=backToTop.getVisibility()){
                backToTop.setVisibility(vv);
            }

        }
    };
        listView.getViewTreeObserver().

    addOnScrollChangedListener(scrollListener);

    header.findViewById(R.id.vipContainer).

    findViewById(R.id.vipJoinButton).

    setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The VIP join button opens VIP payment and logs the prompt click.
            FlowUtil.startVipPay(getHostInterface(),null,0);
            EventLogger.logEvent("click_shop_item_vip_prompt");
        }
    });

    // 客服
    View csMessageContainer0=bottomContainer.findViewById(R.id.csMessageContainer);
    View csMessageContainer1=bottomContainer.findViewById(R.id.csMessageContainer1);

        csMessageContainer0.

    setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick (View v){
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        // Example: for an item titled T with SKU values [a, b], the title becomes the base text
        // followed by "-T-a.b".
        String title = "商铺详情";
        if (item != null) {
            title += "-" + item.getTitle();
        }
        if (sku != null) {
            title += "-" + TextUtils.join(".", sku.getSkuValue());
        }
        FlowUtil.startCustomServices(getHostInterface(), null, "http://mall.shop.example/client/mall.html", title, title, 0, 0);
    }
    });

        csMessageContainer1.

    setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick (View v){
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        // The second customer-service entry sends the base title, an empty second title, and
        // alternating label/value strings for the item title and SKU values, where either value
        // may be null.
        FlowUtil.startCustomServices(getHostInterface(), null, "http://mall.shop.example/client/mall.html", "商铺详情", "", 0, 0, new String[]{"商品名：" ,item != null ? item.getTitle() : null, "商品SKU：", sku != null ? TextUtils.join(".", sku.getSkuValue()) : null});
    }
    });

        // The user-state message leads to a full reload in onNotification; the message-update
        // message only refreshes the badges.
        NotificationCenter.getInstance().

    addListener(this,"NOTIFICATION_USER_STATE_UPDATE");
        NotificationCenter.getInstance().

    addListener(this,"NOTIFICATION_CF_MESSAGE_UPDATE");


        // Fetches the cart with no callback when none is cached, so the badge and a later
        // add-to-cart can find it in ShopCacheManager.
        if(ShopCacheManager.getInstance().getCart() ==null)

    {
        ShopCacheManager.getInstance().queryCart(getContext(), null);
    }
}

    /**
     * An open SKU picker is closed first; only a second back press leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (skuPopup.isShowing()) {
            skuPopup.hideSkuPicker(true);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Unregisters the scroll listener inside try so a failure there cannot stop super.onDestroy;
     * skuPopup is cleared afterwards.
     */
    @Override
    protected void onDestroy() {
        try {
            if (scrollListener != null) {
                ListView listView = findViewById(R.id.listView);
                listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
        skuPopup = null;
    }

    /**
     * Opens the share sheet for the item; it does nothing until an item is cached or fetched.
     */
    public void onMenuClicked(View view) {
        if (item != null) {
            ShareBusiness.getInstance().showShareMallSku(getActivity(), item);
        }
    }

    /**
     * Any message other than the customer-service update triggers a full reloadUiNow.
     */
    @Override
    public void onNotification(String msg, Object data) {
        if ("NOTIFICATION_CF_MESSAGE_UPDATE".equals(msg)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshCsMessageCount();
                }
            });
            return;
        }
        reloadUiNow();
    }

    /**
     * Hides the picker, stores the choice and redraws the page. A positive quantity with a sku
     * then resumes the pending Buy or Cart action, which now passes its pick check. Review matches
     * no case, so nothing more happens.
     */
    @Override
    public void onSkuPick(ShopSku sku, int quantity) {
        skuPopup.hideSkuPicker(true);
        this.sku = sku;
        this.quantity = quantity;
        reloadUiNow();

        if (sku != null && quantity > 0) {
            switch (pickAction) {
                case Buy:
                    buyNow();
                    break;
                case Cart:
                    addToCart();
                    break;
            }
        }
    }

    /**
     * Redraws on every start so a cart or VIP change made on another page shows here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        reloadUiNow();

        recordEnterEvent();
    }

    /**
     * Refreshes every section in a fixed order; the customer-service lines run after
     * refreshBottomBar.
     */
    @Override
    protected void reloadUi(ModelNotifier model) {
        refreshPhotos();
        refreshPriceAndInfo();
        refreshBottomBar();
        refreshGift();
        refreshDescPics();
        refreshLabels();
        csMessageContainer.setVisibility(SystemConfigManager.getInstance().isHideIm4Mall() ? View.GONE : View.VISIBLE);
        // Runs after refreshCsMessageCount, so this badge's count-based visibility is replaced by
        // the container's visibility.
        csMessageCount2.setVisibility(csMessageContainer.getVisibility());
    }

    /**
     * Backs the ListView with the item's description pictures, one row each.
     */
    class ImageViewAdapter extends BaseAdapter {
        List<ShopDescriptionPicture> pictures = new ArrayList<ShopDescriptionPicture>();

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; a click listener is set on each call so it always
            // refers to the picture now in the row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_item_detail_desc_photo_item, parent, false);
            }

            LazyLoadingImageView imageView = convertView.findViewById(R.id.imageView);

            final ShopDescriptionPicture picture = pictures.get(position);
            imageView.setImageIdLarge(picture.getPic());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A picture with a ref opens that ref through ProtocolUrlHandler; one without
                    // a ref opens a preview of the picture itself.
                    if (picture.getRef() != null) {
                        ProtocolUrlHandler.parseUrl(getActivity(), picture.getRef(), null, null);
                    } else {
                        FlowUtil.startImagePreview(getActivity(), picture.getPic());
                    }
                }
            });

            return convertView;
        }

        /**
         * Copies the given list into the adapter's own list, and null leaves it empty; the caller
         * must then call notifyDataSetChanged.
         */
        public void setPics(List<ShopDescriptionPicture> pics) {
            this.pictures.clear();
            if(pics != null) {
                this.pictures.addAll(pics);
            }
        }
    }

    /**
     * Pages the item's photo URLs, one inflated view per page.
     */
    public class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        List<String> photoUrls = new ArrayList<String>();
        /**
         * POSITION_NONE is returned only during a data change, so ViewPager rebuilds every page
         * then; at other times pages are kept.
         */
        int positionState = POSITION_UNCHANGED;

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return positionState;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                positionState = POSITION_UNCHANGED;
                super.finishUpdate(container);
            } catch (Exception e) {
            }
        }

        public void notifyDataSetChanged() {
            try {
                // Marks every page as changed before the base call, so the pager destroys and
                // rebuilds all pages against the new list.
                positionState = POSITION_NONE;
                super.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and added to the container; tapping it opens a preview
            // of that page's URL.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.shop_item_detail_header_photo_item, container, false);

            LazyLoadingImageView imageView = view.findViewById(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final String url = photoUrls.get(position);
            imageView.setImageIdLarge(url);

            container.addView(view);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startImagePreview(getActivity(), url);
                }
            });
            return view;
        }

        /**
         * Replaces the URL list, and null gives an empty pager; the caller must call
         * notifyDataSetChanged afterwards.
         */
        public void setPhotos(List<String> photoIds) {
            this.photoUrls.clear();
            if (photoIds != null) {
                this.photoUrls.addAll(photoIds);
            }
        }
    }

    /**
     * Records which action a SKU pick should resume: none, add to cart, or buy now.
     */
    enum PickAction {
        Review, Cart, Buy
    }

}
