/*
 * Shows four category tabs and swaps the selected tab's InfosListFragment into the content
 * container. Each tab's fragment is created on first selection with its category id in the
 * arguments and kept in tabFragments, so returning to a tab reuses the same instance and its
 * adapter. init wires the radio buttons to changeTab and then shows tab 0 directly, because the
 * first tab is checked before any listener exists.
 */
package com.valnovio.talrizo.module.infos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.util.BundleBuilder;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

public class InfosFragment extends BaseFragmentPh {

    /**
     * Index i holds the list fragment for tab i, whose category id is i + 1.
     */
    Fragment[] tabFragments = new Fragment[4];

    // Category ids: 1 food, 2 qa, 3 inspirational, 4 skill
    private void changeTab(int index) {
        // index must be 0 to 3; any other value skips creation and then throws at the array access
        // below.
        switch (index) {
            case 0 :
                if (tabFragments[0] == null) {
                    tabFragments[0] = new InfosListFragment();
                    tabFragments[0].setArguments(BundleBuilder.create().putInt(InfosListFragment.KEY_I_CAT, 1).getBundle());
                }
                break;
            case 1 :
                if (tabFragments[1] == null) {
                    tabFragments[1] = new InfosListFragment();
                    tabFragments[1].setArguments(BundleBuilder.create().putInt(InfosListFragment.KEY_I_CAT, 2).getBundle());
                }
                break;
            case 2 :
                if (tabFragments[2] == null) {
                    tabFragments[2] = new InfosListFragment();
                    tabFragments[2].setArguments(BundleBuilder.create().putInt(InfosListFragment.KEY_I_CAT, 3).getBundle());
                }
                break;
            case 3 :
                if (tabFragments[3] == null) {
                    tabFragments[3] = new InfosListFragment();
                    tabFragments[3].setArguments(BundleBuilder.create().putInt(InfosListFragment.KEY_I_CAT, 4).getBundle());
                }
                break;
        }
        // replace removes the previous tab's fragment from the container, but its instance stays
        // in tabFragments for reuse.
        getChildFragmentManager().beginTransaction().replace(R.id.content, tabFragments[index]).commitAllowingStateLoss();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.infos_all, container, false);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        RadioButton tabs[] = new RadioButton[4];
        tabs[0] = (RadioButton) findViewById(R.id.tabFood);
        tabs[1] = (RadioButton) findViewById(R.id.tabQa);
        tabs[2] = (RadioButton) findViewById(R.id.tabInspirational);
        tabs[3] = (RadioButton) findViewById(R.id.tabSkill);
        // Checked before listeners are attached, so this does not call changeTab; the changeTab(0)
        // at the end loads the first tab.
        tabs[0].setChecked(true);

        for(int i=0; i<tabs.length; ++i) {
            // Copied to a final local so each anonymous listener captures its own tab index.
            final int tab = i;
            tabs[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener also fires when a button is unchecked; only the newly checked
                    // one switches tabs.
                    if (isChecked)  {
                        changeTab(tab);
                    }
                }
            });
        }
        changeTab(0);
    }
}
