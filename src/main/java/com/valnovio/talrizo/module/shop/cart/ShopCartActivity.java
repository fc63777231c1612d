/*
 * Shows the shopping cart as a list whose rows can be selected, change quantity, be deleted by
 * long press and be checked out. The cart lives in ShopCacheManager; reloadUi copies it into
 * ShopCartAdapter, which renders rows and passes row clicks back through OnCartActionListener to
 * the activity's handlers. Those handlers send an edited copy or a deletion to the server and
 * re-render from the cache on success. Selection is a set of SKU ids held by the adapter and
 * pruned on every setShopCart. updateBottomBar turns that set into the total price, the checkout
 * count and the select-all state.
 */
package com.valnovio.talrizo.module.shop.cart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.bean.shop.ShopGiftInfo;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.bean.shop.response.ShopCartWithItemListResponseBean;
import com.talrizo.core.bean.shop.response.ShopCouponListResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.OnItemLongClickedListener;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * viewAdapter and listView are never assigned in this class, so init relies on the BindObj and
 * BindView injection having run before it.
 */
@BindLayout(R.layout.shop_cart)
public class ShopCartActivity extends BaseActivityPh {

    /**
     * Selection is keyed by SKU id rather than row position, so it stays correct when reloads
     * reorder or remove rows.
     */
    public static class ShopCartAdapter extends ItemAdapter<CartItemViewHolder> {

        /**
         * Can briefly hold SKU ids that are no longer in the cart, until the next setShopCart
         * prunes them.
         */
        Set<Integer> selected = new HashSet<Integer>();
        ShopCart cart;
        OnCartActionListener listener;

        @Override
        public int getRowCount() {
            // A null cart or null entry list counts as zero rows, so the empty-state view shows
            // instead of a crash.
            return cart != null && cart.getEntries() != null ? cart.getEntries().size() : 0;
        }

        public boolean isAllSelected() {
            // Compares sizes only, which is correct because setShopCart keeps selected a subset of
            // the cart's SKU ids. With 3 entries and 3 selected ids it is true. With non-null but
            // empty entries and nothing selected it is also true (0 == 0).
            return cart!= null && cart.getEntries() != null && cart.getEntries().size() == selected.size();
        }

        /**
         * Adds to the existing set without clearing it first; ids that are already present are
         * absorbed by the set.
         */
        public void selectAll() {
            if (cart != null && cart.getEntries() != null) {
                for (ShopCart.ShopCartEntry entry : cart.getEntries()) {
                    selected.add(entry.getSkuId());
                }
            }
        }

        public void clearSelection() {
            selected.clear();
        }

        public Set<Integer> getSelect() {
            return selected;
        }

        /**
         * Replaces the cart and drops selected ids whose SKU left the cart. With selected {5,7}
         * and new cart SKUs {5,9}, extraIds becomes {7} and selected ends as {5}. New entries such
         * as 9 are not auto-selected.
         */
        public void setShopCart(ShopCart cart) {
            this.cart = cart;

            if (cart != null && cart.getEntries() != null) {
                // drop selected sku ids that are no longer in the cart
                Set<Integer> skuIds = new HashSet<Integer>();
                for (ShopCart.ShopCartEntry entry : cart.getEntries()) {
                    skuIds.add(entry.getSkuId());
                }
                // The difference is computed on a copy so that selected is changed in one
                // removeAll rather than while it is being iterated.
                Set<Integer> extraIds = new HashSet<Integer>(selected);
                extraIds.removeAll(skuIds);
                selected.removeAll(extraIds);
            }
        }

        @Override
        public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CartItemViewHolder(parent, R.layout.shop_cart_item);
        }

        @Override
        public ShopCart.ShopCartEntry getItem(int index) {
            // Assumes cart is non-null, which holds because it is only asked for positions below
            // getRowCount.
            return cart.getEntries().get(index);
        }

        @Override
        public void onBindViewHolder(final CartItemViewHolder viewHolder, int position) {
            ShopCart.ShopCartEntry entry = getItem(position);
            // Item and SKU come from the cache and may be null before they load, so every view
            // below has a fallback for null.
            final ShopItem item = ShopCacheManager.getInstance().getCachedItemBySku(entry.getSkuId());
            final ShopSku sku = ShopCacheManager.getInstance().getCachedSku(entry.getSkuId());
            boolean isVip = ContextManager.getInstance().isVip();

            viewHolder.selectIndicator.setSelected(selected.contains(entry.getSkuId()));
            viewHolder.imageView.setImageIdMedium(sku != null ? sku.getImage() : null);
            viewHolder.titleView.setText(item != null ? item.getTitle() : null);
            viewHolder.descView.setText("已选：" + ShopSku.getDesc(sku));
            viewHolder.vipPrompt.setVisibility(isVip ? View.VISIBLE : View.GONE);

            // The display price is the SKU amount, else its original amount, else null, which
            // leaves the price text empty.
            BigDecimal amount = sku != null && sku.getAmount() != null ? sku.getAmount() : (sku != null && sku.getOriginalAmount() != null ? sku.getOriginalAmount() : null);
            BigDecimal vipOff = sku != null && sku.getVipOff() != null ? sku.getVipOff() : null;
            // VIP members see the price minus vipOff, clamped at zero. An amount of 9.90 with
            // vipOff 12.00 gives -2.10, which becomes 0.00.
            if (isVip && amount != null && vipOff != null) {
                amount = amount.subtract(vipOff);
                // A two-decimal zero is used so a clamped price still prints as 0.00.
                BigDecimal zero = new BigDecimal("0.00");
                if (amount.compareTo(zero) < 0) {
                    amount = zero;
                }
            }

            viewHolder.priceView.setText(amount != null ? "￥" + amount.toString() : null);
            // Minus is enabled only above 1, so this button never takes a quantity below 1;
            // removing an entry goes through long press and handleDelete.
            viewHolder.minusButton.setEnabled(sku != null && entry.getNumber() > 1);
            // Plus is enabled only while the quantity is below both stock and 100. With stock 3
            // and quantity 3 it is disabled; with no cached SKU it is always disabled.
            viewHolder.plusButton.setEnabled(sku != null && entry.getNumber() < sku.getStock() && entry.getNumber() < 100);
            viewHolder.countView.setText("" + entry.getNumber());
            viewHolder.giftContainer.setVisibility(item != null && item.getGift()!=null ? View.VISIBLE : View.GONE);
            viewHolder.giftDesc.setText(item != null && item.getGift() != null ? item.getGift().getTitle() : null);
            viewHolder.stockNone.setVisibility(sku != null && sku.getStock() <= 0 ? View.VISIBLE : View.GONE);

            // Listeners are recreated on every bind so that they capture this row's current entry
            // and the adapter's current cart.
            viewHolder.minusButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMinusClicked(cart, entry);
                    }
                }
            });
            viewHolder.plusButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlusClicked(cart, entry);
                    }
                }
            });
            viewHolder.selectIndicator.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Toggles only this SKU and redraws only this row's indicator; the listener
                    // then refreshes the bottom bar instead of reloading the whole list.
                    if (selected.contains(entry.getSkuId())) {
                        selected.remove(entry.getSkuId());
                    }
                    else {
                        selected.add(entry.getSkuId());
                    }
                    viewHolder.selectIndicator.setSelected(selected.contains(entry.getSkuId()));
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                }
            });
            viewHolder.giftContainer.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (item != null && item.getGift() != null) {
                        if (listener != null) {
                            listener.onGiftClicked(item.getGift());
                        }
                    }
                }
            });

        }
    }

    /**
     * The field initializers run after the super constructor, so the layout is already inflated
     * when findViewById looks these views up.
     */
    static class CartItemViewHolder extends BaseViewHolder {

        View selectIndicator = findViewById(R.id.selectIndicator);
        LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView descView = (TextView) findViewById(R.id.desc);
        View vipPrompt = findViewById(R.id.vipPrompt);
        TextView priceView = (TextView) findViewById(R.id.price);
        View minusButton = findViewById(R.id.minus);
        View plusButton = findViewById(R.id.plus);
        TextView countView = (TextView) findViewById(R.id.count);
        View giftContainer = findViewById(R.id.giftContainer);
        TextView giftDesc = (TextView) findViewById(R.id.giftDesc);
        View stockNone = findViewById(R.id.stockNone);

        public CartItemViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }
    }

    /**
     * Row callbacks from the adapter to the activity. The adapter checks the listener for null at
     * click time, so it may be set after rows are bound.
     */
    interface OnCartActionListener {
        void onMinusClicked(ShopCart cart, ShopCart.ShopCartEntry entry);
        void onPlusClicked(ShopCart cart, ShopCart.ShopCartEntry entry);
        void onGiftClicked(ShopGiftInfo gift);
        void onSelectionChanged();
    }

    @BindObj
    ShopCartAdapter viewAdapter;

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Asks for confirmation, then deletes this single SKU on the server. It re-renders on success
     * or shows the network error; null arguments do nothing.
     */
    private void handleDelete(ShopCart cart, ShopCart.ShopCartEntry entry) {
        if (cart == null || entry == null) {
            return;
        }
        ViewUtil.showAlert(
                getHostInterface(),
                "从购物车删除此商品",
                "确认删除吗？",
                "删除",
                "取消",
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDefaultLoading();
                        // The delete request takes a list of SKU ids; here it holds just this
                        // entry's id.
                        ShopCacheManager.getInstance().requestDeleteShopCartEntry(getContext(), Arrays.asList(new Integer[]{entry.getSkuId()}), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                                dismissLoading();
                                if (ResponseBean.isSuccess(responseBean)) {
                                    reloadUiNow();
                                }
                                else {
                                    showNetworkError(responseBean);
                                }
                            }
                        });
                    }
                },
                null
        );
    }

    /**
     * Edits a JSON copy, so neither the cached cart nor the adapter's cart changes until the
     * server accepts the full new entry list. On failure nothing is re-rendered and the row keeps
     * its old count.
     */
    private void handleMinus(ShopCart cart, ShopCart.ShopCartEntry entry) {
        if (cart == null || entry == null) {
            return;
        }
        ShopCart newCart = JsonUtil.copyBean(cart, ShopCart.class);
        ShopCart.updateEntry(newCart, entry.getSkuId(), entry.getNumber()-1, false);
        ShopCacheManager.getInstance().requestSetShopCart(getContext(), newCart.getEntries(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(responseBean)) {
                    reloadUiNow();
                }
            }
        });
    }

    /**
     * Same flow as handleMinus, but it first refuses with a toast when ShopCart.isFull reports the
     * cart at its limit.
     */
    private void handlePlus(ShopCart cart, ShopCart.ShopCartEntry entry) {
        if (cart == null || entry == null) {
            return;
        }
        if (ShopCart.isFull(cart)) {
            com.talrizo.core.util.ViewUtil.showToast(getContext(), "购物车已达上限");
            return;
        }
        ShopCart newCart = JsonUtil.copyBean(cart, ShopCart.class);
        ShopCart.updateEntry(newCart, entry.getSkuId(), entry.getNumber()+1, false);
        ShopCacheManager.getInstance().requestSetShopCart(getContext(), newCart.getEntries(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(responseBean)) {
                    reloadUiNow();
                }
            }
        });
    }

    /**
     * Records a cart-view event stamped with the current user's id and the current time.
     */
    private void logViewCart() {
        Date now = new Date();
        EventLoggingBean log = new EventLoggingBean();
        log.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        log.setTime(now);
        log.setEvent("viewMallCart");
        EventLogger.logFT(log);
    }


    @Override
    protected void onStart() {
        // onStart runs every time the activity becomes visible, so each return to the cart logs
        // another view.
        super.onStart();
        logViewCart();
    }

    /**
     * Renders the cached cart right away, shows the loading view only when no cart is cached yet,
     * and then refreshes from the server.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        listView.setAdapter(viewAdapter);
        reloadUiNow();

        if (ShopCacheManager.getInstance().getCart() == null) {
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        }

        ShopCacheManager.getInstance().queryCart(this, new ActionTask.ResultCallback<ShopCartWithItemListResponseBean>(){

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopCartWithItemListResponseBean responseBean) {
                dismissLoading();
                // The loading view is hidden through MainThreadUtil so the view change happens on
                // the UI thread whatever thread the callback runs on.
                MainThreadUtil.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                    }
                });

                // On failure the cached cart already on screen stays as it is.
                if (ResponseBean.isSuccess(responseBean)) {
                    ShopCartActivity.this.reloadUiNow();
                }
            }
        });

        View bottom = findViewById(R.id.bottom);
        View selectAllButton = bottom.findViewById(R.id.selectAll);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between selecting nothing and selecting every entry, then fully reloads
                // so every row's indicator is redrawn.
                if (viewAdapter.isAllSelected()) {
                    viewAdapter.clearSelection();
                }
                else {
                    viewAdapter.selectAll();
                }
                reloadUiNow();
            }
        });
        View buyNowButton = bottom.findViewById(R.id.buyNow);
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrderCreate();
                EventLogger.logEvent("click_shop_cart_confirm");
            }
        });

        // Assigned after the first reloadUiNow, which is fine because row click handlers read the
        // listener only when clicked.
        viewAdapter.listener = new OnCartActionListener(){

            @Override
            public void onMinusClicked(ShopCart cart, ShopCart.ShopCartEntry entry) {
                handleMinus(cart, entry);
            }

            @Override
            public void onPlusClicked(ShopCart cart, ShopCart.ShopCartEntry entry) {
                handlePlus(cart, entry);
            }

            @Override
            public void onGiftClicked(ShopGiftInfo gift) {
                // A gift click opens the gift's own item and SKU page.
                FlowUtil.startShopItem(getHostInterface(), gift.getItemId(), gift.getSkuId());
            }

            @Override
            public void onSelectionChanged() {
                updateBottomBar();
            }
        };

        viewAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View view) {
                // A row click opens the item page only when the item for that SKU is cached;
                // otherwise the click does nothing.
                if (data instanceof ShopCart.ShopCartEntry) {
                    ShopCart.ShopCartEntry entry = (ShopCart.ShopCartEntry) data;
                    int skuId = entry.getSkuId();
                    ShopItem item =ShopCacheManager.getInstance().getCachedItemBySku(skuId);
                    if (item != null) {
                        FlowUtil.startShopItem(getHostInterface(), item.getId(), skuId);
                    }
                }
            }
        });
        viewAdapter.setOnItemLongClickedListener(new OnItemLongClickedListener(){

            @Override
            public boolean onItemLongClicked(int position, Object data, View view) {
                if (data instanceof ShopCart.ShopCartEntry) {
                    ShopCart.ShopCartEntry entry = (ShopCart.ShopCartEntry) data;
                    handleDelete(viewAdapter.cart, entry);
                }
                // Every long press is consumed, even when the data is not a cart entry.
                return true;
            }
        });

        // A successful coupon query re-renders, which updates the new-coupons banner in reloadUi.
        ShopCacheManager.getInstance().queryAllCoupon(getContext(), new ActionTask.ResultCallback<ShopCouponListResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopCouponListResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    reloadUiNow();
                }

            }
        });
    }

    /**
     * Builds the order from the selected SKU ids through the cart's SKU-to-entry map and skips ids
     * with no entry. The entries follow HashSet iteration order, not list order.
     */
    private void startOrderCreate() {
        List<ShopCart.ShopCartEntry> entries = new ArrayList<ShopCart.ShopCartEntry>();
        for (Integer sid : viewAdapter.getSelect()) {
            ShopCart.ShopCartEntry entry = viewAdapter.cart != null ? viewAdapter.cart.getSkuEntries().get(sid) : null;
            if (entry != null) {
                entries.add(entry);
            }
        }
        FlowUtil.startShopOrderCreate(getHostInterface(), entries, true);
    }

    /**
     * Recomputes select-all state, total price and checkout count from the adapter's selection and
     * cart.
     */
    private void updateBottomBar() {
        View bottom = findViewById(R.id.bottom);
        TextView buyNowButton = (TextView) bottom.findViewById(R.id.buyNow);
        TextView totalFee = (TextView) bottom.findViewById(R.id.totalFee).findViewById(R.id.totalFee);
        View selectAllButton = bottom.findViewById(R.id.selectAll);

        selectAllButton.setSelected(viewAdapter.isAllSelected());

        Set<Integer> selected = viewAdapter.getSelect();

        BigDecimal total = new BigDecimal("0.00");
        int count = 0;
        for (Integer sid : selected) {
            ShopCart.ShopCartEntry entry = viewAdapter.cart != null ? viewAdapter.cart.getSkuEntries().get(sid) : null;
            ShopSku sku = ShopCacheManager.getInstance().getCachedSku(sid);
            // The per-unit price depends on VIP status; a SKU that is not cached yields null and
            // adds nothing to the total or the count.
            BigDecimal amount = ShopSku.getAmountFixed(sku, ContextManager.getInstance().isVip());
            if (amount != null && entry != null) {
                // A unit price of 12.50 with quantity 2 adds 25.00 to the total and 2 to the
                // count.
                total = total.add(amount.multiply(new BigDecimal(entry.getNumber())));
                count+=entry.getNumber();
            }
        }
        totalFee.setText("￥" + total.toString());
        // Shows the larger of the summed quantity and the number of selected SKUs, so 2 selected
        // SKUs that are not cached still show (2). With nothing selected the label has no count.
        buyNowButton.setText("结算" + (selected.size() > 0 ? "("+Math.max(count, selected.size())+")" : ""));
        // Checkout is disabled with an empty selection, so startOrderCreate always gets at least
        // one selected id from this button.
        buyNowButton.setEnabled(selected.size() > 0);

    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

        // Any exception here, such as a null coupon list, is swallowed and leaves the banner as it
        // was, so the cart still renders.
        try {
            List<?> prepared = ShopCacheManager.getInstance().getCachedPreparedCoupon();
            View newCoupons = findViewById(R.id.newCoupons);
            TextView newCouponText = (TextView) newCoupons.findViewById(R.id.newCouponText);
            newCoupons.setVisibility(prepared.size() > 0 ? View.VISIBLE : View.GONE);
            newCouponText.setText("您有" + prepared.size() + "张待领取的优惠券");
        }
        catch (Exception e) {}

        // The adapter gets its own copy of the cached cart. Handlers copy it again before editing,
        // so the cache changes only through the server requests.
        viewAdapter.setShopCart(JsonUtil.copyBean(ShopCacheManager.getInstance().getCart(), ShopCart.class));
        viewAdapter.notifyDataSetChanged();

        // The empty-state view shows whenever there are no rows, including before any cart has
        // been loaded.
        findViewById(R.id.noResult).setVisibility(viewAdapter.getRowCount() <= 0 ? View.VISIBLE : View.GONE);

        updateBottomBar();
    }

    /**
     * A public click handler that takes the clicked View and opens the prepared-coupons flow.
     */
    public void onNewCouponsClicked(View view) {
        FlowUtil.startShopCouponsPrepared(getHostInterface());
    }

    /**
     * The activity re-renders from the cache when it returns from being stopped, since the cached
     * cart may have changed meanwhile.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        reloadUiNow();
    }
}
