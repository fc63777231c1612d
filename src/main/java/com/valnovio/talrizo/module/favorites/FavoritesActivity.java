/*
 * Hosts two tabs, favorite videos and favorite infos, swapping the matching fragment into one
 * container. Both fragments are created once with the activity and reused on every switch. init
 * passes the user id from the launch bundle to the infos fragment and opens the videos tab.
 */
package com.valnovio.talrizo.module.favorites;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.util.BundleBuilder;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.infos.other.FavInfosFragment;
import com.valnovio.talrizo.ui.NavBar;

@BindLayout(R.layout.favorites)
public class FavoritesActivity extends BaseActivityPh {

    @BindView(R.id.favNav)
    NavBar navBar;

    FavInfosFragment infosFragment = new FavInfosFragment();
    FavVideosFragment videosFragment = new FavVideosFragment();

    private void changeTab(int index){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Index 0 selects the videos fragment and any other index selects infos. replace removes
        // whichever fragment was shown.
        transaction.replace(R.id.favTabContent, index == 0 ? videosFragment : infosFragment);
        transaction.commit();
    }

    @Override
    protected void init(Bundle bundle) {
        // bundle.getLong returns 0 when KEY_L_USER_ID is absent, so the infos fragment then
        // receives user id 0.
        infosFragment.setArguments(BundleBuilder.create().putLong("KEY_L_USER_ID", bundle.getLong("KEY_L_USER_ID")).getBundle());
        changeTab(0);
    }

    @BindClick(R.id.favTap0)
    public void onClickTap0(View view){
        changeTab(0);
    }

    @BindClick(R.id.favTap1)
    public void onClickTap1(View view){
        changeTab(1);
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }
}
