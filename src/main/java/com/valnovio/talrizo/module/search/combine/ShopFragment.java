/*
 * Lists shop items found for the current keyword, in pages of 20. Pull-to-refresh asks the model
 * for page 0. Scrolling to the end asks for the page after the index the model reports for this
 * keyword. After a successful request, reloadUi copies the model's items for that keyword into the
 * adapter. If the cache gives no rows on start, a refresh is triggered at once.
 */
package com.valnovio.talrizo.module.search.combine;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.bean.shop.response.ShopItemListResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.search_page)
public class ShopFragment extends BaseSearchFragment {
    /**
     * Set in init. The refresh callback checks it for null before telling it whether more pages
     * exist.
     */
    LoadMoreUtil.LoadMoreController loadMore;
    @BindView(R.id.listView)
    RecyclerView listView;

    @BindObj
    ShopAdapter adapter;

    public static class ShopAdapter extends ItemAdapter<ShopItemViewHolder> {

        /**
         * Rows in display order, replaced whole by setItems.
         */
        List<ShopItem> items = new ArrayList<>();

        @Override
        public int getRowCount() {
            return items.size();
        }

        public void setItems(List<ShopItem> datas) {
            items.clear();
            // Null clears the list instead of failing, so a keyword with nothing cached shows no
            // rows.
            if (datas != null) {
                items.addAll(datas);
            }
        }

        @Override
        public ShopItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public void onBindViewHolder(ShopItemViewHolder shopItemViewHolder, int i) {
            final ShopItem item = items.get(i);
            shopItemViewHolder.itemImage.setImageIdMedium(item.getThumbnail());
            shopItemViewHolder.itemTitle.setText(item.getTitle());
            // Prices come from the item's default sku. With no sku, both price texts are blanked.
            ShopSku sku = ShopItem.getDefaultSku(item);
            if (sku != null) {
                shopItemViewHolder.itemPriceNow.setText(sku.getAmount() != null ? ("￥" + FormatUtil.formatPrice(sku.getAmount())) : "");
                shopItemViewHolder.itemPriceOrig.setText(sku.getOriginalAmount() != null ? ("￥" + FormatUtil.formatPrice(sku.getOriginalAmount())) : "");
                shopItemViewHolder.itemPriceOrig.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // The struck-through original price shows only when it exists, is not zero and
                // differs from the current price. For example, 10.00 against 8.00 shows it, while
                // 10.00 against 10.00, or an original of 0, hides it. Unlike compareTo, equals
                // also compares scale, so 10.0 against 10.00 counts as different.
                shopItemViewHolder.itemPriceOrig.setVisibility(
                        sku.getOriginalAmount() != null && (sku.getOriginalAmount().compareTo(BigDecimal.ZERO) != 0) && (sku.getAmount() == null || !sku.getAmount().equals(sku.getOriginalAmount()))
                                ? View.VISIBLE : View.GONE);
            } else {
                shopItemViewHolder.itemPriceNow.setText("");
                shopItemViewHolder.itemPriceOrig.setText("");
            }

            shopItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row passes that item's id to FlowUtil.startShopItem, using the row
                    // view's context.
                    FlowUtil.startShopItem(AppUtil.getIContext(v.getContext()), item.getId(), null);
                }
            });
        }

        @Override
        public ShopItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ShopItemViewHolder(viewGroup);
        }
    }

    static class ShopItemViewHolder extends BaseViewHolder {
        @BindView(R.id.itemImage)
        LazyLoadingImageView itemImage;
        @BindView(R.id.itemTitle)
        TextView itemTitle;
        @BindView(R.id.itemPriceNow)
        TextView itemPriceNow;
        @BindView(R.id.itemPriceOrig)
        TextView itemPriceOrig;

        public ShopItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.search_all_item_shop_sub_item);
        }
    }

    @Override
    protected void init(Bundle arguments) {

        // The page size is 20, the same figure passed to hasMore in both callbacks below.
        loadMore = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                // Asks for the page after the index the model reports for this keyword. If it
                // reports 2, page 3 is requested.
                model.searchShopItem(getContext(), keyword,
                        (model.getShopItemPageIndex(keyword) + 1),
                        new ActionTask.ResultCallback<ShopItemListResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ShopItemListResponseBean resp) {
                                boolean success = ResponseBean.isSuccess(resp);
                                // The response's fields are read only when it succeeded. The
                                // callback ends the load-more state either way, passing success
                                // and hasMore.
                                boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getItems(), 20);
                                if (success) {
                                    reloadUiIfReady();
                                }
                                callback.setLoadMoreFinished(success, hasMore);
                            }
                        });
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Scrolls to the top and asks for page 0, which starts this keyword's results
                // over. This request uses the app context, while load-more uses the fragment's
                // context.
                listView.setSelection(0);
                model.searchShopItem(AppManager.getInstance().getAppContext(), keyword, 0,
                        new ActionTask.ResultCallback<ShopItemListResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ShopItemListResponseBean baseResp) {
                                // Loading ends first, whether the request succeeded or failed.
                                listView.setLoading(false);
                                boolean success = ResponseBean.isSuccess(baseResp);
                                boolean hasMore = success && ResponseBean.hasMore(baseResp.isLast(), baseResp.getItems(), 20);
                                if (success) {
                                    // Views change on the UI thread. The no-result view shows when
                                    // the reloaded adapter has no rows.
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            reloadUiIfReady();
                                            setNoResultVisibility(adapter.getRowCount() == 0);
                                        }
                                    });
                                } else {
                                    // On failure the adapter is not reloaded, so the list keeps
                                    // what it showed.
                                    showNetworkError(baseResp);
                                }
                                // A refresh also resets whether load-more may fetch further pages.
                                // A failure sets this to false.
                                if (ShopFragment.this.loadMore != null) {
                                    ShopFragment.this.loadMore.setHasMore(hasMore);
                                }
                            }
                        });
            }
        });
        listView.setAdapter(adapter);
        // Fills the list from the items cached for the keyword. A refresh starts only if that
        // gives no rows.
        reloadUiIfReady();
        if (adapter.getRowCount() == 0) {
            listView.refresh(true);
        }
    }

    @Override
    protected void onRefresh(String keyword) {
        listView.refresh(true);
    }

    @Override
    protected void reloadUi(CombineSearchCache cache) {
        // Reads the cache by the current keyword, then redraws all rows.
        adapter.setItems(cache.getShopItems(keyword));
        adapter.notifyDataSetChanged();
    }

}
