/*
 * Hosts the info screen by setting the infos layout and placing a new InfosFragment in the
 * infosContent container; it ignores model notifications.
 */
package com.valnovio.talrizo.module.infos;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class InfosActivity extends BaseActivityPh {


    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.infos);

        getSupportFragmentManager().beginTransaction().replace(R.id.infosContent, new InfosFragment()).commitAllowingStateLoss();
    }
}
