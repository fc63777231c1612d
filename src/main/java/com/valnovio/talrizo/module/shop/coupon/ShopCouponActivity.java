/*
 * Shows the coupon screen as three pager pages: available, used and expired. Each page is a
 * ShopCouponFragment, and three radio tabs are kept in step with the pager in both directions. One
 * query of all coupons refreshes every page and the banner counting prepared coupons. On pause,
 * the newest coupon id is stored and the new-coupon state is cleared.
 */
package com.valnovio.talrizo.module.shop.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopCoupon;
import com.talrizo.core.bean.shop.response.ShopCouponListResponseBean;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopCouponActivity extends BaseActivityPh {
    /**
     * The list order defines the pager positions and must match tab0 to tab2 in the buttons array.
     */
    List<ShopCouponFragment> pageFragments = new ArrayList();

    @Override
    protected void init(Bundle arg0) {
        setContentView(R.layout.shop_coupon);

        pageFragments.add(ShopCouponFragment.buildFragment(ShopCouponFragment.TYPE_AVAILABLE));
        pageFragments.add(ShopCouponFragment.buildFragment(ShopCouponFragment.TYPE_USED));
        pageFragments.add(ShopCouponFragment.buildFragment(ShopCouponFragment.TYPE_EXPIRE));

        final ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager(), pageFragments));

        // This single fetch fills the shared cache. On success each fragment reloads on the UI
        // thread, and reloadUiNow refreshes this activity's banner.
        ShopCacheManager.getInstance().queryAllCoupon(this, new ActionTask.ResultCallback<ShopCouponListResponseBean>(){
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopCouponListResponseBean responseBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(responseBean)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (ShopCouponFragment fragment : pageFragments) {
                                    fragment.reloadUiIfReady();
                                }
                            }catch(Exception e){}
                        }
                    });
                    reloadUiNow();
                }
            }
        });
        final RadioButton[] buttons = new RadioButton[] {
            (RadioButton)findViewById(R.id.tab0),
            (RadioButton)findViewById(R.id.tab1),
            (RadioButton)findViewById(R.id.tab2)
        };
        // The bound of 3 must equal both the number of buttons and the number of pages, because
        // index is used directly as the pager position.
        for (int i=0; i<3;i++) {
            final int index = i;
            buttons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the transition to checked moves the pager; the tab being unchecked when
                    // another is selected is ignored.
                    if (isChecked) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(
                    int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // The guard prevents a redundant setChecked, which would fire onCheckedChanged and
                // call setCurrentItem again for the page already shown.
                if (!buttons[position].isChecked()) buttons[position].setChecked(true);
            }
        });

        // This runs after both listeners are attached, so the first tab and page 0 start in sync.
        buttons[0].setChecked(true);

        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_vip_exchange_code");
                FlowUtil.startShopRedeemCode(getHostInterface());
            }
        });
    }

    public void onNewCouponsClicked(View v) {
        FlowUtil.startShopCouponsPrepared(getHostInterface());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Integer latestCouponId = ShopCacheManager.getInstance().getLatestCouponId();
        // Only a positive id is recorded. It is written to SimpleCache under a fixed key and saved
        // asynchronously, after the cache's new-coupon list is cleared.
        if (latestCouponId!=null && latestCouponId>0) {
            ShopCacheManager.getInstance().clearNewCoupons();
            SimpleCache.getInstance().putInt("KEYSC_I_LAST_SHOP_COUPON_ID", latestCouponId);
            SimpleCache.getInstance().saveAsync();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the banner on every start, for example when returning from the
        // prepared-coupons screen.
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier key) {
        List<ShopCoupon> coupons = ShopCacheManager.getInstance().getCachedPreparedCoupon();
        View couponsView = findViewById(R.id.newCoupons);
        TextView couponsText = (TextView) couponsView.findViewById(R.id.newCouponText);
        // The banner appears only when at least one prepared coupon is cached; with 2 cached, the
        // text reports 2.
        couponsView.setVisibility(coupons.size() > 0 ? View.VISIBLE : View.GONE);
        couponsText.setText("您有" + coupons.size()+"张待领取的优惠券");
    }

    class CouponPagerAdapter extends FragmentPagerAdapter {
        List<? extends Fragment> fragments;

        public CouponPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of failing.
            return fragments!=null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
