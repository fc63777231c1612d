/*
 * First step of a two-step city picker. It lists the divisions held by DivisionManager and, when
 * one is tapped, opens PickCitySubActivity for it. The cityCode that the sub-picker returns
 * becomes this activity's own result. Setup happens in onCreate after super.onCreate; init and
 * reloadUi are empty, so the list is never refreshed after creation.
 */
package com.valnovio.talrizo.module.address.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.DivisionBean;
import com.talrizo.core.business.division.DivisionManager;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.List;

@BindLayout(R.layout.activity_pick_city_1)
public class PickCityAcitvity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    CityAdapter adapter = new CityAdapter();
    /**
     * Set on every tap, so it holds the last division the user opened.
     */
    private DivisionBean selectedDivision;

    static class CityAdapter extends ItemAdapter<CityAdapter.CityViewHolder> {

        /**
         * Read once, when the adapter is constructed, and never refreshed; a null list is treated
         * as zero rows by getRowCount.
         */
        List<DivisionBean> divisions = DivisionManager.getInstance().getDivisions();

        @Override
        public int getRowCount() {
            return divisions == null ? 0 : divisions.size();
        }

        @Override
        public DivisionBean getItem(int position) {
            return divisions.get(position);
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position) {
            DivisionBean division = getItem(position);
            holder.textView.setText(division.getFormattedName());
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CityViewHolder(parent);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not follow an item if the list changes.
            return position;
        }

        static class CityViewHolder extends BaseViewHolder {

            @BindView(R.id.text)
            TextView textView;

            public CityViewHolder(ViewGroup parent) {
                super(parent, R.layout.common_list_item_1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used below when starting the sub-picker. A reply other than
        // RESULT_OK leaves this screen open so another city can be chosen.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                // Only the cityCode extra is copied from the sub-picker's reply into this
                // activity's result before it closes.
                intent.putExtra("cityCode", data.getStringExtra("cityCode"));
                this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wiring is done here after super.onCreate rather than in init, which stays empty.
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View clickedView) {
                // The listener's data argument is cast directly, so the adapter's items must be
                // DivisionBean objects.
                selectedDivision = (DivisionBean) data;
                Intent intent = new Intent(getActivity(), PickCitySubActivity.class);
                intent.putExtra("KEY_S_CITY_NAME", selectedDivision.getName());
                // The profile-modify flag from this activity's own intent is passed on unchanged,
                // defaulting to false when absent.
                intent.putExtra("KEY_B_IS_MODIFY_USER_PROFILE", getIntent().getBooleanExtra("KEY_B_IS_MODIFY_USER_PROFILE", false));


                PickCityAcitvity.this.startActivityForResult(intent, 1001);
            }
        });

    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }
}
