/*
 * Shows a list of cities through CityListAdapter and CityItemClickListener. When a result for
 * request code 1001 comes back with RESULT_OK, it passes that result's cityCode on to its own
 * caller and closes.
 */
package com.valnovio.talrizo.module;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.CityInfo;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class PickCityAcitvity extends BaseActivityPh {

    CityInfo city;

    @Override
    protected void initWithBundle(Bundle bundle) {

    }

    @Override
    protected void updateWithModel(ModelNotifier model) {

    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1001 is handled here and every other code goes to the base class; a
        // cancelled 1001 result is ignored, so this screen stays open.
        if (requestCode == 1001) {
            // Pass the picked city code back to the caller
            if (resultCode == RESULT_OK) {
                Intent i = new Intent();
                // A fresh intent is built, so the caller receives only the cityCode extra and none
                // of the other extras from the child's result.
                i.putExtra("cityCode", data.getStringExtra("cityCode"));
                this.setResult(RESULT_OK, i);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pick_city_1);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new CityListAdapter(this));
        listView.setOnItemClickListener(new CityItemClickListener(this));
    }
}
