/*
 * Looks up a city by the name in the launching intent and lists that city's subdivisions. On
 * confirm it uses the code of the picked subdivision, held in the city field. If the caller asked
 * to modify the user profile, the code is written to the profile field "adcode"; otherwise it is
 * returned to the caller as the cityCode result.
 */
package com.valnovio.talrizo.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.CityInfo;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class PickCitySubActivity extends BaseActivityPh {
    CityInfo city;
    View confirmButton;
    private boolean isModifyUserProfile;

    /**
     * The adapter is created when the field is initialised, so it already exists when onCreate
     * assigns its cities list.
     */
    SubCityAdapter cityAdapter = new SubCityAdapter(this);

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

    /**
     * The city field must be set before this runs, because both branches read its code.
     */
    public void onConfirmClicked(View v) {
        if (isModifyUserProfile) {
            // Save the picked city directly to the user's profile
            showLoading();
            // The activity is not finished here; it is handed to SubCityConfirmCallback, which
            // handles the outcome after showLoading has been shown.
            com.talrizo.core.manager.user.UserProfileManager.getInstance().updateProfileField(getContext(), "adcode", city.getCode(), new SubCityConfirmCallback(this));
        } else {
            Intent intent = new Intent();
            // The result uses the same cityCode key that PickCityAcitvity reads and forwards.
            intent.putExtra("cityCode", city.getCode());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_city_2);

        // Without the KEY_B_IS_MODIFY_USER_PROFILE extra this defaults to false, so the picked
        // code is returned rather than saved.
        isModifyUserProfile = getIntent().getBooleanExtra("KEY_B_IS_MODIFY_USER_PROFILE", false);

        // Any exception from the lookup closes the screen; if findCityByName yields null, the
        // getSubdivisions call throws and ends up here. The return skips setting up the views.
        try {
            CityInfo cityInfo = com.talrizo.core.manager.city.CityManager.getInstance().findCityByName(getIntent().getStringExtra("KEY_S_CITY_NAME"));
            cityAdapter.cities = cityInfo.getSubdivisions();
            setTitleText(cityInfo.getName());
        } catch (Exception e) {
            finish();
            return;
        }

        confirmButton = findViewById(R.id.confirmButton);
        // Confirm starts disabled because no subdivision has been picked yet.
        confirmButton.setEnabled(false);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(new SubCityItemClickListener(this));
    }
}
