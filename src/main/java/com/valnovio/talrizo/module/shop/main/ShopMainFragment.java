/*
 * Hosts the mall web page in a child fragment and shows a cart badge with the cart's total sku
 * count. The cart is queried from the network when the fragment is constructed and read again from
 * the cache in onStart. Both paths store it in the cart field and call reloadUiIfReady, and
 * reloadUi draws the badge from that field.
 */
package com.valnovio.talrizo.module.shop.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.bean.shop.response.ShopCartWithItemListResponseBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.webview.WebViewFragment;

@BindLayout(R.layout.shop_main_2)
public class ShopMainFragment extends BaseFragmentPh {
    /**
     * Built once and kept. Each init puts the same instance back into the container with replace.
     */
    Fragment webFragment;

    @BindView(R.id.shopBadge)
    TextView shopCartBadge;

    ShopCart cart;

    public ShopMainFragment() {
        // The query starts at construction, before any view exists, so it uses the application
        // context. Only a successful response updates the field, and it does so on the UI thread.
        ShopCacheManager.getInstance().queryCart(AppManager.getInstance().getAppContext(), new ActionTask.ResultCallback<ShopCartWithItemListResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ShopCartWithItemListResponseBean resp) {
                if (ResponseBean.isSuccess(resp)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cart = ShopCacheManager.getInstance().getCart();
                            reloadUiIfReady();
                        }
                    });
                }

            }
        });
    }
    @Override
    protected void init(Bundle arguments) {
        if (webFragment == null) {
            webFragment = WebViewFragment.build(SystemConfigManager.getInstance().getMallUrl(), false);
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        // commitAllowingStateLoss lets the transaction go through even after the fragment's state
        // has been saved.
        fragmentManager.beginTransaction().replace(R.id.shopMain, webFragment).commitAllowingStateLoss();

    }

    @BindClick(R.id.shopCartMenu)
    public void onShopCartClicked(View v) {
        FlowUtil.startShopCart(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reading the cache here picks up cart changes made while the fragment was stopped, for
        // example on the cart screen.
        cart = ShopCacheManager.getInstance().getCart();
        reloadUiIfReady();
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
        // A count of zero hides the badge; any positive count is shown as its number.
        long count = ShopCart.getAllSkuCount(cart);
        shopCartBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        shopCartBadge.setText("" + count);
    }
}
