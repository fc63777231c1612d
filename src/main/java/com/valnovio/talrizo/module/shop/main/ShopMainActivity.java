package com.valnovio.talrizo.module.shop.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.bean.shop.response.ShopCartWithItemListResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.customservices.CustomServiceManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.webview.WebViewActivity;

/**
 * Mall home page shown in a web view with cart, order and service shortcuts. Also listens for
 * service message updates to refresh the unread badge.
 */
public class ShopMainActivity extends WebViewActivity implements NotificationCenter.NotificationListener{
    /**
     * Passed to login so that a RESULT_OK return resumes the matching action.
     */
    final int requestCodeShopCart = 1001;
    final int requestCodeOrder = 1002;
    final int requestCodeCoupons = 1003;
    final int requestCodeCs = 1004;

    @BindView(R.id.menuOrder)
    View menuOrder;

    @BindView(R.id.menuCs)
    View menuCs;

    String shopUrl = null;

    /**
     * Static, so the throttle is shared across instances. Starting at 0 means the first open
     * always queries.
     */
    static long lastCartQueryTime = 0;


    private void refreshCartIfStale() {
        long now = System.currentTimeMillis();
        // 1000 * 60 * 2 = 120000 ms. The time is stamped only on success, so a failed query is
        // retried on the next open.
        if (now - lastCartQueryTime > 1000 * 60 * 2) {
            ShopCacheManager.getInstance().queryCart(getContext(), new ActionTask.ResultCallback<ShopCartWithItemListResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ShopCartWithItemListResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        lastCartQueryTime = System.currentTimeMillis();
                        // 更新购物车角标。
                        reloadUiSafely();
                    }
                }
            });
        }
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.shop_main, null);
    }



    @Override
    protected void init(Bundle arguments) {
        // Assigned before super.init, because getInitialUrl reads this field.
        shopUrl = arguments.getString("KEY_S_URL_HINT", SystemConfigManager.getInstance().getMallUrl());
        super.init(arguments);

        String title = arguments.getString("KEY_S_TITLE");
        // The default title is used only when no non-blank title was passed.
        if (title == null || title.trim().length() == 0) {
            setTitle("商城");
        }

        // 在进入主页时刷新购物车：
        refreshCartIfStale();

        // 看是否隐藏IM入口：
        if (SystemConfigManager.getInstance().isHideIm4Mall()) {
            menuCs.setVisibility(View.VISIBLE);
            menuOrder.setVisibility(View.GONE);
        } else {
            menuCs.setVisibility(View.GONE);
            menuOrder.setVisibility(View.VISIBLE);
        }


        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_CF_MESSAGE_UPDATE");
    }



    @Override
    protected String getInitialUrl() {
        return WebViewActivity.getFixedUrl(shopUrl);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK and only if the user is now logged in.
        if (requestCode == requestCodeShopCart) {
            if (resultCode == Activity.RESULT_OK) {
                if (ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startShopOrderList(getActivityContext());
                }
            }
        } else if (requestCode == requestCodeOrder) {
            if (resultCode == Activity.RESULT_OK) {
                if (ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startShopOrderList(getActivityContext());
                }
            }
        } else if (requestCode == requestCodeCoupons) {
            if (resultCode == Activity.RESULT_OK) {
                if (ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startShopCoupons(getActivityContext());
                }
            }
        } else if (requestCode == requestCodeCs) {
            if (resultCode == Activity.RESULT_OK) {
                if (ContextManager.getInstance().isLoggedIn()) {
                    onCSClicked(null);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCSClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            // Logging in with requestCodeCs makes onActivityResult call back into this method.
            FlowUtil.startLogin(getActivityContext(), null, requestCodeCs);
        } else {
            FlowUtil.startCustomServices(getActivityContext(), null, "http://shop.example", "商城", "商城首页", SystemConfigManager.getInstance().getMallCSIMGroupId(), 0);
        }
    }

    public void onOrderClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            // Request code 0 matches no branch in onActivityResult, so nothing resumes after
            // login.
            FlowUtil.startLogin(getActivityContext(), null, 0);
        } else {
            FlowUtil.startShopOrderList(getActivityContext());
        }
    }

    public void onShopCartClicked(View view) {
        EventLogger.logEvent("click_shop_cart");

        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getActivityContext(), null, requestCodeShopCart);
        } else {
            FlowUtil.startShopCart(getActivityContext());
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        reloadUiSafely();
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
        super.reloadUi(n);
        TextView textView = (TextView) findViewById(R.id.cartCount);
        ShopCart cart = ShopCacheManager.getInstance().getCart();
        // The badge is hidden when there is no cart or the cart has no entries.
        if (cart != null && cart.getEntries() != null && cart.getEntries().size() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("" + ShopCart.getAllSkuCount(cart));
        } else {
            textView.setVisibility(View.GONE);
        }

        updateCsBadge();
    }

    private void updateCsBadge() {
        TextView textView = (TextView) findViewById(R.id.csMessageCount);
        int count = CustomServiceManager.getInstance().getUnreadCount();
        textView.setText("" + count);
        // Zero unread hides the badge.
        textView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNotification(String notificationName, Object param) {
        if (notificationName.equals("NOTIFICATION_CF_MESSAGE_UPDATE")) {
            // Posted to the UI thread because the update touches views.
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCsBadge();
                }
            });
        }
    }
}
