/*
 * Lets the user browse movements filtered by part, instrument and coach gender and, when started
 * for a result, pick movements with counts and return their ids. Tapping any filter label opens
 * selectView, whose flow layouts are rebuilt from the male or female cache whenever a choice
 * changes; confirm closes it, updates the labels and reruns the search. reloadUi passes the three
 * filters to MovementManager.search and fills the shared MovementItemAdapter on the UI thread. In
 * select mode the save button turns the adapter's selection counts into a repeated id list and
 * finishes with RESULT_OK.
 */
package com.valnovio.talrizo.module.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.movement.MovementCache;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.layout.FlowLayout;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.movement_list_of_part_2)
public class MovementPartActivity2 extends BaseActivityPh {

    @BindView(R.id.menuSearch)
    ImageView searchView;
    @BindView(R.id.menuSave)
    FrameLayout saveFrameLayout;
    @BindView(R.id.menuSaveBadge)
    TextView menuSaveBadge;
    @BindView(R.id.select_view)
    FrameLayout selectView;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.part_text)
    TextView partText;
    @BindView(R.id.part_flow_layout)
    FlowLayout partFlowLayout;
    @BindView(R.id.instrument_text)
    TextView instrumentText;
    @BindView(R.id.instrument_flow_layout)
    FlowLayout instrumentFlowLayout;
    @BindView(R.id.gender_text)
    TextView genderText;
    @BindView(R.id.gender_flow_layout)
    FlowLayout genderFlowLayout;
    @BindView(R.id.blank_view)
    FrameLayout blankView;

    /**
     * "不限" is the no-filter choice for part and instrument; it is always the first option in both
     * lists.
     */
    String selectedPart = "不限";
    String selectedInstrument = "不限";
    /**
     * 1 selects the male cache and the first gender label, any other value the female ones;
     * buildGenderItems only sets 1 or 2.
     */
    int gender = 1;

    /**
     * Both caches are read once, when the activity object is built.
     */
    MovementCache.Movs maleMovs = MovementManager.getInstance().getMovementCache().getMale();
    MovementCache.Movs femaleMovs = MovementManager.getInstance().getMovementCache().getFemale();
    List<MovementBean> movements = new ArrayList<MovementBean>();

    @BindClick(R.id.part_text)
    public void clickPart(View v) {
        this.selectView.setVisibility(View.VISIBLE);
    }

    @BindClick(R.id.instrument_text)
    public void clickInstrument(View v) {
        this.selectView.setVisibility(View.VISIBLE);
    }

    @BindClick(R.id.gender_text)
    public void clickGender(View v) {
        this.selectView.setVisibility(View.VISIBLE);
    }

    /**
     * Choices in the panel only change the fields; the list is searched again only here, after the
     * labels are updated.
     */
    @BindClick(R.id.button_confirm )
    public void clickConfirm(View v) {
        this.selectView.setVisibility(View.GONE);
        partText.setText(this.selectedPart);
        this.instrumentText.setText(this.selectedInstrument);
        if (this.gender == 1) {
            genderText.setText("男教练");
        } else {
            genderText.setText("女教练");
        }
        this.reloadUiNow();
    }

    /**
     * Each gender tap rebuilds all three lists, since part and instrument options come from the
     * chosen gender's cache. selectedPart and selectedInstrument keep their values, so if the new
     * lists lack them no option is marked.
     */
    private void buildGenderItems() {
        List<String> items = new ArrayList<String>();
        items.add("男教练");
        items.add("女教练");
        ViewUtil.buildSubItem(this.genderFlowLayout, R.layout.movement_list_of_part_2_selector_item, items, new ViewUtil.ItemUpdater<String>() {
            @Override
            public void updateUi(View v, Integer position, String item) {
                final TextView radioButton = (TextView)v.findViewById(R.id.radioButton);
                radioButton.setText(item);
                radioButton.setSelected(gender == 1 && item.equals("男教练") || gender == 2 && item.equals("女教练"));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The setSelected toggle is followed by a rebuild that re-derives every
                        // mark from the fields, so tapping the marked item leaves it marked and
                        // tapping another moves the mark.
                        if (!radioButton.isSelected()) {
                            if (item.equals("男教练")) {
                                gender = 1;
                            } else {
                                gender = 2;
                            }
                        }
                        radioButton.setSelected(!radioButton.isSelected());
                        buildPartItems();
                        buildInstrumentItems();
                        buildGenderItems();
                    }
                });
            }
        });
    }

    /**
     * Options are "不限" followed by the current gender's instrument categories; a tap stores the
     * option and rebuilds only this list.
     */
    private void buildInstrumentItems() {
        // 器材
        List<String> items = new ArrayList<String>();
        items.add("不限");
        if (gender == 1) {
            items.addAll(maleMovs.getInstrumentCats());
        } else {
            items.addAll(femaleMovs.getInstrumentCats());
        }
        ViewUtil.buildSubItem(this.instrumentFlowLayout, R.layout.movement_list_of_part_2_selector_item, items, new ViewUtil.ItemUpdater<String>() {
            @Override
            public void updateUi(View v, Integer position, String item) {
                final TextView radioButton = (TextView)v.findViewById(R.id.radioButton);
                radioButton.setText(item);
                radioButton.setSelected(selectedInstrument.equals(item));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!radioButton.isSelected()) {
                            selectedInstrument = item;
                        }
                        radioButton.setSelected(!radioButton.isSelected());
                        buildInstrumentItems();
                    }
                });
            }
        });
    }

    /**
     * Same pattern as buildInstrumentItems, using part categories and selectedPart.
     */
    private void buildPartItems() {
        // 部位
        List<String> items = new ArrayList<String>();
        items.add("不限");
        if (gender == 1) {
            items.addAll(maleMovs.getPartCats());
        } else {
            items.addAll(femaleMovs.getPartCats());
        }
        ViewUtil.buildSubItem(this.partFlowLayout, R.layout.movement_list_of_part_2_selector_item, items, new ViewUtil.ItemUpdater<String>() {
            @Override
            public void updateUi(View v, Integer position, String item) {
                final TextView radioButton = (TextView)v.findViewById(R.id.radioButton);
                radioButton.setText(item);
                radioButton.setSelected(selectedPart.equals(item));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!radioButton.isSelected()) {
                            selectedPart = item;
                        }
                        radioButton.setSelected(!radioButton.isSelected());
                        buildPartItems();
                    }
                });
            }
        });
    }

    @BindClick(R.id.menuSearch )
    public void clickSearch(View v) {
        this.selectView.setVisibility(View.GONE);
        EventLogger.logEvent("click_st_lib_search");
        FlowUtil.startMovementSearch(getHostInterface());
    }
    /**
     * With the filter panel open, a save tap only closes it. Otherwise each id is repeated once
     * per selected group, in the map's insertion order: {5→2, 9→1, 7→0} yields [5, 5, 9], sent as
     * JSON under the "movement" extra.
     */
    @BindClick(R.id.menuSave )
    public void clickSave(View v) {
        if (selectView.getVisibility() == View.VISIBLE) {
            selectView.setVisibility(View.GONE);
            return;
        }
        List<Long> selectedMovementIds = new ArrayList<Long>();
        for(Map.Entry<Long, Integer> entry : adapter.getSelects().entrySet()) {
            if (entry.getValue() == null || entry.getValue().intValue() <= 0) {
                continue;
            }
            for(int i=0;i<entry.getValue().intValue();i++) {
                selectedMovementIds.add(entry.getKey());
            }
        }

        Intent intent = new Intent();
        intent.putExtra("movement", JsonUtil.toJsonString(selectedMovementIds));
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * The save button is disabled while nothing is selected, and the badge shows the total group
     * count.
     */
    private void updateSaveBadge() {
        int total = this.adapter.getTotalSelectCount();

        this.menuSaveBadge.setText(total + "");
        this.menuSaveBadge.setVisibility(total > 0 ? View.VISIBLE : View.GONE);

        this.saveFrameLayout.setEnabled(total > 0);

    }

    @BindObj
    MovementItemAdapter adapter ;
    @Override
    protected void init(Bundle savedInstanceState) {
        // The starting part comes from the bundle; null or blank falls back to "不限".
        selectedPart = savedInstanceState.getString("KEY_S_MOVEMENT_PART");
        if (selectedPart == null || selectedPart.trim().length() == 0) {
            selectedPart = "不限";
        }
        partText.setText(selectedPart);

        this.listView.setAdapter(this.adapter);

        this.buildPartItems();
        this.buildInstrumentItems();
        this.buildGenderItems();

        // A calling activity exists only when this screen was started for a result, which turns on
        // select mode: search hidden, save shown, count buttons on each row.
        boolean selectMode = this.getCallingActivity() != null;
        this.searchView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        this.saveFrameLayout.setVisibility(selectMode ? View.VISIBLE : View.GONE);

        // The passed-in count of items held elsewhere lowers how many more groups the adapter lets
        // the user add.
        this.adapter.setShowSelect(selectMode, savedInstanceState.getInt("KEY_I_NON_SELECT_COUNT", 0));
        this.adapter.setListener(new MovementItemAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                updateSaveBadge();
            }
        });

        this.reloadUiNow();
    }

    /**
     * Back first closes an open filter panel; only when it is already hidden does it leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (this.selectView.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            this.selectView.setVisibility(View.GONE);
        }
    }

    /**
     * The notifier is ignored; each reload searches with the current part, instrument and gender.
     * Results are applied through MainThreadUtil.runOnUiThread because adapter and view updates
     * belong on the UI thread; hidden movements are dropped by setMovements(movements, false), and
     * an empty result hides the list and shows blankView.
     */
    @Override
    protected void reloadUi(ModelNotifier notenum) {
        MovementManager.getInstance().search(selectedPart, selectedInstrument, gender,false, new Callback2<List<MovementBean>>() {
            @Override
            public void callback(final List<MovementBean> movements) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setMovements(movements, false);
                        adapter.notifyDataSetChanged();

                        listView.setVisibility(movements.size() > 0 ? View.VISIBLE : View.GONE);
                        blankView.setVisibility(movements.size() > 0 ? View.GONE : View.VISIBLE);

                        updateSaveBadge();
                    }
                });
            }
        });
    }
}
