/*
 * Displays one filtered slice of the cached coupon list, with the slice chosen by a type string in
 * the arguments. reloadUi sorts the cached coupons into prepared, used, expired and available
 * buckets. It then feeds the adapter only the bucket matching the filter and toggles the empty
 * view. Pull-to-refresh re-queries all coupons, and row clicks go to CouponItemClickListener.
 */
package com.valnovio.talrizo.module.shop.coupon;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.shop.ShopCoupon;
import com.talrizo.core.bean.shop.response.ShopCouponListResponseBean;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.BundleBuilder;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.shop_coupon_page)
public class ShopCouponFragment extends BaseFragmentPh {
    /**
     * The argument key under which buildFragment stores the filter type.
     */
    static final String KEY_S_TYPE = "KEY_S_TYPE";
    /**
     * The default filter, meaning the adapter receives every cached coupon unsorted.
     */
    static final String KEY_S_TYPE_ALL = "KEY_S_TYPE_ALL";
    static final String TYPE_AVAILABLE = "TYPE_AVAILABLE";
    static final String TYPE_PREPARED = "TYPE_PREPARED";
    static final String TYPE_USED = "TYPE_USED";
    static final String TYPE_EXPIRE = "TYPE_EXPIRE";

    public static final ShopCouponFragment buildFragment(String type) {
        ShopCouponFragment f = new ShopCouponFragment();
        // The type travels in the fragment arguments, so it is set before the fragment is
        // attached.
        f.setArguments(BundleBuilder.create().putString(KEY_S_TYPE, type).getBundle());
        return f;
    }

    @BindView(R.id.listView) RecyclerView listView;
    @BindObj CouponAdapter adapter;
    private String filterType = KEY_S_TYPE_ALL;

    @Override
    protected void onRestart() {
        super.onRestart();
        reloadUiIfReady();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing or empty type keeps the all-coupons default.
        String type = savedInstanceState.getString(KEY_S_TYPE);
        if (type!=null && type.length()>0) {
            filterType = type;
        }

        listView.setAdapter(adapter);
        listView.setPullToRefreshEnable(true);
        // A refresh fetches all coupons again. When the call finishes, it stops the spinner,
        // rebuilds from the cache, and posts an empty-view update to the UI thread based on the
        // new row count.
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener(){
            @Override
            public void onRefresh() {
                ShopCacheManager.getInstance().queryAllCoupon(getContext(), new ActionTask.ResultCallback<ShopCouponListResponseBean>(){
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ShopCouponListResponseBean responseBean) {
                        listView.setLoading(false);
                        reloadUiIfReady();
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNoResultVisibility(adapter.getRowCount()==0);
                            }
                        });
                    }
                });
            }
        });
        adapter.setOnItemClickedListener(new CouponItemClickListener(this));
        // Fills the list from whatever the cache already holds, before any refresh.
        reloadUiIfReady();
    }

    @Override
    protected void reloadUi(ModelNotifier key) {
        List<ShopCoupon> coupons = ShopCacheManager.getInstance().getCachedAllCoupon();
        if (KEY_S_TYPE_ALL.equals(filterType)) {
            adapter.setCoupons(coupons);
            adapter.notifyDataSetChanged();
        }else {
            List<ShopCoupon> availableCoupons = new ArrayList<ShopCoupon>();
            List<ShopCoupon> expiredCoupons = new ArrayList<ShopCoupon>();
            List<ShopCoupon> usedCoupons = new ArrayList<ShopCoupon>();
            List<ShopCoupon> preparedCoupons = new ArrayList<ShopCoupon>();

            if (coupons != null) {
                for (ShopCoupon c : coupons) {
                    // Precedence is prepared, then used, then expired, then available, so each
                    // coupon lands in exactly one bucket. For example, a coupon that is both used
                    // and expired goes only to used.
                    if (ShopCoupon.isPrepared(c)) {
                        preparedCoupons.add(c);
                    } else {
                        if (ShopCoupon.isUsed(c)) {
                            usedCoupons.add(c);
                        } else if (ShopCoupon.isExpire(c)) {
                            expiredCoupons.add(c);
                        } else {
                            availableCoupons.add(c);
                        }
                    }
                }
            }
            if (TYPE_PREPARED.equals(filterType)) {
                adapter.setCoupons(preparedCoupons);
                adapter.notifyDataSetChanged();
            } else if (TYPE_AVAILABLE.equals(filterType)) {
                adapter.setCoupons(availableCoupons);
                adapter.notifyDataSetChanged();
            } else if (TYPE_USED.equals(filterType)) {
                adapter.setCoupons(usedCoupons);
                adapter.notifyDataSetChanged();
            } else if (TYPE_EXPIRE.equals(filterType)) {
                adapter.setCoupons(expiredCoupons);
                adapter.notifyDataSetChanged();
            } else {
                // A type matching none of the known constants falls back to the full unsorted
                // list.
                adapter.setCoupons(coupons);
                adapter.notifyDataSetChanged();
            }
        }

        // An empty adapter shows the no-result view, and this applies to every filter branch
        // above.
        setNoResultVisibility(adapter.getRowCount()==0);
    }
}
