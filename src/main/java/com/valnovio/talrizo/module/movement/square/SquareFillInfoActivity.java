/*
 * Form where the user fills in a title, a description and notes before publishing a structured
 * training. init loads the training and an optional existing feed from the bundle and prefills the
 * fields. It also asks the server for any movements of the training missing from the local cache.
 * The menu button requires a description, then builds a FeedBean and opens the confirm screen with
 * request code 1001. An OK result from that screen is passed up with its "feed" extra. A terms
 * checkbox starts checked and toggles whether the menu text is enabled.
 */
package com.valnovio.talrizo.module.movement.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.square_fill_info)
public class SquareFillInfoActivity extends BaseActivityPh {

    StructuredTrainingBean training;
    FeedBean feed;
    @BindView(R.id.stTitle)
    EditText stTitle;
    @BindView(R.id.stDesc)
    EditText desc;
    @BindView(R.id.stMatters)
    EditText matters;

    @Override
    protected void init(Bundle savedInstanceState) {
        this.training = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_ST"), StructuredTrainingBean.class);
        // Without a training there is nothing to publish, so the screen closes at once.
        if (training == null) {
            finish();
            return;
        }
        this.feed = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_ST_FEED"), FeedBean.class);

        stTitle.setText(this.training.getTitle());
        stTitle.setSelection(stTitle.length());
        // Only an existing feed prefills the description and notes; the cursor goes to the end of
        // each field and focus goes to the description.
        if (this.feed != null) {
            try {
                desc.setText(this.feed.getStDesc());
                desc.setSelection(desc.length());
                matters.setText(this.feed.getStMatters());
                matters.setSelection(matters.length());
                desc.requestFocus();
            } catch (Exception e) {
            }
        }

        // Starts checked. The menu text's enabled state is changed only by the checkbox click
        // handler.
        protocolCheckBox.setSelected(true);

        this.getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description is the only required field; an empty title or empty notes still
                // go through.
                if (desc.getText().toString().trim().length() == 0) {
                    ViewUtil.showToast(getContext(), "介绍一下你的训练，让小伙伴们知道它的好~");
                } else {
                    // A fresh buildFeed call runs on every tap, so the confirm screen always sees
                    // the current field values.
                    FlowUtil.startSquareConfirm(getHostInterface(), training, buildFeed(), requestCodeConfirm);
                }

            }
        });

        queryMissingMovements();
    }

    final int requestCodeConfirm = 1001;

    private void queryMissingMovements() {
        if (this.training != null) {
            // Gathers the movement ids of training items that have no cached movement; a single
            // query fetches them all.
            List<StructuredTrainingItem> items = this.training.getContentObj();
            UniqueList<Long> missingIds = new UniqueList<Long>();
            for (StructuredTrainingItem i : items) {
                if (MovementManager.getInstance().getCachedMovement(i.getmId()) == null) {
                    missingIds.add(i.getmId());
                }
            }
            if (missingIds.size() > 0) {
                MovementManager.getInstance().queryMovementsByIds(this.getContext(), missingIds, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse request1, GetMovementsResponsebean o) {
                        if (ResponseBean.isSuccess(o)) {
                            // Redraws the screen only after a successful fetch; a failed fetch is
                            // dropped without notice.
                            reloadUiNow();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reuses the feed passed in when there is one, so its other fields are kept. Each call
     * overwrites that same object with the current values.
     */
    FeedBean buildFeed() {
        FeedBean f = this.feed;
        if (f == null) f = new FeedBean();
        if (this.training != null) {
            f.setStId(training.getId());
            f.setStructId((int) training.getId());
            f.setStTitle(stTitle.getText().toString().trim());
            long totalTime = MovementManager.getInstance().getTrainTotalTime(training, true, true);
            // The total time is divided by 1000 and truncated, so 1,830,499 becomes 1830.
            f.setStTime((int) (totalTime / 1000));

            Map<String, StructuredTrainingBean.MovPartCat> map = StructuredTrainingBean.filterMovs(training);
            List<StructuredTrainingBean.MovPartCat> movPartCats = new ArrayList<StructuredTrainingBean.MovPartCat>(map.values());
            // parts with more movements come first
            Collections.sort(movPartCats, new Comparator<StructuredTrainingBean.MovPartCat>() {
                @Override
                public int compare(StructuredTrainingBean.MovPartCat movPartCat, StructuredTrainingBean.MovPartCat movPartCat2) {
                    // The comparison is reversed to sort in descending order. Movement counts 2, 5
                    // and 3 sort as 5, 3, 2. Collections.sort is stable, so parts with equal
                    // counts keep the map's value order.
                    int x = movPartCat2.movs.size();
                    int y = movPartCat.movs.size();
                    return x < y ? -1 : (x == y ? 0 : 1);
                }
            });
            List<String> parts = new ArrayList<String>();
            for (StructuredTrainingBean.MovPartCat c : movPartCats) {
                parts.add(c.part);
            }
            // Part names are joined with commas in that order, for example "A,B".
            f.setStPart(TextUtils.join(",", parts));
            f.setStSummary(StructuredTrainingBean.getDesc(training, "，", true));
        }
        f.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        // The creation time is set anew in milliseconds on every build, while the update time is
        // set as a Date.
        f.setCreateTime(System.currentTimeMillis());
        f.setUpdateTime(new Date());
        f.setStDesc(desc.getText().toString().trim());
        f.setStMatters(matters.getText().toString().trim());
        return f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeConfirm) {
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent();
                // Forwards the confirm screen's feed JSON unchanged and closes this form as well.
                // Other result codes leave the form open.
                i.putExtra("feed", data.getStringExtra("feed"));
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
    }

    @BindView(R.id.protocolCheckBox)
    View protocolCheckBox;

    @BindClick(R.id.protocolCheckBox)
    public void onProtocolCheckBoxClicked(View v) {
        v.setSelected(!v.isSelected());
        // Unchecking the terms box disables the menu text, and checking it enables the text again.
        this.getNavBar().getMenuText().setEnabled(v.isSelected());
    }

    @BindClick(R.id.protocol)
    public void onProtocolClicked(View v) {
        // Opens the user-terms page from the system configuration in a web view.
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getUserTermsUrl());
    }
}
