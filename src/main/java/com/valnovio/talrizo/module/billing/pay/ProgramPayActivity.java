/*
 * Two-tab purchase screen for a program, with a VIP membership page and a single-program page in a
 * ViewPager. The purchase options arrive as JSON in the extras. reloadUi turns them into pages,
 * adds only those that have products, and hides the tab bar when there are no pages. The radio
 * buttons move the pager, and page changes check the matching button. Either page's pay callback
 * starts the product purchase flow with request code 180, and an OK result for that code is passed
 * back to the caller before this screen finishes.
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
import com.talrizo.core.bean.response.ProgramPurchaseResponseBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.ui.adapter.RefreshFragmentPagerAdapter;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgramPayActivity extends BaseActivityPh implements ProductPayFragment.ProductPayListener, VipPayFragment.OnVipPayListener {

    /**
     * Both fragments are created with the activity and reused on each reload; reloadUi only
     * replaces their arguments.
     */
    Fragment vipFragment = new VipPayFragment();
    Fragment productFragment = new ProductPayFragment();


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 180 is the request code used by both onProgromPay and onVipPay.
        if (180 == requestCode) {
            // getCallingActivity is non-null only when this activity was started for a result, so
            // the OK result is passed on only to such a caller; otherwise the screen stays open.
            if (resultCode == Activity.RESULT_OK && this.getCallingActivity() != null) {
                try {
                    setResult(Activity.RESULT_OK);
                    this.finish();
                } catch (Exception e) {
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onProgromPay(ProductBean product) {
        // The single product is wrapped in a one-element list because the purchase flow takes a
        // list of products.
        FlowUtil.startProductPurchase(getHostInterface(), Arrays.asList(product), getPayContext(), 180);
    }

    @Override
    public void onProtocolClicked(View view) {
        EventLogger.logEvent("click_vip_protocol");
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getUserAgreementUrl());
    }

    /**
     * Keeps the pages in a plain list, and the order in which fragments are added is the page
     * order.
     */
    static class PayPagerAdapter extends RefreshFragmentPagerAdapter {


        List<Fragment> fragments = new ArrayList<Fragment>();

        public PayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Null fragments are ignored.
         */
        public void addFragments(Fragment fragment) {
            if (fragment != null) {
                fragments.add(fragment);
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
         * Clears the list first, so passing null empties the adapter.
         */
        public void setFragments(List<Fragment> fragments) {
            this.fragments.clear();
            if (fragments != null) {
                this.fragments.addAll(fragments);
            }
        }
    }

    ProgramPurchaseResponseBean purchaseResponse;

    PayPagerAdapter pagerAdapter;


    @Override
    protected void init(Bundle extras) {
        this.setContentView(R.layout.program_pay_detail);

        purchaseResponse = JsonUtil.fromJsonString(extras.getString("KEY_O_TP_PURCHASE_RESPONSEBEAN"), ProgramPurchaseResponseBean.class);

        // fromType 2 tags purchases started here. A program id of 0, or a missing extra, leaves
        // the pay context's from-id and program id unset.
        this.getPayContext().setFromType(2);
        int programId = extras.getInt("KEY_I_PROGRAM_ID", 0);
        if (programId != 0) {
            this.getPayContext().setFromId((long) programId);
            this.getPayContext().setProgramId(programId);
        }

        final View tabContainer = findViewById(R.id.tabContainer);
        // Index 0 is the VIP tab and index 1 the program tab, which matches the page order when
        // both pages exist.
        final RadioButton[] buttons = new RadioButton[]{(RadioButton) tabContainer.findViewById(R.id.tabVip), (RadioButton) tabContainer.findViewById(R.id.tabProgram),};
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter = new PayPagerAdapter(getSupportFragmentManager()));
        for (int i = 0; i < 2; i++) {
            final int index = i;

            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Math.min caps the index at the page count. With only one page, tab 1 asks
                    // for item 1, which ViewPager clamps to its last page.
                    viewPager.setCurrentItem(Math.min(index, pagerAdapter.getCount()), true);
                }
            });

        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tabs in step with swipes. The bounds check skips positions past the
                // two buttons, and the isChecked check avoids checking a button twice.
                if (position < buttons.length && !buttons[position].isChecked()) {
                    buttons[position].setChecked(true);
                }
            }
        });


        // Pages are built before the first tab is checked. setChecked does not fire the click
        // listener, so the pager stays on page 0.
        this.reloadUiNow();
        buttons[0].setChecked(true);
    }

    @Override
    public void onVipPay(ProductBean product) {
        FlowUtil.startProductPurchase(getHostInterface(), Arrays.asList(product), getPayContext(), 180);

    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // A null response leaves the adapter untouched, so no pages are added and the tab bar is
        // hidden.
        if (purchaseResponse != null) {
            pagerAdapter.setFragments(null);
            if (purchaseResponse.getMemberProducts() != null && purchaseResponse.getMemberProducts().size() > 0) {
                // The VIP page gets the member product list as JSON, with the profile section
                // turned off.
                vipFragment.setArguments(BundleBuilder.create().putString("KEY_LIST_PRODUCTS", JsonUtil.toJsonString(purchaseResponse.getMemberProducts())).putBoolean("KEY_SHOW_PROFILE", false).getBundle());
                pagerAdapter.addFragments(vipFragment);
            }
            if (purchaseResponse.getProgramProduct() != null) {
                productFragment.setArguments(BundleBuilder.create().putString("KEY_O_PRODUCT", JsonUtil.toJsonString(purchaseResponse.getProgramProduct())).getBundle());
                pagerAdapter.addFragments(productFragment);
            }
            // Called after the list is rebuilt, so the pager picks up the new page count.
            pagerAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.tabContainer).setVisibility(pagerAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
    }
}
