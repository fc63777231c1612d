/*
 * Hosts a single ProgramsAllFragment in the content container of the programs_all layout; reloadUi
 * is empty, so the fragment supplies everything on screen.
 */
package com.valnovio.talrizo.module.train.all;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class ProgramsAllActivity extends BaseActivityPh {
    @Override
    protected void reloadUi(ModelNotifier context) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setContentView(R.layout.programs_all);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, new ProgramsAllFragment()
).commitAllowingStateLoss();
    }
}
