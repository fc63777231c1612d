/*
 * Lists the user's shop addresses and lets them add, edit, delete or set a default address, or
 * pick one to return to the caller. reloadUi always fills the adapter from ShopCacheManager's
 * cached address list. init starts a query whose success triggers a refresh, and the delete and
 * set-default requests either refresh on success or show the network error. Row buttons reach the
 * activity through the OnItemListener that init sets on the adapter. Tapping a row body returns
 * that address as JSON in the result intent and finishes. onStart refreshes so that changes made
 * on the edit screen appear on return.
 */
package com.valnovio.talrizo.module.shop.address;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopAddress;
import com.talrizo.core.bean.shop.response.ShopAddressListResponseBean;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.shop_address_manage)
public class ShopAddressManageActivity extends BaseActivityPh {

    /**
     * These are row action callbacks, each given that row's address. The adapter holds one
     * listener for all rows.
     */
    interface OnItemListener {
        void onEditClicked(ShopAddress shopAddress);
        void onDeleteClicked(ShopAddress shopAddress);
        void onSetDefaultClicked(ShopAddress shopAddress);
    }

    static class AddressViewHolder extends BaseViewHolder {
        public AddressViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }
        /**
         * Field initializers run after the super constructor returns, so these lookups see
         * whatever the BaseViewHolder constructor built from layoutResId.
         */
        TextView nameView = (TextView) findViewById(R.id.name);
        TextView mobileView = (TextView) findViewById(R.id.mobile);
        TextView addressView = (TextView) findViewById(R.id.address);
        View checkbox = findViewById(R.id.checkbox);
        View editButton = findViewById(R.id.editButton);
        View deleteButton = findViewById(R.id.deleteButton);
    }

    public static class ShopAddressAdapter extends ItemAdapter<AddressViewHolder> {
        OnItemListener listener;
        /**
         * The adapter owns this list, and setAddresses refills it, so it is never the caller's own
         * list object.
         */
        List<ShopAddress> addresses = new ArrayList<>();

        @Override
        public int getRowCount() {
            return addresses.size();
        }

        /**
         * This replaces the whole contents, and a null list leaves the adapter empty. The caller
         * must then call notifyDataSetChanged, as reloadUi does.
         */
        public void setAddresses(List<ShopAddress> list) {
            addresses.clear();
            if (list != null) {
                addresses.addAll(list);
            }
        }

        public void setOnItemListener(OnItemListener onItemListener) {
            listener = onItemListener;
        }

        @Override
        public ShopAddress getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            // The address is final so that each anonymous listener captures the row's address at
            // bind time. A recycled holder gets fresh listeners on every bind, so a click never
            // acts on a stale row.
            final ShopAddress shopAddress = addresses.get(position);
            holder.nameView.setText(shopAddress.getName());
            holder.mobileView.setText(shopAddress.getMobile());
            holder.addressView.setText(ShopAddress.getAddressDesc(shopAddress, false));
            // The selected state of the checkbox shows whether this address is the default.
            holder.checkbox.setSelected(ShopAddress.isDefault(shopAddress));
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read into a local and null-checked, so clicks that arrive
                    // before setOnItemListener are ignored.
                    OnItemListener itemListener = listener;
                    if (itemListener != null) {
                        itemListener.onSetDefaultClicked(shopAddress);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnItemListener itemListener = listener;
                    if (itemListener != null) {
                        itemListener.onDeleteClicked(shopAddress);
                    }
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnItemListener itemListener = listener;
                    if (itemListener != null) {
                        itemListener.onEditClicked(shopAddress);
                    }
                }
            });
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressViewHolder(parent, R.layout.shop_address_manage_item);
        }
    }

    @BindObj
    ShopAddressAdapter viewAdapter;

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * A non-null address gives RESULT_OK with the address as JSON under "shopAddress". A null
     * address gives RESULT_CANCELED. The only caller here passes a row item.
     */
    private void setResult(ShopAddress shopAddress) {
        if (shopAddress != null) {
            Intent intent = new Intent();
            intent.putExtra("shopAddress", JsonUtil.toJsonString(shopAddress));
            setResult(Activity.RESULT_OK, intent);
        }
        else {
            setResult(Activity.RESULT_CANCELED);
        }
    }



    @Override
    protected void init(Bundle fromSavedInstanceState) {
        listView.setAdapter(viewAdapter);
        viewAdapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onDeleteClicked(final ShopAddress shopAddress) {
                // Deleting waits for the confirm dialog, and the request is sent only from its
                // positive button.
                ViewUtil.showAlert(getHostInterface(), "确认删除?", "删除", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDefaultLoading();
                        ShopCacheManager.getInstance().requestDeleteAddress(getContext(), shopAddress.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                                dismissLoading();
                                // On success the list is refreshed from the cache. On failure the
                                // error is shown and the list stays as it was.
                                if (ResponseBean.isSuccess(responseBean)) {
                                    reloadUiNow();
                                }
                                else {
                                    showNetworkError(responseBean);
                                }
                            }
                        });
                    }
                }, null);

            }

            @Override
            public void onEditClicked(ShopAddress shopAddress) {
                FlowUtil.startShopAddressEdit(getHostInterface(), shopAddress);
            }

            @Override
            public void onSetDefaultClicked(ShopAddress shopAddress) {
                showDefaultLoading();
                // The change is made on the copyBean result rather than on the row's own object.
                // setIsDefault(1) marks the copy as default before it is sent as an update.
                ShopAddress editedAddress = JsonUtil.copyBean(shopAddress, ShopAddress.class);
                editedAddress.setIsDefault(1);
                ShopCacheManager.getInstance().requestUpdateAddress(getContext(), editedAddress, new ActionTask.ResultCallback<ResponseBean>() {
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
        });

        // The add button sits inside headerView. Passing null opens the edit screen with no
        // address, for a new entry.
        findViewById(R.id.headerView).findViewById(R.id.addAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startShopAddressEdit(getHostInterface(), null);
            }
        });

        // Only a successful query refreshes the list. On failure the list keeps whatever the cache
        // already held, with no message.
        ShopCacheManager.getInstance().queryAllAddress(getContext(), new ActionTask.ResultCallback<ShopAddressListResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopAddressListResponseBean shopAddressListResponseBean) {
                if (ResponseBean.isSuccess(shopAddressListResponseBean)) {
                    reloadUiNow();
                }
            }
        });

        viewAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int idx, Object item, View view) {
                // The instanceof check skips items that are not addresses, so only a ShopAddress
                // can become the result.
                if (item instanceof ShopAddress) {
                    setResult((ShopAddress)item);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The list is refreshed on every start, so edits saved on the edit screen show on return.
        // On first start this shows the cached data before the query in init completes.
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // modelNotifier is not used. The list is always rebuilt from the full cached address list.
        viewAdapter.setAddresses(ShopCacheManager.getInstance().getCachedAllAddress());
        viewAdapter.notifyDataSetChanged();
    }

}
