/*
 * Hosts three tabs of content (recommendations, videos and, when the mall is on, a shop) in one
 * content area. Each radio tab, once checked, calls changeTab, which creates that tab's child
 * fragment the first time and swaps it into the content area. The fragments are kept in fields, so
 * going back to a tab reuses the same instance. Choosing "more videos" on the recommend page
 * checks the videos tab, which goes through the same listener. A search button opens search, and
 * tab and search events are logged.
 */
package com.valnovio.talrizo.module.home;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.recommend.InfoRecommendFragment;
import com.valnovio.talrizo.module.recommend.InfoVideosFragment;
import com.valnovio.talrizo.module.shop.main.ShopMainFragment;

@BindLayout(R.layout.find)
public class FindFragment extends BaseFragmentPh implements InfoRecommendFragment.MoreVideosListener {

    @BindView(R.id.tab2)
    View tab2;
    @BindView(R.id.tab2Divider)
    View tab2Divider;

    /**
     * Created on first use in changeTab and kept for the life of this fragment.
     */
    Fragment recommendFragment, videosFragment, shopFragment;

    /**
     * Index 0 shows recommendations, 1 shows videos and logs the click, 2 shows the shop. Any
     * other index changes nothing.
     */
    private void changeTab(int i) {
        if (i == 0) {
            if (recommendFragment == null) {
                recommendFragment = new InfoRecommendFragment();
            }
            // commitAllowingStateLoss lets the swap run even after the state has been saved, where
            // commit would throw, at the cost of the swap possibly not being restored.
            getChildFragmentManager().beginTransaction().replace(R.id.content, recommendFragment).commitAllowingStateLoss();
        }
        else if (i == 1) {
            if (videosFragment == null) {
                videosFragment = new InfoVideosFragment();
            }
            getChildFragmentManager().beginTransaction().replace(R.id.content, videosFragment).commitAllowingStateLoss();

            EventLogger.logEvent("click_info_video");
        }
        else if (i == 2) {
            if (shopFragment == null) {
                shopFragment = new ShopMainFragment();
            }
            getChildFragmentManager().beginTransaction().replace(R.id.content, shopFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        EventLogger.logEvent("show_find_main_3");

        boolean mallOn = SystemConfigManager.getInstance().isMallOn();
        // The shop tab and its divider are hidden together when the mall is off, so the shop tab
        // cannot be chosen.
        tab2.setVisibility(mallOn ? View.VISIBLE : View.GONE);
        tab2Divider.setVisibility(mallOn ? View.VISIBLE : View.GONE);

        findViewById(R.id.menuFind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlowUtil.startSearch(getIContext());
                EventLogger.logEvent("click_find_search");
            }
        });

        RadioButton tab0 = (RadioButton) findViewById(R.id.tab0);
        tab0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only checking a tab swaps content; the tab being unchecked at the same moment
                // does nothing.
                if (b) {
                    changeTab(0);
                }
            }
        });

        RadioButton tab1 = (RadioButton) findViewById(R.id.tab1);
        tab1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    changeTab(1);
                }
            }
        });

        // The local variable shadows the field of the same name, but both are the view with id
        // tab2.
        RadioButton tab2 = (RadioButton) findViewById(R.id.tab2);
        tab2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    changeTab(2);
                }
            }
        });

        // Shows recommendations directly without checking tab0, so no radio button is marked
        // checked by this call.
        changeTab(0);
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }

    @Override
    public void onMoreVideosClicked(View v) {
        RadioButton tab1 = (RadioButton) findViewById(R.id.tab1);
        tab1.setChecked(true);
    }
}
