/*
 * Shows a paged, pull-to-refresh list of shop orders filtered by a set of status strings. From a
 * row the user can go to payment, confirm receipt, or open the order or its gift item. The status
 * filter travels as JSON in the fragment's bundle. init parses it, attaches OrderAdapter, sends
 * load-more and refresh requests through ShopCacheManager, and starts a refresh. OrderAdapter
 * holds the order list and the index of the last page loaded; load-more advances that index and
 * refresh recomputes it. Row clicks go through OrderActionListener back to the fragment, whose
 * cancel and sign handlers confirm in a dialog, call the server, then re-query the order and
 * update it in place.
 */
package com.valnovio.talrizo.module.shop.order;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.BooleanResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopGiftInfo;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopOrder;
import com.talrizo.core.bean.shop.ShopOrderEntry;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.bean.shop.response.ShopOrderListResponseBean;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Page fragment that owns the adapter and its listener, so results of the cancel and sign requests
 * can reach the rows that started them.
 */
@BindLayout(R.layout.shop_order_list_page)
public class ShopOrderListFragment extends BaseFragmentPh {

    /**
     * Callbacks a row raises. OrderAdapter passes the order (and for exchange, the entry) captured
     * when the row was bound, so a click acts on the order shown at bind time.
     */
    public static interface OrderActionListener {
        void onCancelClicked(ShopOrder order);

        void onConfirmClicked(ShopOrder order);

        void onExchangeClicked(final ShopOrder order, ShopOrderEntry entry);

        void onGiftClicked(ShopGiftInfo gift);
    }

    /**
     * Stores the status filter as JSON under KEY_L_STATUS; init reads the same key back into a
     * list. A null or empty filter makes init seed the list from the cached first page.
     */
    public static final ShopOrderListFragment build(Collection<String> status) {
        ShopOrderListFragment fragment = new ShopOrderListFragment();
        fragment.setArguments(BundleBuilder.create().putString("KEY_L_STATUS", JsonUtil.toJsonString(status))
                .getBundle());
        return fragment;
    }

    /**
     * Holds the loaded orders in server order and the index of the last page they came from. None
     * of its methods notify the view; every caller follows a change with notifyDataSetChanged on
     * the UI thread.
     */
    static class OrderAdapter extends ItemAdapter<OrderViewHolder> {
        /**
         * Zero-based index of the last page held in orders; load-more requests page + 1.
         */
        int page;
        OrderActionListener listener;
        List<ShopOrder> orders = new ArrayList<ShopOrder>();

        /**
         * Maps a server status to its display label by exact, case-sensitive match. Received,
         * PaymentGenerated, null and any unknown status give an empty label.
         */
        private String getStatusDesc(String status) {
            if ("Canceled".equals(status)) {
                return "已取消";
            }
            if ("Completed".equals(status)) {
                return "已完成";
            }
            if ("Created".equals(status)) {
                return "待支付";
            }
            if ("Delivered".equals(status)) {
                return "已发货";
            }
            if ("Paid".equals(status)) {
                return "待发货";
            }
            if ("Received".equals(status)) {
                return "";
            }
            if ("Refund".equals(status)) {
                return "已退款";
            }
            if ("Signed".equals(status)) {
                return "已签收";
            }
            return "";
        }

        private void onOrdersChanged() {

        }

        /**
         * Appends a page and records its index. A null page adds nothing but still sets the index,
         * so a successful response without orders still moves load-more forward.
         */
        public void addOrders(List<ShopOrder> os, int pageIdx) {
            if (os != null) {
                this.orders.addAll(os);
            }
            this.page = pageIdx;
            onOrdersChanged();
        }

        @Override
        public int getRowCount() {
            return orders.size();
        }

        public int getPage() {
            return page;
        }

        public void setListener(OrderActionListener listener) {
            this.listener = listener;
        }

        /**
         * Replaces all rows. Refresh and the cached-page seed in init use it, each passing the
         * page index it computed.
         */
        public void setOrders(List<ShopOrder> os, int pageIdx) {
            this.orders.clear();
            this.addOrders(os, pageIdx);
            onOrdersChanged();
        }

        /**
         * Swaps in a freshly queried order for every row with the same serial id. Rows with a null
         * id never match, and a null order or id changes nothing. Callers call
         * notifyDataSetChanged afterwards.
         */
        public void updateOrder(ShopOrder order) {
            if (order != null && order.getSerialId() != null) {
                for (int i = 0; i < this.orders.size(); i++) {
                    if (this.orders.get(i).getSerialId() != null
                            && this.orders.get(i).getSerialId().equals(order.getSerialId())) {
                        this.orders.set(i, order);
                    }
                }
            }
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderViewHolder(parent, R.layout.shop_order_list_item);
        }

        @Override
        public ShopOrder getItem(int pos) {
            return this.orders.get(pos);
        }

        /**
         * Fills the header (serial id, status label, item count, total) and sets the buttons for
         * the status. It then fills one child view per order entry in itemContainer, reusing child
         * views left from earlier binds of this holder.
         */
        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            final ShopOrder order = getItem(position);

            holder.orderNumText.setText(order.getSerialId());
            holder.orderStatusText.setText(getStatusDesc(order.getStatus()));

            // The count sums entry quantities, not entries: two entries with numbers 2 and 3 give
            // a count of 5.
            int goodsCount = 0;
            if(order.getOrderEntries()!=null) {
                for (ShopOrderEntry entry : order.getOrderEntries()) {
                    goodsCount += entry.getNumber();
                }
            }
            holder.goodsCountText.setText("共" + goodsCount + "件");
            // A null total clears the text instead of showing a price.
            holder.allPriceText.setText(order.getTotal() != null ? "￥" + order.getTotal().toString() : null);

            // These click listeners read the listener field at click time, not at bind time, so
            // the listener that init sets after the first notify still takes effect.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancelClicked(order);
                    }
                }
            });
            holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirmClicked(order);
                    }
                }
            });
            // Only Created and PaymentGenerated (pay) and Delivered (confirm receipt) show the
            // confirm button. Its label is set only in those branches, and onConfirmClicked picks
            // the action from the same status.
            String status = order.getStatus();
            if ("Canceled".equals(status)) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.GONE);
            } else if ("Completed".equals(status)) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.GONE);
            } else if ("Created".equals(status)) {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setText("去支付");
            } else if ("PaymentGenerated".equals(status)) {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setText("去支付");
            } else if ("Delivered".equals(status)) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setText("确认签收");
            } else if ("Paid".equals(status)) {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setVisibility(View.GONE);
            } else if ("Received".equals(status)) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.GONE);
            } else if ("Refund".equals(status)) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.GONE);
            } else if ("Signed".equals(status)) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.GONE);
            } else {
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.GONE);
            }

            // the cancel button stays hidden whatever the status
            holder.cancelButton.setVisibility(View.GONE);

            // Entry views are reused by index: child i of itemContainer shows entry i. A child is
            // inflated only when the container has fewer children than there are entries.
            List<ShopOrderEntry> entries = order.getOrderEntries();
            if (entries != null && entries.size() > 0) {
                for (int i = 0; i < entries.size(); i++) {
                    View itemView;
                    if (i < holder.itemContainer.getChildCount()) {
                        itemView = holder.itemContainer.getChildAt(i);
                    } else {
                        itemView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.shop_order_item,
                                holder.itemContainer, false);
                    }
                    // A reused child already has the container as its parent. Only a freshly
                    // inflated view, created with attachToRoot false, has none and is appended.
                    // Because children are added in order, it lands at index i.
                    if (itemView.getParent() == null) {
                        holder.itemContainer.addView(itemView);
                    }
                    // Visibility must be reset here, because an earlier bind with fewer entries
                    // may have hidden this child.
                    itemView.setVisibility(View.VISIBLE);
                    final ShopOrderEntry entry = entries.get(i);

                    // Item and sku come from ShopCacheManager's cache by sku id, and either may be
                    // null. The image, title, original price and gift below each check for null
                    // before reading them.
                    final ShopItem item = ShopCacheManager.getInstance().getCachedItemBySku(entry.getSkuId());
                    final ShopSku sku = ShopCacheManager.getInstance().getCachedSku(entry.getSkuId());
                    boolean vip = order.isIsVip();

                    LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(R.id.imageView);
                    imageView.setImageIdMedium(sku != null ? sku.getImage() : null);

                    TextView title = (TextView) itemView.findViewById(R.id.title);
                    title.setText(item != null ? item.getTitle() : null);

                    TextView desc = (TextView) itemView.findViewById(R.id.desc);
                    desc.setText("已选：" + ShopSku.getDesc(sku));

                    itemView.findViewById(R.id.vipPrompt).setVisibility(vip ? View.VISIBLE : View.GONE);

                    BigDecimal originalAmount = null;
                    // Unit price is the entry's actual amount divided by its quantity, rounded
                    // half up to two decimals; a quantity below 1 divides by 1. For example, 59.97
                    // over 3 gives 19.99, and 10.00 over 3 gives 3.33.
                    BigDecimal actualAmount = entry.getActualAmount() != null ? entry.getActualAmount().divide(
                            new BigDecimal(entry.getNumber() >= 1 ? entry.getNumber() : 1), 2,
                            BigDecimal.ROUND_HALF_UP) : null;
                    // The struck-through price uses the sku's original amount and falls back to
                    // its current amount. With no cached sku it is null and the text is cleared.
                    if (sku != null && sku.getOriginalAmount() != null) {
                        originalAmount = sku.getOriginalAmount();
                    } else {
                        originalAmount = sku != null ? sku.getAmount() : null;
                    }

                    // A negative unit price is shown as 0.00.
                    if (actualAmount != null && actualAmount.compareTo(BigDecimal.ZERO) < 0) {
                        actualAmount = new BigDecimal("0.00");
                    }
                    TextView price = (TextView) itemView.findViewById(R.id.price);
                    price.setText(actualAmount != null ? "￥" + actualAmount.toString() : null);

                    TextView times = (TextView) itemView.findViewById(R.id.times);
                    times.setText("x" + entry.getNumber());

                    TextView priceOrig = (TextView) itemView.findViewById(R.id.priceOrig);
                    priceOrig.setText(originalAmount != null ? "￥" + originalAmount.toString() : null);
                    // Shown only when the entry's actual amount and amount differ by compareTo.
                    // Scale is ignored, so 10.0 and 10.00 count as equal and keep it hidden.
                    priceOrig.setVisibility(
                            entry.getActualAmount() != null && entry.getAmount() != null && entry.getActualAmount()
                                    .compareTo(entry.getAmount()) != 0 ? View.VISIBLE : View.GONE);
                    // OR-ing the flag is idempotent, so rebinding a reused view leaves the
                    // strike-through as it is.
                    priceOrig.setPaintFlags(priceOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    View giftContainerView = itemView.findViewById(R.id.giftContainer);
                    giftContainerView
                            .setVisibility(item != null && item.getGift() != null ? View.VISIBLE : View.GONE);

                    TextView giftDescView = (TextView) itemView.findViewById(R.id.giftDesc);
                    giftDescView.setText(item != null && item.getGift() != null ? item.getGift().getTitle() : null);

                    // The click rechecks the captured item, so a row whose item has no gift does
                    // nothing when its container is clicked.
                    giftContainerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item != null && item.getGift() != null) {
                                if (listener != null) {
                                    listener.onGiftClicked(item.getGift());
                                }
                            }
                        }
                    });

                    View exchangeButton = itemView.findViewById(R.id.exchangeButton);
                    exchangeButton.setVisibility(View.GONE);
                    exchangeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onExchangeClicked(order, entry);
                            }
                        }
                    });
                }
                // Children beyond the current entry count are hidden, not removed, so a later bind
                // with more entries can reuse them.
                for (int i = entries.size(); i < holder.itemContainer.getChildCount(); i++) {
                    holder.itemContainer.getChildAt(i).setVisibility(View.GONE);
                }
            } else {
                // With no entries, each existing child's image is given a null id so the row does
                // not keep another order's product image.
                for (int i = 0; i < holder.itemContainer.getChildCount(); i++) {
                    LazyLoadingImageView imageView = (LazyLoadingImageView) holder.itemContainer.getChildAt(i)
                            .findViewById(R.id.imageView);
                    imageView.setImageIdMedium(null);
                }
            }
        }
    }

    /**
     * Looks up the row's views once in the constructor. itemContainer holds the per-entry child
     * views that onBindViewHolder reuses.
     */
    static class OrderViewHolder extends BaseViewHolder {
        TextView orderNumText, orderStatusText;
        TextView goodsCountText, allPriceText;
        TextView cancelButton, confirmButton;

        ViewGroup itemContainer;

        public OrderViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
            orderNumText = (TextView) findViewById(R.id.orderNum);
            orderStatusText = (TextView) findViewById(R.id.orderStatus);
            goodsCountText = (TextView) findViewById(R.id.goodsCount);
            allPriceText = (TextView) findViewById(R.id.allPrice);
            cancelButton = (TextView) findViewById(R.id.cancelButton);
            confirmButton = (TextView) findViewById(R.id.confirmButton);

            itemContainer = (ViewGroup) findViewById(R.id.itemContainer);

        }
    }

	@BindView(R.id.listView)
	RecyclerView listView;
    /**
     * Created with the fragment, so the loaded rows and page index last as long as this fragment
     * instance, across init and onRestart.
     */
    OrderAdapter adapter = new OrderAdapter();
    /**
     * Status filter parsed in init and sent with every load-more and refresh request. A null or
     * empty filter also lets init seed from the cached first page.
     */
    Collection<String> statusList;
    /**
     * Rows per load-more page. It is also the minimum refresh size and the unit used to turn a
     * refresh result into a page index.
     */
    final int pageSize = 20;


    /**
     * Asks for confirmation, cancels on the server, then re-queries the order to show its new
     * state. The loading indicator spans both requests and is dismissed in whichever callback ends
     * the chain.
     */
    private void handleCancelOrder(final ShopOrder order) {
        // Read before the dialog opens, from the status the row showed. The refund notice
        // therefore depends on whether the order was Paid when cancel was pressed.
        final boolean isDeposit = "Paid".equals(order.getStatus());
        ViewUtil.showAlert(
                asHost(),
                "确认取消该订单?",
                "确认",
                "不取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showActivityLoading();
                        ShopCacheManager.getInstance().requestCancelOrder(getContext(), order.getSerialId(),
                                new ActionTask.ResultCallback<BooleanResponseBean>() {
                                    @Override
                                    public void actionFinished(
                                            ActionRequest request, ActionResponse response, BooleanResponseBean bean
                                    ) {
                                        // Needs both a successful response and a true result.
                                        // Otherwise the error is shown and the re-query is
                                        // skipped.
                                        if (ResponseBean.isSuccess(bean) && bean.isResult()) {
                                            ShopCacheManager.getInstance().queryOrder(getContext(),
                                                    order.getSerialId(),
                                                    new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                                                        @Override
                                                        public void actionFinished(
                                                                ActionRequest request,
                                                                ActionResponse response,
                                                                final ShopOrderResponseBean bean
                                                        ) {
                                                            dismissActivityLoading();
                                                            // The re-query can fail or return no order after the
                                                            // cancel succeeded. In that case the local order
                                                            // object is marked Canceled and the list redrawn, so
                                                            // the row still reflects the cancel.
                                                            if (ResponseBean.isSuccess(bean)
                                                                    && bean.getOrder() != null) {
                                                                MainThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        adapter.updateOrder(bean.getOrder());
                                                                        adapter.notifyDataSetChanged();
                                                                        // Only an order that was Paid when cancel was
                                                                        // pressed gets the refund notice.
                                                                        if (isDeposit) {
                                                                            ViewUtil.showAlert(
                                                                                    asHost(),
                                                                                    "退款将在10个工作日内退还到您付款账户",
                                                                                    "确认",
                                                                                    null
                                                                            );
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                MainThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        order.setStatus("Canceled");
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                            );
                                        } else {
                                            dismissActivityLoading();
                                            showNetworkError(bean);
                                        }
                                    }
                                });
                    }
                },
                null
        );
    }

    /**
     * Same chain as handleCancelOrder, but for confirming receipt: confirm dialog, sign request,
     * re-query, and a local fallback status of Received when the re-query yields no order.
     */
    private void handleSignOrder(final ShopOrder order) {
        ViewUtil.showAlert(
                asHost(),
                "确认签收?",
                "确定",
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showActivityLoading();
                        ShopCacheManager.getInstance().requestSignOrder(getContext(), order.getSerialId(),
                                new ActionTask.ResultCallback<BooleanResponseBean>() {
                                    @Override
                                    public void actionFinished(
                                            ActionRequest request, ActionResponse response, BooleanResponseBean bean
                                    ) {
                                        if (ResponseBean.isSuccess(bean) && bean.isResult()) {
                                            ShopCacheManager.getInstance().queryOrder(getContext(), order.getSerialId(),
                                                    new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                                                        @Override
                                                        public void actionFinished(
                                                                ActionRequest request,
                                                                ActionResponse response,
                                                                final ShopOrderResponseBean bean
                                                        ) {
                                                            dismissActivityLoading();
                                                            if (ResponseBean.isSuccess(bean)
                                                                    && bean.getOrder() != null) {
                                                                MainThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        adapter.updateOrder(bean.getOrder());
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                });
                                                            } else {
                                                                MainThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        order.setStatus("Received");
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                            );
                                        } else {
                                            dismissActivityLoading();
                                            showNetworkError(bean);
                                        }
                                    }
                                });
                    }
                },
                null
        );
    }

	@Override
	protected void reloadUi(ModelNotifier notifier) {

	}

    /**
     * The list is refreshed on restart. Any exception from refreshNow is swallowed so the restart
     * still completes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            listView.refreshNow();
        } catch (Exception e) {}
    }

    /**
     * Order matters here. statusList must be parsed before the load-more and refresh closures can
     * run. The adapter is attached before paging is wired. The first refresh starts only after the
     * refresh listener is set.
     */
    @Override
	protected void init(Bundle savedInstanceState) {
        // Reads the filter from the bundle passed to init, under the key that build writes.
        statusList = JsonUtil.fromJsonStringToList(savedInstanceState.getString("KEY_L_STATUS"), String.class);

        listView.setAdapter(adapter);

		// The controller is kept so the refresh callback can reset whether more pages exist.
		final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView,
				pageSize,
				new LoadMoreUtil.LoadMoreListener() {
					@Override
					public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                        // The next page follows the last index recorded by the adapter. A refresh
                        // sets that index to the last page its rows cover.
                        final int page = adapter.getPage() + 1;
						// Requests pageSize orders of the next page with the same status filter.
						ShopCacheManager.getInstance().queryAllOrders(getContext(), statusList, page, pageSize,
                                new ActionTask.ResultCallback<ShopOrderListResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse response,
                                                               final ShopOrderListResponseBean bean) {
                                        boolean success, hasMore;
                                        success = ResponseBean.isSuccess(bean);
                                        hasMore = success && ResponseBean.hasMore(bean.isLast(), bean.getOrders(),
                                                pageSize);
                                        // The load-more state is settled before the rows are
                                        // appended. The rows and the new page index are applied
                                        // later, on the UI thread.
                                        callback.setLoadMoreFinished(success, hasMore);
                                        if (success) {
                                            MainThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Appends the rows and records page, so the next
                                                    // load-more asks for the page after it.
                                                    adapter.addOrders(bean.getOrders(), page);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                }
                        );
                    }
                }
        );

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from page 0 with at least pageSize rows, or as many rows as are
                // shown now if that is more. A refresh after scrolling therefore keeps the list
                // length: 45 shown rows request 45, and 7 request 20.
                ShopCacheManager.getInstance().queryAllOrders(getContext(), statusList, 0,
                        Math.max(adapter.getRowCount(), pageSize), new ActionTask.ResultCallback<ShopOrderListResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, final ShopOrderListResponseBean bean) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                                    }
                                });

                                // The spinner stops and the loading view hides on success and
                                // failure alike; only a successful response replaces the rows.
                                listView.setLoading(false);

                                boolean success, hasMore;
                                success = ResponseBean.isSuccess(bean);
                                hasMore = success && ResponseBean.hasMore(bean.isLast(), bean.getOrders(), pageSize);
                                // hasMore is reset on every refresh and becomes false when the
                                // request fails, which stops further load-more until a later
                                // success.
                                loadMoreController.setHasMore(hasMore);
                                if (success) {
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // setOrders records the last page covered by the
                                            // refreshed rows along with the rows.
                                            int loaded = bean.getOrders() != null ? bean.getOrders().size() : 0;
                                            // With 20-row pages, 45 rows give (45 + 19) / 20 - 1 =
                                            // 2, so the next load-more asks for page 3. 20 rows
                                            // give 0, and an empty result gives -1, which is
                                            // clamped to 0.
                                            adapter.setOrders(bean.getOrders(),
                                                    Math.max(0, (loaded + pageSize - 1) / pageSize - 1));
                                            adapter.notifyDataSetChanged();
                                            // After a successful refresh, the empty-state view
                                            // shows only when no rows remain.
                                            setNoResultVisibility(adapter.getRowCount() == 0);
                                        }
                                    });
                                }
                            }
                        });

            }
        });

		// Only an unfiltered list with no rows is seeded from the cached first page, as page 0, so
		// rows appear before the first refresh returns. A filtered list starts empty.
		if (adapter.getRowCount() == 0 && (statusList==null||statusList.size()==0)) {
            adapter.setOrders(ShopCacheManager.getInstance().getOrdersFirstPage(), 0);
        }
        adapter.notifyDataSetChanged();
        // Set after the first notify; the row click listeners read this field at click time, so
        // rows bound earlier still use it.
        adapter.setListener(new OrderActionListener() {
            @Override
            public void onCancelClicked(ShopOrder order) {
                handleCancelOrder(order);
            }

            @Override
            public void onConfirmClicked(ShopOrder order) {
                // Created and PaymentGenerated open the payment flow. Every other status the
                // confirm button is pressed for goes to the sign confirmation.
                if ("Created".equals(order.getStatus()) || "PaymentGenerated".equals(order.getStatus())) {
                    FlowUtil.startShopOrderPayWay(asHost(), order.getSerialId());
                } else {
                    handleSignOrder(order);
                }
            }

            @Override
            public void onExchangeClicked(final ShopOrder order, ShopOrderEntry entry) {
                if (ShopOrder.getService(order, entry.getId()) != null) {
                    FlowUtil.startShopExchangeRefundService(asHost(), order.getSerialId(), entry.getId());
                } else {
                    FlowUtil.startShopExchangeRefund(asHost(), order.getSerialId(), entry.getId());
                }
            }

            @Override
            public void onGiftClicked(final ShopGiftInfo gift) {
                // Opens the gift's own item page with its item and sku ids.
                FlowUtil.startShopItem(asHost(), gift.getItemId(), gift.getSkuId());
            }
        });

        // The loading view covers an empty list until the refresh callback hides it. A list seeded
        // from the cache skips it.
        if (adapter.getRowCount() == 0) {
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        }
        // Starts the first load. Rows already seeded stay until a successful refresh response
        // replaces them.
        listView.refreshNow();

        // Tapping a row opens the order detail by serial id; data of any other type is ignored.
        adapter.setOnItemClickedListener(new OnItemClickedListener() {
            @Override
            public void onItemClicked(int position, Object data, View v) {
                if (data instanceof ShopOrder) {
                    FlowUtil.startShopOrderDetail(asHost(), ((ShopOrder) data).getSerialId());
                }
            }
        });
	}
}
