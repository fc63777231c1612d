/*
 * Shows the subdivisions of one division, looked up by the name passed in the launching intent,
 * and returns the code of the row the user picks as the "cityCode" result. onCreate resolves the
 * division and fills the adapter. It also wires a row-click listener that records the choice in
 * both the activity and the adapter and enables the confirm button. onConfirmClicked either
 * returns the code at once or, when the intent asked for a profile change, first sends it through
 * ContextManager and returns it only if that request succeeds.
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
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.division.DivisionManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.OnItemClickedListener;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.List;

@BindLayout(R.layout.activity_pick_city_2)
public class PickCitySubActivity  extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    private View confirmButton;
    /**
     * Read once from the "KEY_B_IS_MODIFY_USER_PROFILE" extra, defaulting to false; it decides
     * whether confirming saves the code to the server before returning it.
     */
    private boolean isModifyProfile;

    /**
     * Depends on selectedDivision having been set by a row click, which is also what enables the
     * confirm button. Both branches put the same "cityCode" extra in the result.
     */
    public void onConfirmClicked(View view) {
        if (isModifyProfile) {
            showDefaultLoading();
            ContextManager.getInstance().requestUpdateUserInfo(getActivity(), "s_adcode", selectedDivision.getCode(), new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(final ActionRequest request, final ActionResponse response, final ResponseBean responseBean) {
                    // Dismissed before the outcome is checked, so the loading indicator also goes
                    // away when the request fails.
                    dismissLoading();
                    // All three checks must pass: transport success, a non-null body, and
                    // body-level success. Otherwise the error is shown and the activity stays
                    // open, so the user can confirm again.
                    if(response.isSuccess() && responseBean!=null && responseBean.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("cityCode", selectedDivision.getCode());
                        PickCitySubActivity.this.setResult(Activity.RESULT_OK, intent);
                        PickCitySubActivity.this.finish();
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        } else {
            Intent intent = new Intent();
            intent.putExtra("cityCode", selectedDivision.getCode());
            PickCitySubActivity.this.setResult(Activity.RESULT_OK, intent);
            PickCitySubActivity.this.finish();
        }
    }

    /**
     * Holds the list and the chosen row for the screen; both fields are written directly by the
     * enclosing activity.
     */
    static class DivisionAdapter extends ItemAdapter<DivisionAdapter.DivisionViewHolder> {
        List<DivisionBean> divisions;
        DivisionBean selected;

        @Override
        public int getRowCount() {
            // A null list counts as empty, so the view can bind before divisions are assigned.
            return divisions == null ? 0 : divisions.size();
        }

        @Override
        public DivisionBean getItem(int position) {
            return divisions.get(position);
        }

        @Override
        public void onBindViewHolder(final DivisionViewHolder viewHolder, final int position) {
            DivisionBean d = getItem(position);
            viewHolder.textView.setText(d.getFormattedName());
            // The check mark uses reference equality, so only the exact object stored in selected
            // is marked. All other rows have their indicator hidden.
            viewHolder.itemView.findViewById(R.id.checkIndicator).setVisibility(selected == d ? View.VISIBLE : View.GONE);
        }

        @Override
        public DivisionViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new DivisionViewHolder(parent);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they identify a row only while the list is unchanged.
            return position;
        }

        static class DivisionViewHolder extends BaseViewHolder {
            @BindView(R.id.text)
            TextView textView;

            public DivisionViewHolder(ViewGroup parent) {
                super(parent, R.layout.common_list_item_2);
            }
        }
    }


    private DivisionAdapter cityAdapter = new DivisionAdapter();

    private DivisionBean selectedDivision;

    @Override
    protected void reloadUi(final ModelNotifier sender) {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isModifyProfile = getIntent().getBooleanExtra("KEY_B_IS_MODIFY_USER_PROFILE", false);
        DivisionBean city;
        // Any exception while resolving the division or reading its subdivisions, such as a null
        // result from the lookup, ends the activity with no result. The return keeps the rest of
        // setup from running.
        try {
            city = DivisionManager.getInstance().getProvinceByName(getIntent().getStringExtra("KEY_S_CITY_NAME"));
            cityAdapter.divisions = city.getSubdivisions();
            setTitle(city.getName());
        } catch(Exception e) {
            finish();
            return;
        }
        confirmButton = findViewById(R.id.confirmButton);
        // Disabled until a row is picked, so confirm cannot be pressed before selectedDivision
        // exists.
        confirmButton.setEnabled(false);
        listView.setAdapter(cityAdapter);
        cityAdapter.setOnItemClickedListener(new OnItemClickedListener() {
            @Override
            public void onItemClicked(int position, Object data, View itemView) {
                selectedDivision = (DivisionBean)data;
                cityAdapter.selected = selectedDivision;
                // A full redraw is needed so the previously checked row loses its mark when
                // another is chosen.
                cityAdapter.notifyDataSetChanged();
                confirmButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        confirmButton = null;
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
    }
}
