/*
 * Lists the user's saved custom training entries as tiles in a flow layout, followed by one add
 * tile. loadTrains runs on every onStart, copying FeedManager's custom trains into entries in
 * their map order and appending a null marker, then redraws. Tapping a tile opens the
 * add-or-update screen with a fresh type-3 TrainContext, filled in from the entry or left blank
 * for the add tile, using request code 101. Because the list is rebuilt on each start, entries
 * saved there appear here after returning. A RESULT_OK from that screen is passed upward and this
 * screen closes.
 */
package com.valnovio.talrizo.module.feed.feededit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.ui.layout.FlowLayout;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.activity_feed_edit_choose_custom_train_title)
public class FeedEditChooseCustomTrainTitleActivity extends BaseActivityPh {
    /**
     * Each entry pairs a training type (key) with its amount (value). A trailing null entry stands
     * for the add tile.
     */
    public List<Map.Entry<String, String>> entries = new ArrayList<>();
    final int requestCode = 101;
    @BindView(R.id.flowLayout)
    FlowLayout flowLayout;

    @Override
    protected void init(Bundle bundle) {
    }

    private void loadTrains() {
        LinkedHashMap<String, String> trains = FeedManager.getInstance().getCustomTrains();
        // Clearing first keeps repeated onStart calls from duplicating tiles or leaving more than
        // one add tile.
        entries.clear();
        entries.addAll(trains.entrySet());
        // trailing null entry is shown as the "add" item
        entries.add(null);

        reloadUiNow();

        reloadUiNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit returns without closing, so the user can pick another tile from the
        // list refreshed in onStart.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadTrains();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // One view from the single-item layout is built per element of entries, and the updater
        // below binds each view to its entry, including the null add marker.
        ViewUtil.buildSubItem((ViewGroup) findViewById(R.id.flowLayout), R.layout.activity_feed_edit_train_single_item, entries, new ViewUtil.ItemUpdater<Map.Entry<String, String>>() {
            @Override
            public void updateUi(View viewSub, Integer position, final Map.Entry<String, String> item) {
                FrameLayout layout = (FrameLayout) viewSub.findViewById(R.id.feedEditTrainItem);
                TextView textView = (TextView) layout.findViewById(R.id.feedEditTrainText);
                ImageView imageView = (ImageView) layout.findViewById(R.id.feedEditTrainAdd);
                if (item != null) {
                    textView.setText(item.getKey());
                    textView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden view's space in the FrameLayout,
                    // so text tiles and the add tile stay the same size.
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    textView.setText(null);
                    textView.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                }
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrainContext trainContext = new TrainContext();
                        trainContext.setType(3);
                        // For the add tile the context keeps an empty type and amount, so the next
                        // screen opens with blank fields and the keyboard on the title.
                        if (item != null) {
                            trainContext.setTrainingType(item.getKey());
                            trainContext.setTrainingVolume(item.getValue());
                        }

                        FlowUtil.startFeedEditAddOrUpdateCustomTrainTitle(getHostInterface(), trainContext, requestCode);
                    }
                });
            }
        });
    }
}
