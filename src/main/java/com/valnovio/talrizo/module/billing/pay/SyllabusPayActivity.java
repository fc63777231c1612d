/*
 * Shows a purchase screen for one training plan, with up to two swipeable pages: membership
 * products and the plan's own product. The purchase data comes from saved state or, failing that,
 * from a network check by plan id. reloadUi then rebuilds the pager's page list from it. Tab
 * buttons and pager pages are kept in step by index. Either page's pay callback starts the shared
 * purchase flow with request code 180, and a successful result closes this screen with RESULT_OK
 * when it was started for a result.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StPurchaseResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.adapter.RefreshFragmentPagerAdapter;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyllabusPayActivity extends BaseActivityPh implements ProductPayFragment.ProductPayListener, VipPayFragment.OnVipPayListener {

    /**
     * Created in init; reloadUi refills it whenever the purchase data changes.
     */
    PurchaseTabAdapter adapter;

    /**
     * The same two fragment instances are reused across reloads; only their arguments are
     * replaced.
     */
    Fragment vipFragment = new VipPayFragment();
    Fragment productFragment = new ProductPayFragment();

    StPurchaseResponseBean purchaseResponse;


    @Override
    protected void init(final Bundle savedInstanceState) {

        setContentView(R.layout.syllabus_pay_detail);

        // A restored response skips the network check below; when none comes back,
        // purchaseResponse stays null and the check runs.
        this.purchaseResponse = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_TP_PURCHASE_RESPONSEBEAN"), StPurchaseResponseBean.class);
        int tpId = getIntent().getIntExtra("KEY_I_TP_ID", 0);
        // Source type 4 with the plan id as source id; an id of 0 (extra missing) maps to a null
        // source id rather than 0.
        getPayContext().setFromType(4).setFromId(tpId != 0 ? Long.valueOf(tpId) : null);


        View tab = findViewById(R.id.tabContainer);
        RadioButton[] tabs = new RadioButton[]{
                (RadioButton) tab.findViewById(R.id.tabVip),
                (RadioButton) tab.findViewById(R.id.tabProgram)
        };
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter = new PurchaseTabAdapter(getSupportFragmentManager()));
        // Tab i selects pager page i, so tab order must match the order in which reloadUi adds
        // pages.
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page index is capped at the page count; with only one page, a tap on the
                    // second tab gives min(1, 1) = 1, which ViewPager itself clamps to the last
                    // page.
                    viewPager.setCurrentItem(Math.min(index, adapter.getCount()), true);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping updates the matching tab. The bound check guards against more pages than
                // tab buttons.
                if (position < tabs.length) {
                    if (!tabs[position].isChecked()) {
                        tabs[position].setChecked(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs before any data exists: with a null response reloadUi adds no pages, so the tab bar
        // is hidden until data arrives.
        reloadUiNow();

        // Only fetches when nothing was restored. On success the result is stored and the UI
        // rebuilt; on failure the network error is shown and the pager stays empty.
        if (purchaseResponse == null) {
            showDefaultLoading();
            PaymentManager.getInstance().checkTpPurchase(this, tpId, new ActionTask.ResultCallback<StPurchaseResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StPurchaseResponseBean result) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(result)) {
                        purchaseResponse = result;
                        reloadUiNow();
                    } else {
                        ViewUtil.showNetworkError(getContext(), result);
                    }
                }
            });
        }


        // Marks the first tab at start regardless of which pages end up present.
        tabs[0].setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 180 is the request code passed to the purchase flow in both pay callbacks. Other codes
        // fall through to the base class.
        if (180 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Result and finish only apply when a caller waits for a result; otherwise the
                // screen stays open after paying.
                if (getCallingActivity() != null) {
                    try {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onProgromPay(ProductBean productBean) {
        // Wraps the single product in a list and passes the pay context set up in init, so the
        // purchase carries source type 4 and the plan id.
        FlowUtil.startProductPurchase(getHostInterface(), Arrays.asList(productBean), getPayContext(), 180);
    }

    @Override
    public void onVipPay(final ProductBean productBean) {
        FlowUtil.startProductPurchase(getHostInterface(), Arrays.asList(productBean), getPayContext(), 180);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        if (this.purchaseResponse != null) {
            // Clears the list first, so repeated reloads never stack duplicate pages.
            adapter.setFragments(null);
            if (this.purchaseResponse.getMemberProducts() != null
                    && this.purchaseResponse.getMemberProducts().size() > 0) {
                // The membership page gets the product list as JSON and is told to hide the
                // profile section. It is added before the plan page, giving page 0 = membership,
                // page 1 = plan when both exist.
                vipFragment.setArguments(BundleBuilder.create()
                        .putString("KEY_LIST_PRODUCTS", JsonUtil.toJsonString(this.purchaseResponse.getMemberProducts()))
                        .putBoolean("KEY_SHOW_PROFILE", false)
                        .getBundle());
                adapter.addFragments(vipFragment);
            }
            // Without a plan product only the membership page remains, at index 0.
            if (this.purchaseResponse.getTrainingPlanProduct() != null) {
                productFragment.setArguments(BundleBuilder.create().putString("KEY_O_PRODUCT", JsonUtil.toJsonString(this.purchaseResponse.getTrainingPlanProduct())).getBundle());
                adapter.addFragments(productFragment);
            }

            adapter.notifyDataSetChanged();
        }

        // The tab bar shows only when at least one page exists.
        findViewById(R.id.tabContainer).setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProtocolClicked(View view) {
        // Logs the click before opening the user agreement URL from system config in a web view.
        EventLogger.logEvent("click_vip_protocol");
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getUserAgreementUrl());
    }

    /**
     * Pages are exactly the fragments in the list, in insertion order.
     */
    static class PurchaseTabAdapter extends RefreshFragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<Fragment>();

        public PurchaseTabAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Null fragments are skipped, so the count only reflects real pages.
         */
        public void addFragments(Fragment fragment) {
            if (fragment != null) {
                this.fragments.add(fragment);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Replaces the contents in place; null leaves the list empty.
         */
        public void setFragments(List<Fragment> fragments) {
            this.fragments.clear();
            if (fragments != null) {
                this.fragments.addAll(fragments);
            }
        }
    }
}
