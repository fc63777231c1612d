/*
 * Switches between a recommend page and a square page inside this fragment's tab area, driven by
 * two radio tabs. Both child fragments are created once, in the constructor, and reused on every
 * switch. If neither tab is checked when the view is set up, the recommend tab is checked, which
 * shows its page through its own listener. The search menu opens the training search and logs the
 * tap.
 */
package com.valnovio.talrizo.module.home;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.home_train)
public class HomeTrainFragment extends BaseFragmentPh {

    @BindView(R.id.tab0)
    RadioButton tabRecommend;
    @BindView(R.id.tab1)

    RadioButton tabSquare;

    HomeTrainRecommendFragment recommendFragment;
    HomeTrainSquareFragment squareFragment;
    /**
     * Creating both pages here means switching tabs never recreates them.
     */
    public
    HomeTrainFragment() {
        recommendFragment = new HomeTrainRecommendFragment();
        squareFragment = new HomeTrainSquareFragment();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tabRecommend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    getChildFragmentManager().beginTransaction().replace(R.id.tabContent, recommendFragment).commitAllowingStateLoss();
                }
            }
        });
        tabSquare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Only the square tab logs an event when it is chosen.
                    EventLogger.logEvent("train_home_click_square_tab");
                    getChildFragmentManager().beginTransaction().replace(R.id.tabContent, squareFragment).commitAllowingStateLoss();
                }
            }
        });

        // Leaves an already checked tab alone, and only picks recommend when no tab is checked
        // yet.
        if (!tabRecommend.isChecked() && !tabSquare.isChecked()) {
            tabRecommend.setChecked(true);
        }

    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }

    @BindClick({R.id.menuFind})
    public void onMenuFindClicked(View v) {
        FlowUtil.startSearchForTrain(getIContext());

        EventLogger.logEvent("click_train_home_nav_search");
    }

}
