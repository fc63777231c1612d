/*
 * Collects a comment on a structured-training feed and posts it through FeedManager. A comment has
 * trimmed text of up to 100 characters, a star rating and any chosen labels. init reads the feed
 * and the optional session extras from the bundle, then seeds the rating and label list from a
 * cached hint. refreshLabels and updateInputState keep the label chips, the send button and the
 * remaining-character count in step with that shared state. A new label comes back through
 * onActivityResult under request code 1001 as a "label" extra. Every close passes through the
 * overridden finish, which can open the train-finish screen.
 */
package com.valnovio.talrizo.module.movement.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StSquareCommentHintResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.RatingBar;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@BindLayout(R.layout.square_comment_edit)
public class SquareCommentEditActivity extends BaseActivityPh {

    /**
     * Parsed from the "KEY_O_ST_FEED" JSON; init closes the screen when it is missing or has stId
     * 0.
     */
    FeedBean feed;
    String uuid;
    /**
     * Boxed so that null means the bundle carried 0 or no value; finish only opens the
     * train-finish screen when this is set.
     */
    Long uthId;
    int kcal;
    int time;
    /**
     * Also null when the bundle value was 0, so only real ids reach FlowUtil.startTrainFinish.
     */
    Integer planId, planItemId;
    @BindView(R.id.leftText)
    TextView leftWords;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.labels)
    ViewGroup labelContainer;
    @BindView(R.id.ratingBar)
    RatingBar ratingBar;

    private void submitComment() {
        this.showDefaultLoading();
        // the rating step is sent doubled
        FeedManager.getInstance().requestCommentStFeed(this.getContext(), this.feed, editText.getText().toString().trim(), ratingBar.getStep() << 1, joinSelectedLabels(), new ActionTask.ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean o) {
                dismissLoading();
                if (ResponseBean.isSuccess(o)) {
                    finish();
                } else {
                    showNetworkError(o);
                }
            }
        });
    }

    /**
     * Matched in onActivityResult to route the label screen's result back here.
     */
    final int requestCodeLabel = 1001;
    private String joinSelectedLabels() {
        return TextUtils.join(",", selectedLabels);
    }

    private void refreshLabels() {
        for (int i = 0; i < labels.size(); i++) {
            View c = null;
            // Reuses every existing child except the last one, which is the add button, and
            // inflates a chip only when no child is left to reuse.
            if (i < labelContainer.getChildCount() - 1) {
                c = labelContainer.getChildAt(i);
            } else {
                c = LayoutInflater.from(this.getContext()).inflate(R.layout.square_comment_edit_label, labelContainer, false);
            }
            // A freshly inflated chip has no parent, so it is inserted just before the add button
            // to keep that button last.
            if (c.getParent() == null) labelContainer.addView(c, labelContainer.getChildCount() - 1);
            c.setVisibility(View.VISIBLE);
            TextView labelText = (TextView) c.findViewById(R.id.labelText);
            String label = labels.get(i);
            labelText.setText(label);
            c.setSelected(selectedLabels.contains(label));
            // Each tap toggles the chip's label in selectedLabels and then rebuilds all chips, so
            // the selected state of every chip is recomputed from the set.
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedLabels.contains(label)) {
                        selectedLabels.remove(label);
                    } else {
                        selectedLabels.add(label);
                    }
                    refreshLabels();
                }
            });
        }
        // Chips beyond the current label count stay in the container but are hidden, so later
        // refreshes can reuse them.
        for (int i = labels.size(); i < labelContainer.getChildCount() - 1; i++) {
            labelContainer.getChildAt(i).setVisibility(View.GONE);
        }
        // a selected label counts for send, so the button follows the labels
        updateInputState();
        // the last child is the add-label button
        labelContainer.getChildAt(labelContainer.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlowUtil.startSquareCommentLabelAdded(getHostInterface(), requestCodeLabel);
            }
        });
    }

    private void updateInputState() {
        String s = editText.getText().toString();
        // Send is enabled when the trimmed text is non-empty or at least one label is selected,
        // and only when a rating step above 0 is set. Whitespace-only text with no labels stays
        // disabled.
        getNavBar().getMenuImage().setEnabled((s.trim().length() > 0 || selectedLabels.size() > 0) && ratingBar.getStep() > 0);
        // The count uses the untrimmed length, so 30 typed characters including spaces leave 70.
        leftWords.setText("剩" + (maxLength - s.length()) + "字");
    }

    @Override
    public void finish() {
        // Runs on every close, including back presses and a successful submit. The train-finish
        // screen therefore follows whenever the feed has an stId, a uthId was passed and the
        // training is in MovementManager's cache.
        if (this.feed != null && this.feed.getStId() != 0 && uthId != null) {
            StructuredTrainingBean st = MovementManager.getInstance().getSt(this.feed.getStId());
            if (st != null) {
                FlowUtil.startTrainFinish(this.getHostInterface(), st, uuid, uthId, kcal, time, 2, planId, planItemId);
            }
        }
        super.finish();
    }

    final int maxLength = 100;
    @Override
    protected void init(Bundle bundle) {
        this.feed = JsonUtil.fromJsonString(bundle.getString("KEY_O_ST_FEED"), FeedBean.class);
        // Closing here returns before any view is wired. The finish override does nothing extra
        // because the feed check fails.
        if (this.feed == null || this.feed.getStId() == 0) {
            this.finish();
            return;
        }

        this.uuid = bundle.getString("KEY_S_UUID");
        long tmpUthId = bundle.getLong("KEY_L_UTHID", 0);
        // A zero id is treated as absent and leaves uthId null.
        if (tmpUthId != 0) this.uthId = tmpUthId;
        this.kcal = bundle.getInt("KEY_I_KCAL");
        this.time = bundle.getInt("KEY_I_TIME");
        int tmpPlanId = bundle.getInt("KEY_I_PLAN_ID", 0);
        int tmpPlanItemId = bundle.getInt("KEY_I_PLAN_ITEM_ID", 0);
        if (tmpPlanId != 0) this.planId = tmpPlanId;
        if (tmpPlanItemId != 0) this.planItemId = tmpPlanItemId;

        String tmpLabels = bundle.getString("KEY_S_LABELS");
        // Labels passed in the bundle keep their order and any duplicates, since labels is a plain
        // list.
        String[] tmpLabels1 = tmpLabels != null ? tmpLabels.split(",") : null;
        if (tmpLabels1 != null) labels.addAll(Arrays.asList(tmpLabels1));

        this.getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });
        // Caps the text at maxLength, so the remaining count stays at 0 or above.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateInputState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ratingBar.setListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingBarCheckedChange(RatingBar ratingBar) {
                updateInputState();
            }
        });

        StSquareCommentHintResponseBean hint = FeedManager.getInstance().getStSquareCommentHint(this.feed.getId());
        if (hint != null) {
            if (hint.getLastRating() != 0) {
                // Reverses the doubling done on submit, so a stored 6 restores step 3; an odd
                // value such as 7 also becomes 3.
                ratingBar.setStep(hint.getLastRating() >> 1);
            }
            // Hint labels are used only when the bundle supplied none; a failure while splitting
            // them leaves the list empty.
            if (labels.size() == 0 && hint.getLabels() != null) {
                try {
                    labels.addAll(Arrays.asList(hint.getLabels().split(",")));
                } catch (Exception e) {
                }
            }
        }
        updateInputState();
        refreshLabels();
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeLabel) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String label = data.getStringExtra("label");
                if (label != null && label.trim().length() > 0) {
                    // The new label is appended and selected at once, so it counts toward enabling
                    // send straight away.
                    labels.add(label);
                    selectedLabels.add(label);
                    refreshLabels();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    List<String> labels = new ArrayList<String>();
    /**
     * Tracks the chosen label strings; chip selection and the joined submit value both read from
     * it.
     */
    UniqueList<String> selectedLabels = new UniqueList<String>();
}
