/*
 * Shows the shop order list filtered by the status chosen in an OrderStatusTabs selector, and
 * swaps in one list fragment per distinct status filter. The selector is opened and closed from
 * the nav bar and by back press, and its show, hide and select callbacks redraw the title icon and
 * text through reloadUi.
 */
package com.valnovio.talrizo.module.shop.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopOrderListActivity extends BaseActivityPh implements OrderStatusTabs.OrderStatusListener {
    OrderStatusTabs selector;
    ShopOrderListFragment defaultFragment;

    /**
     * Keyed by the JSON form of a status list, so selecting the same filter again reuses its
     * fragment instead of building a new one.
     */
    Map<String, ShopOrderListFragment> fragmentCache = new ConcurrentHashMap<String, ShopOrderListFragment>();

    /**
     * Needs selector to exist, because it reads the current status. A null or blank key skips the
     * cache: defaultFragment is used, and if that is null, a new fragment is built but not stored.
     */
    private void showFragment() {
        List<String> statusList = selector.getStatus().getValue();
        String cacheKey = statusList != null ? JsonUtil.toJsonString(statusList) : null;
        ShopOrderListFragment fragment = cacheKey != null && cacheKey.trim().length() != 0 ? fragmentCache.get(cacheKey) : defaultFragment;
        if (fragment == null) {
            fragment = ShopOrderListFragment.build(statusList);
            if (cacheKey != null && cacheKey.trim().length() > 0) {
                fragmentCache.put(cacheKey, fragment);
            }
        }
        // commitAllowingStateLoss lets the swap run even after the activity's state has been
        // saved, at the cost of the change not being kept if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
        selector.getStatus().ordinal();
    }

    @Override
    public void onHidden() {
        reloadUiNow();
    }

    @Override
    protected void init(Bundle data) {
        setContentView(R.layout.shop_order_list);

        // selector must be built before showFragment and reloadUiNow, which both read it.
        View view = findViewById(R.id.selector);
        selector = new OrderStatusTabs(view);
        selector.setListener(this);

        showFragment();

        getNavBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selector.isShowing()) {
                    selector.show();
                } else {
                    selector.hide();
                }
            }
        });

        reloadUiNow();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open selector first, and only a second press leaves the screen.
        if (selector.isShowing()) {
            selector.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selector = null;
    }

    @Override
    public void onSelectStatus(OrderStatusTabs.OrderStatus status) {
        // showFragment reads the status from selector, not from the argument.
        showFragment();
        selector.hide();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        ((ImageView) findViewById(R.id.titleImageView)).setImageResource(selector.isShowing() ? R.drawable.shop_order_list_select_open : R.drawable.shop_order_list_select_close);
        ((TextView) findViewById(R.id.titleTextView)).setText(selector.getStatus().getTitle());
    }

    @Override
    public void onShown() {
        reloadUiNow();
    }
}
