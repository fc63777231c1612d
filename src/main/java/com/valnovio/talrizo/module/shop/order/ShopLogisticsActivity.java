/*
 * Shows the shipments of one cached shop order as an expandable list, with one row per logistics
 * group. init loads the order by the serial id in the launch bundle and closes the screen when the
 * cache has none. reloadUi then turns the order's entries into LogisticsGroup rows, puts unshipped
 * groups first, numbers the shipped ones and hands the list to the shared adapter. At bind time
 * the adapter looks up names and images per SKU from the shop cache, keeps the set of expanded
 * rows, and opens the tracking flow when a shipped row's details are tapped.
 */
package com.valnovio.talrizo.module.shop.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopOrder;
import com.talrizo.core.bean.shop.ShopOrderEntry;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopLogisticsActivity extends BaseActivityPh {
    /**
     * Set once in init. reloadUi reads it and treats null the same as an order without entries.
     */
    ShopOrder order;

    @Override
    protected void init(Bundle data) {
        setContentView(R.layout.shop_logistics);
        // If the cache has no order for this serial id, the screen closes before the list is set
        // up.
        order = ShopCacheManager.getInstance().getCachedOrder(data.getString("KEY_S_ORDER_SERIAL_ID"));
        if (order == null) {
            finish();
            return;
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter is attached before the first reload so that the notifyDataSetChanged call in
        // reloadUi reaches the list.
        listView.setAdapter(adapter);
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // With no entries the list is emptied rather than left showing groups from an earlier
        // reload.
        if (order == null || order.getOrderEntries() == null || order.getOrderEntries().size() == 0) {
            adapter.items = null;
            adapter.notifyDataSetChanged();
            return;
        }



        List<LogisticsGroup> logisticsGroups = new ArrayList<LogisticsGroup>();
        // Each inner list is treated as one shipment: company and tracking number come from its
        // first entry, and every entry adds its SKU id. Null or empty inner lists are skipped.
        for (List<ShopOrderEntry> entries : ShopOrderEntry.groupByLogistics(order.getOrderEntries())) {
            if (entries != null && entries.size() > 0) {
                LogisticsGroup group = new LogisticsGroup();
                group.expressCompany = entries.get(0).getExpressCompany();
                group.trackingNo = entries.get(0).getTrackingNo();
                group.skuIds = new ArrayList<Integer>();
                for (ShopOrderEntry entry : entries) {
                    group.skuIds.add(Integer.valueOf(entry.getSkuId()));
                }
                if (group.skuIds.size() > 0) {
                    logisticsGroups.add(group);
                }
            }
        }

        // Groups without full logistics info come before shipped ones
        Collections.sort(logisticsGroups, new Comparator<LogisticsGroup>() {
            @Override
            public int compare(LogisticsGroup lhs, LogisticsGroup rhs) {
                // A group counts as shipped only when both company and tracking number are
                // non-empty. The comparator only puts shipped groups after unshipped ones and
                // returns 0 between two of the same kind, and because Collections.sort is stable,
                // the order from groupByLogistics is kept within each kind.
                if (!TextUtils.isEmpty(lhs.expressCompany) && !TextUtils.isEmpty(lhs.trackingNo) && (TextUtils.isEmpty(rhs.expressCompany) || TextUtils.isEmpty(rhs.trackingNo))) {
                    return 1;
                }

                if ((TextUtils.isEmpty(lhs.expressCompany) || TextUtils.isEmpty(lhs.trackingNo)) && !TextUtils.isEmpty(rhs.expressCompany) && !TextUtils.isEmpty(rhs.trackingNo)) {
                    return -1;
                }
                return 0;
            }
        });

        // Shipped groups get 1-based package numbers in sorted order and unshipped ones get 0,
        // which getView reads as the waiting state. Example: groups [A shipped, B without tracking
        // number, C shipped] sort to [B, A, C] and get indices 0, 1, 2, so A is shown as package 1
        // and C as package 2.
        int i = 0;
        for (LogisticsGroup g : logisticsGroups) {
            if (!TextUtils.isEmpty(g.expressCompany) && !TextUtils.isEmpty(g.trackingNo)) {
                g.index = ++i;
            }else{
                g.index = 0;
            }
        }

        adapter.items = logisticsGroups;
        adapter.notifyDataSetChanged();
    }

    /**
     * Created with the activity and shared by init and reloadUi. reloadUi replaces its items list
     * as a whole on each run.
     */
    ViewAdapter adapter = new ViewAdapter();


    static class ViewAdapter extends BaseAdapter {

        List<LogisticsGroup> items;
        /**
         * Rows whose details are open. LogisticsGroup defines no equals or hashCode, so membership
         * is by object identity, and groups built by a later reload are new objects that start
         * collapsed.
         */
        Set<LogisticsGroup> expandedItems = new HashSet<LogisticsGroup>();

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public LogisticsGroup getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every piece of view state below is set on each bind,
            // including hiding details and photos that a previous group showed.
            final View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_logistics_item, parent, false);

            final LogisticsGroup group = getItem(position);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            ImageView statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
            ViewGroup details = (ViewGroup) view.findViewById(R.id.detailContainer);
            TextView company = (TextView) details.findViewById(R.id.company);
            TextView orderNo = (TextView) details.findViewById(R.id.orderNo);
            List<String> itemNames = new ArrayList<String>(group.skuIds.size());
            List<String> itemImgUrls = new ArrayList<String>(group.skuIds.size());
            // Names and images come from the shop cache at bind time. SKUs whose item is not
            // cached are left out, so the count shown in desc can be lower than skuIds.size().
            for (Integer skuId : group.skuIds) {
                ShopSku sku = ShopCacheManager.getInstance().getCachedSku(skuId);
                ShopItem itm = ShopCacheManager.getInstance().getCachedItemBySku(skuId);
                if (itm != null) {
                    itemNames.add(itm.getTitle());
                    itemImgUrls.add(sku.getImage());
                }
            }

            // Index 0 marks a group missing its company or tracking number (see reloadUi). It
            // picks the title and icon, and decides whether tapping the details opens tracking.
            final boolean noLogistics = group.index <= 0;
            title.setText(noLogistics ? "等待发货中" : "包裹" + group.index);
            desc.setText(itemNames.size() + "件商品");
            statusIcon.setImageResource(noLogistics ? R.drawable.shop_logistics_list_history : R.drawable.shop_logistics_list_logistics);

            if (expandedItems.contains(group)) {
                details.setVisibility(View.VISIBLE);
                company.setText("物流公司：" + group.expressCompany);
                orderNo.setText("订单号：　" + group.trackingNo);
                // Each line is hidden when its value is empty, so a group with only one of the two
                // values shows just that line.
                company.setVisibility(TextUtils.isEmpty(group.expressCompany) ? View.GONE : View.VISIBLE);
                orderNo.setVisibility(TextUtils.isEmpty(group.trackingNo) ? View.GONE : View.VISIBLE);

                ViewGroup photosContainer = (ViewGroup) details.findViewById(R.id.photosContainer);
                // Photo views are reused by position: existing children are rebound, and a new one
                // is inflated and appended only when there are more images than children.
                for (int i = 0; i < itemImgUrls.size(); i++) {
                    View item = i < photosContainer.getChildCount() ? photosContainer.getChildAt(i) : LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_logistics_item_photo, parent, false);
                    if (item.getParent() == null) photosContainer.addView(item);
                    item.setVisibility(View.VISIBLE);
                    LazyLoadingImageView imageView = (LazyLoadingImageView) item.findViewById(R.id.imageView);
                    imageView.setImageIdMedium(itemImgUrls.get(i));
                }
                // Extra children left from a group with more images stay in the container but are
                // cleared and hidden, so later binds can reuse them.
                for (int i = itemImgUrls.size(); i < photosContainer.getChildCount(); i++) {
                    View item = photosContainer.getChildAt(i);
                    ViewUtil.clearViewMemory(item);
                    item.setVisibility(View.GONE);
                }
            } else {
                details.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(details);
            }

            ImageView expanded = (ImageView) view.findViewById(R.id.selectIndicator);
            expanded.setImageResource(expandedItems.contains(group) ? R.drawable.common_indicator_gray_up : R.drawable.common_indicator_gray_down);
            View header = view.findViewById(R.id.itemHeader);
            // The listener is replaced on every bind so it toggles the group now shown in this
            // recycled row. notifyDataSetChanged then rebinds the rows so the details and arrow
            // follow the new state.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandedItems.contains(group)) {
                        expandedItems.remove(group);
                    } else {
                        expandedItems.add(group);
                    }
                    notifyDataSetChanged();
                }
            });
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only shipped groups open the tracking flow, which uses the top activity as
                    // host rather than this adapter's context.
                    if(!noLogistics){
                        FlowUtil.startLogistics((ControllerHost) AppManager.getInstance().getTopActivity(), group.expressCompany, group.trackingNo);
                    }
                }
            });
            return view;
        }
    }

    final static class LogisticsGroup {
        List<Integer> skuIds;
        String trackingNo;
        String expressCompany;
        /**
         * 0 for a group without both company and tracking number, otherwise its 1-based package
         * number among shipped groups.
         */
        int index;
    }

}
