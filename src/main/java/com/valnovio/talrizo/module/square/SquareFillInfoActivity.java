/*
 * Collects the description and notes for sharing a structured training, builds a feed record from
 * them and the training, and opens a submit screen with it. init parses the training and an
 * optional earlier feed from JSON extras, fills the fields, wires the title-bar menu, and asks the
 * server for any movements of the training that TrainingManager doesn't know yet. The menu opens
 * the submit screen with collectFeed's result under request code 1001. When that screen returns
 * OK, its "feed" extra is passed back to this screen's caller and the screen closes. The protocol
 * box starts selected and controls whether the menu text is enabled.
 */
package com.valnovio.talrizo.module.square;

import android.app.Activity;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.StFeedBean;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.structed.StructedMovementBean;
import com.talrizo.core.bean.structed.StructedTrainingBean;
import com.talrizo.core.business.common.ConfigManager;
import com.talrizo.core.business.common.UserManager;
import com.talrizo.core.business.training.TrainingManager;
import com.talrizo.core.collection.ItemList;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.ActivityLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@BindLayout(R.layout.square_fill_info)
public class SquareFillInfoActivity extends BaseActivityPh {

    @BindView(R.id.stTitle)
    EditText titleEdit;

    @BindView(R.id.stDesc)
    EditText descEdit;
    @BindView(R.id.stMatters)
    EditText mattersEdit;

    @BindView(R.id.protocolCheckBox)
    View protocolCheckBox;

    /**
     * Training being shared; init closes the screen when parsing yields null, before any field is
     * filled.
     */
    StructedTrainingBean st;
    /**
     * Earlier feed to edit, or null; collectFeed fills and returns this same object when present,
     * otherwise a new one.
     */
    StFeedBean feed;

    /**
     * Request code for the submit screen; onActivityResult matches on it to forward that screen's
     * result.
     */
    final int requestCode = 1001;

    /**
     * Gathers the ids of the training's movements that TrainingManager can't find and queries them
     * in one request, reloading the screen's data on success; nothing is sent when every movement
     * is already known.
     */
    private void fetchMissingMovements() {
        if (st != null) {
            ItemList<Long> mids = new ItemList<Long>();
            for (StructedMovementBean mt : st.getContentObj()) {
                if (TrainingManager.getInstance().getMovement(mt.getmId()) == null) {
                    mids.add(mt.getmId());
                }
            }

            if (mids.size() > 0) {
                TrainingManager.getInstance().queryMovements(getContext(), mids, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                    @Override
                    public void actionFinished(ActionRequest resultCode, ActionResponse message, GetMovementsResponsebean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            loadData();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onLoadData(ModelNotifier state) {

    }

    @Override
    protected void init(Bundle data) {
        // A missing or unparsable training ends the screen here.
        st = JsonUtil.fromJson(data.getString("KEY_O_ST"), StructedTrainingBean.class);

        if (st == null) {
            finish();
            return;
        }

        feed = JsonUtil.fromJson(data.getString("KEY_O_ST_FEED"), StFeedBean.class);

        titleEdit.setText(st.getTitle());
        // Puts the cursor after the prefilled text.
        titleEdit.setSelection(titleEdit.length());

        if (feed != null) {
            // Errors while prefilling from the earlier feed are ignored, leaving the remaining
            // fields as they are.
            try {
                descEdit.setText(feed.getStDesc());
                descEdit.setSelection(descEdit.length());

                mattersEdit.setText(feed.getStMatters());
                mattersEdit.setSelection(mattersEdit.length());

                descEdit.requestFocus();
            } catch (Exception e) {
            }
        }

        // Starts accepted; onProtocolCheckBoxClicked toggles it together with the menu text's
        // enabled state.
        protocolCheckBox.setSelected(true);

        getTitleBar().setOnMenuClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is the only required field, and text made only of whitespace
                // counts as empty.
                if (descEdit.getText().toString().trim().length() == 0) {
                    ViewUtil.showToast(getContext(), "介绍一下你的训练，让小伙伴们知道它的好~");
                } else {
                    ActivityLauncher.startSquareFeedSubmit(getActivity(), st, collectFeed(), requestCode);
                }
            }
        });

        fetchMissingMovements();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the base class; a cancelled submit leaves this
        // screen open.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Intent rdata = new Intent();
                // Passes the submit screen's "feed" extra through unchanged.
                rdata.putExtra("feed", data.getStringExtra("feed"));
                setResult(Activity.RESULT_OK, rdata);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @BindClick(R.id.protocolCheckBox)
    public void onProtocolCheckBoxClicked(View view) {
        // The menu text is enabled only while the box is selected.
        view.setSelected(!view.isSelected());
        getTitleBar().getMenuText().setEnabled(view.isSelected());
    }

    @BindClick(R.id.protocol)
    @Override
    public void onProtocolClicked(View view) {
        ActivityLauncher.startWebView(getContext(), ConfigManager.getInstance().getProtocolUrl());
    }

    /**
     * Fills the earlier feed, or a new one, from the training and the form. The duration is
     * divided by 1000 and cut to int, so 95500 gives 95. Body parts are ordered by how many
     * movements each has and joined with commas, so parts with 2, 5 and 3 movements come out in
     * the order 5, 3, 2. Title, description and notes are trimmed; create time is epoch
     * milliseconds and update time a Date.
     */
    StFeedBean collectFeed() {
        StFeedBean feed = this.feed;
        if (feed == null) {
            feed = new StFeedBean();
        }
        if (st != null) {
            feed.setStId(st.getId());
            feed.setStructId((int) st.getId());
            feed.setStTitle(titleEdit.getText().toString().trim());
            feed.setStTime((int) (TrainingManager.getInstance().calculateDuration(st, true, true) / 1000));
            List<StructedTrainingBean.PartGroup> parts = new ArrayList<StructedTrainingBean.PartGroup>(StructedTrainingBean.filterMovs(st).values());
            Collections.sort(parts, new Comparator<StructedTrainingBean.PartGroup>() {

                // parts with more movements come first
                private int compareParts(StructedTrainingBean.PartGroup part1, StructedTrainingBean.PartGroup part2) {
                    int size1 = part2.movs.size();
                    int size2 = part1.movs.size();
                    // Example: part1 with 4 movements and part2 with 2 gives size1 2 and size2 4,
                    // so the result is -1 and part1 sorts first.
                    return (size1 < size2) ? -1 : ((size1 == size2) ? 0 : 1);
                }

                @Override
                public int compare(StructedTrainingBean.PartGroup first, StructedTrainingBean.PartGroup t1) {
                    return compareParts(first, t1);
                }
            });
            List<String> partNames = new ArrayList<>();
            for (StructedTrainingBean.PartGroup p : parts) {
                partNames.add(p.part);
            }
            feed.setStPart(TextUtils.join(",", partNames));

            feed.setStSummary(StructedTrainingBean.getDesc(st, "，", true));
        }
        feed.setUserId(UserManager.getInstance().getCurrentUser().getId());

        feed.setCreateTime(System.currentTimeMillis());
        feed.setUpdateTime(new Date());

        feed.setStDesc(descEdit.getText().toString().trim());
        feed.setStMatters(mattersEdit.getText().toString().trim());

        return feed;
    }

}
