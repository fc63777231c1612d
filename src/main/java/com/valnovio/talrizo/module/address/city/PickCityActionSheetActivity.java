/*
 * Bottom sheet with three linked columns, province, city and district, for choosing a division
 * from DivisionManager's tree and returning its code as cityCode. Each column is a DivisionAdapter
 * holding its rows and a selected bean. updateAdapter rebuilds the columns top-down, so each
 * column holds the subdivisions of the selection above it and an empty selection defaults to the
 * first row. A tap sets one selection, clears those below it and reloads. An address hint can
 * preselect all three levels at start, and finish is overridden so every close slides the sheet
 * out first.
 */
package com.valnovio.talrizo.module.address.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@BindLayout(R.layout.activity_pick_city_action_sheet)
public class PickCityActionSheetActivity extends BaseActivityPh {

    /**
     * Free text read from the start bundle; restoreSelection looks for division names inside it.
     */
    private String addressHint;

    @BindView(R.id.listView0)
    RecyclerView listView0;
    @BindView(R.id.listView1)
    RecyclerView listView1;
    @BindView(R.id.listView2)
    RecyclerView listView2;
    PickCityActionSheetActivity.DivisionAdapter provinceAdapter = new DivisionAdapter();
    PickCityActionSheetActivity.DivisionAdapter cityAdapter = new DivisionAdapter();
    PickCityActionSheetActivity.DivisionAdapter districtAdapter = new DivisionAdapter();

    static class DivisionAdapter extends ItemAdapter<DivisionAdapter.DivisionViewHolder> {

        /**
         * Never null; setDivisions empties and refills it in place.
         */
        private List<DivisionBean> divisions = new ArrayList<>();

        /**
         * Compared by identity, not equals, both for the row highlight and in getSelectedIndex.
         */
        DivisionBean selected;

        @Override
        public int getRowCount() {
            return divisions != null ? divisions.size() : 0;
        }

        public DivisionBean getSelected() {
            // A selection is hidden once its column has no rows, which lets updateAdapter pass
            // null down to the next column.
            return getRowCount() > 0 ? selected : null;
        }

        int getSelectedIndex() {
            if (selected != null && divisions != null) {
                for (int i = 0; i < divisions.size(); i++) {
                    if (divisions.get(i) == selected) return i;
                }
            }
            // Falls back to 0 when nothing is selected or the selected bean is not among the rows,
            // so scrolling then goes to the top.
            return 0;
        }

        public void setDivisions(List<DivisionBean> divisions) {
            this.divisions.clear();
            if (divisions != null) for (DivisionBean division : divisions) {
                // Keeps only divisions whose code is non-null, non-empty and free of '-'; for
                // example codes "A-1" and "" are dropped.
                if (division.getCode() != null && division.getCode().length() > 0 && !division.getCode().contains("-")) {
                    this.divisions.add(division);
                }
            }
        }

        public void setSelect(DivisionBean selected) {
            this.selected = selected;
        }

        @Override
        public DivisionBean getItem(int position) {
            return divisions.get(position);
        }

        @Override
        public void onBindViewHolder(PickCityActionSheetActivity.DivisionAdapter.DivisionViewHolder holder, int position) {
            DivisionBean division = getItem(position);
            holder.textView.setText(division.getName());
            View itemView = holder.itemView;
            // The selected row gets screen_bg and the others white, so rows must be rebound after
            // a selection change for the highlight to move.
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(division==selected ? R.color.screen_bg : android.R.color.white));
        }

        @Override
        public PickCityActionSheetActivity.DivisionAdapter.DivisionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PickCityActionSheetActivity.DivisionAdapter.DivisionViewHolder(parent);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        static class DivisionViewHolder extends BaseViewHolder {

            @BindView(R.id.textView)
            TextView textView;

            public DivisionViewHolder(ViewGroup parent) {
                super(parent, R.layout.activity_pick_city_action_sheet_item);
            }
        }
    }


    /**
     * Fades the mask and slides the content down; the activity closes only when the slide ends.
     */
    private void animateOut() {
        final View maskView = findViewById(R.id.maskView);
        final View contentContainer = findViewById(R.id.contentContainer);
        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_out);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentContainer.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                // Calls the base finish directly because this class's own finish would start the
                // animation again.
                PickCityActionSheetActivity.super.finish();
                // Turns off the window transition so the slide-out is the only exit animation
                // seen.
                PickCityActionSheetActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentContainer.startAnimation(slideOutAnimation);
    }

    /**
     * Does nothing when there is no hint, no division matches it or no province is found for the
     * match's code.
     */
    private void restoreSelection() {
        if(addressHint!=null) {
            DivisionBean division = findDivision(DivisionManager.getInstance().getDivisions(), addressHint);
            if(division!=null) {
                final DivisionBean province = DivisionManager.getInstance().getProvinceByCode(division.getCode());
                if(province!=null) {
                    // Lower selections are cleared first so updateAdapter fills them with the
                    // first city and district of the chosen province.
                    cityAdapter.setSelect(null);
                    districtAdapter.setSelect(null);
                    if(province==division) {
                        provinceAdapter.setSelect(province);
                        updateAdapter(true);
                    } else {
                        provinceAdapter.setSelect(province);
                        // Refreshed without a redraw so cityAdapter holds this province's cities
                        // before one of them is selected.
                        updateAdapter(false);
                        DivisionBean city = DivisionManager.getInstance().getCityByCode(division.getCode());
                        // When the match is itself a city, the district column gets that city's
                        // first district by default.
                        if(city == division) {
                            cityAdapter.setSelect(city);
                            districtAdapter.setSelect(null);
                            updateAdapter(true);
                        } else {
                            cityAdapter.setSelect(city);
                            // The chosen city's districts are loaded first so the matched district
                            // is among the rows when it is selected and its index is looked up.
                            updateAdapter(false);

                            districtAdapter.setSelect(division);
                            updateAdapter(true);
                        }
                    }

                    // Posted so scrolling runs after the lists have laid out their new rows; any
                    // exception from setSelection is swallowed.
                    findViewById(R.id.contentContainer).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listView0.setSelection(provinceAdapter.getSelectedIndex());
                                listView1.setSelection(cityAdapter.getSelectedIndex());
                                listView2.setSelection(districtAdapter.getSelectedIndex());
                            } catch(Exception e) {}
                        }
                    });
                }
            }
        }
    }

    private void animateIn() {
        final View maskView = findViewById(R.id.maskView);
        final View contentContainer = findViewById(R.id.contentContainer);

        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));

        Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
        slideInAnimation.setStartTime(System.currentTimeMillis() + 100);
        contentContainer.startAnimation(slideInAnimation);
    }

    /**
     * Returns the deepest division whose name occurs in locationString. Example: for
     * "EastlandNorthtown", a province named Eastland matches, its cities are then searched in
     * "Northtown", and a city named Northtown is returned unless one of its districts also
     * matches.
     */
    private DivisionBean findDivision(Collection<DivisionBean> divisions, String locationString) {
        if(divisions!=null && locationString!=null && locationString.trim().length()>0) {
            for(DivisionBean division : divisions) {
                String name = division.getName();
                if(name!=null && name.trim().length()>0) {
                    if(locationString.contains(name)) {
                        if(division.getSubdivisions()==null || division.getSubdivisions().size()>0) {
                            // A null child list makes the recursive call return null at once, so
                            // this division itself is returned.
                            DivisionBean found = findDivision(division.getSubdivisions(), locationString.replaceFirst(name, ""));
                            if(found!=null) return found;
                        }
                        // The first name that matches wins at each level, so a later sibling is
                        // never tried even if it would match deeper.
                        return division;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the three columns in order. Example: after a province tap clears the lower
     * selections, the cities become that province's subdivisions, the first city is selected, and
     * the districts become that city's subdivisions with the first district selected.
     */
    private void updateAdapter(boolean notifyDataSetChanged) {
        provinceAdapter.setDivisions(DivisionManager.getInstance().getDivisions());
        if (provinceAdapter.getSelected() == null && provinceAdapter.divisions != null && provinceAdapter.divisions.size() > 0) {
            provinceAdapter.setSelect(provinceAdapter.divisions.get(0));
        }
        cityAdapter.setDivisions(provinceAdapter.getSelected() != null ? provinceAdapter.getSelected().getSubdivisions() : null);
        if (cityAdapter.getSelected() == null && cityAdapter.divisions != null && cityAdapter.divisions.size() > 0) {
            cityAdapter.setSelect(cityAdapter.divisions.get(0));
        }
        districtAdapter.setDivisions(cityAdapter.getSelected() != null ? cityAdapter.getSelected().getSubdivisions() : null);
        if (districtAdapter.getSelected() == null && districtAdapter.divisions != null && districtAdapter.divisions.size() > 0) {
            districtAdapter.setSelect(districtAdapter.divisions.get(0));
        }

        // With false the rows change without a redraw; callers pass false for intermediate steps
        // and true once every selection is final.
        if (notifyDataSetChanged) {
            provinceAdapter.notifyDataSetChanged();
            cityAdapter.notifyDataSetChanged();
            districtAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        // Every close, including the mask tap and confirm, plays the slide-out before the activity
        // really finishes.
        animateOut();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Must be read before restoreSelection runs at the end of init.
        addressHint = savedInstanceState.getString("KEY_S_ADDRESS_HINT");

        listView0.setAdapter(provinceAdapter);
        listView1.setAdapter(cityAdapter);
        listView2.setAdapter(districtAdapter);

        provinceAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View clickedView) {
                if(data instanceof DivisionBean) {
                    provinceAdapter.setSelect((DivisionBean)data);
                    // A new province invalidates the lower selections, which the reload then
                    // resets to first rows.
                    cityAdapter.setSelect(null);
                    districtAdapter.setSelect(null);
                    reloadUiNow();
                }
            }
        });
        cityAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View clickedView) {
                if(data instanceof DivisionBean) {
                    cityAdapter.setSelect((DivisionBean)data);
                    // Picking a city leaves the province unchanged and resets only the district.
                    districtAdapter.setSelect(null);
                    reloadUiNow();
                }
            }
        });
        districtAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View clickedView) {
                if(data instanceof DivisionBean) {
                    districtAdapter.setSelect((DivisionBean)data);
                    reloadUiNow();
                }
            }
        });

        findViewById(R.id.maskView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping outside the sheet cancels without result data.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // The first reload fills all columns before restoreSelection changes them and looks up
        // their indexes.
        reloadUiNow();

        restoreSelection();

        animateIn();
    }

    /**
     * Returns the code of the deepest selection whose code is not blank, checking district, then
     * city, then province. Example: if the chosen city has no districts,
     * districtAdapter.getSelected returns null and the city's code is sent. If none qualifies, the
     * sheet stays open.
     */
    public void onConfirmClicked(View view) {
        DivisionBean division;
        if ((division = districtAdapter.getSelected()) != null && division.getCode() != null && division.getCode().trim().length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("cityCode", division.getCode());
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        } else if ((division = cityAdapter.getSelected()) != null && division.getCode() != null && division.getCode().trim().length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("cityCode", division.getCode());
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        } else if ((division = provinceAdapter.getSelected()) != null && division.getCode() != null && division.getCode().trim().length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("cityCode", division.getCode());
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Every reload recomputes all three columns and redraws them.
        updateAdapter(true);
    }

}
