/*
 * Lists the scale models and links the online ones to their shop page. The bind button sends the
 * user to the host's search step. init first shows whatever ScaleBindManager has cached, then
 * queries the server and redraws on success. If the query fails and the list is still empty, a
 * network error is shown. reloadUi is the single place where the adapter is refilled from
 * ScaleBindManager.
 */
package com.valnovio.talrizo.module.user.equipment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.response.ShopItemListResponseBean;
import com.talrizo.core.business.user.ScaleBindManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.equipment_weight_scale_choose)
public class WeightScaleChooseFragment extends BaseFragmentPh {

    public static WeightScaleChooseFragment newInstance() {
        return new WeightScaleChooseFragment();
    }

    @BindObj
    ScaleChooseAdapter viewAdapter;

    @BindView(R.id.listView)
    RecyclerView listView;

    @Override
    protected void init(Bundle savedInstanceState) {
        listView.setAdapter(viewAdapter);

        // Shows any cached models right away, before the query returns.
        reloadUiIfReady();

        ScaleBindManager.getInstance().queryScales(getContext(), new ActionTask.ResultCallback<ShopItemListResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopItemListResponseBean result) {
                // Runs for success and failure alike.
                dismissActivityLoading();
                if (ResponseBean.isSuccess(result)) {
                    reloadUiIfReady();;
                }
                else {
                    // A list that is already filled is kept rather than replaced by an error.
                    if (viewAdapter.getRowCount()==0) {
                        showNetworkError(result);
                    }
                }
            }
        });

        findViewById(R.id.bindButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindListener sl = getBindListener();
                if (sl!=null) sl.onBindClicked();
            }
        });
    }

    public interface BindListener {
        void onBindClicked();
    }

    /**
     * Null when the host does not implement BindListener, so the tap is ignored.
     */
    BindListener getBindListener() {
        Context context = getContext();
        return context instanceof BindListener ? (BindListener)context : null;
    }

    @Override
    protected void reloadUi(ModelNotifier data) {
        // setItems does not notify by itself, so the next line is required.
        viewAdapter.setItems(ScaleBindManager.getInstance().getScaleItems());
        viewAdapter.notifyDataSetChanged();
    }

    /**
     * The thumbnail is looked up inside the image container, not in the whole row.
     */
    static class ChooseViewHolder extends BaseViewHolder {
        View container;
        LazyLoadingImageView thumbnailView;
        TextView titleView;
        TextView buyButton;
        View selectIndicator;
        public ChooseViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            container = findViewById(R.id.imageViewContainer);
            thumbnailView = (LazyLoadingImageView) container.findViewById(R.id.imageView);
            titleView = (TextView) findViewById(R.id.itemTitle);
            buyButton = (TextView) findViewById(R.id.itemBuy);
            selectIndicator = findViewById(R.id.selectIndicator);
        }
    }

    public static class ScaleChooseAdapter extends ItemAdapter<ChooseViewHolder> {

        List<ShopItem> items = new ArrayList<>();

        @Override
        public int getRowCount() {
            return items.size();
        }

        /**
         * Copies the references into the adapter's own list. A null list leaves it empty.
         */
        public void setItems(List<ShopItem> items) {
            this.items.clear();
            if (items!=null) this.items.addAll(items);
        }

        @Override
        public ShopItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public void onBindViewHolder(ChooseViewHolder holder, int position) {
            final ShopItem item = getItem(position);
            // Read once at bind time. The listeners below capture this value, not a fresh one.
            final boolean online = ShopItem.isOnline(item);

            holder.thumbnailView.setImageIdMedium(item.getThumbnail());
            holder.titleView.setText(item.getTitle());
            // INVISIBLE keeps the button's space, so offline rows line up with online ones.
            holder.buyButton.setVisibility(online ? View.VISIBLE : View.INVISIBLE);

            // Three targets share the same action, so a tap anywhere on an online row opens its
            // shop page.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (online) FlowUtil.startShopItem(AppUtil.getIContext(v.getContext()), item.getId(), null);
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (online) FlowUtil.startShopItem(AppUtil.getIContext(v.getContext()), item.getId(), null);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (online) FlowUtil.startShopItem(AppUtil.getIContext(v.getContext()), item.getId(), null);
                }
            });
        }

        @Override
        public ChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChooseViewHolder(parent, R.layout.equipment_weight_scale_choose_item);
        }
    }
}
