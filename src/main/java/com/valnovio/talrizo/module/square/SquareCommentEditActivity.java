/*
 * Collects a rating, optional text and labels for a structured-training feed and posts them as a
 * comment. init reads the feed and follow-up values from its bundle and restores the last rating
 * and labels from the stored comment record. It also wires the text, rating and menu listeners,
 * with updateSubmitState keeping the submit button and remaining count current. Labels render as
 * reusable views placed ahead of an add view, and new labels come back from the label-add screen
 * through onActivityResult. Closing, whether after a successful post or otherwise, opens the
 * training result screen when the training is cached and a uuid was given.
 */
package com.valnovio.talrizo.module.square;

import android.content.Intent;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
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
import com.talrizo.core.bean.response.CommentRecordBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.square.SquareManager;
import com.talrizo.core.business.structured.StructuredTrainingManager;
import com.talrizo.core.collection.UniqueList;
import com.talrizo.core.ui.RatingBar;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.ActivityLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@BindLayout(id = R.layout.square_comment_edit)
public class SquareCommentEditActivity extends BaseActivityPh {

    @BindView(id = R.id.ratingBar)
    RatingBar ratingBar;

    @BindView(id = R.id.editText)
    EditText editText;

    @BindView(id = R.id.labels)
    ViewGroup labelContainer;

    @BindView(id = R.id.leftText)
    TextView remainingText;

    /**
     * Ties the label-add launch in refreshLabels to its handling in onActivityResult.
     */
    final int requestCodeLabelAdd = 1001;

    /**
     * Serves as both the input filter's cap and the base of the remaining-count text.
     */
    final int maxLength = 100;

    FeedBean feed;
    String uuid;
    Long uthId;
    int kcal;
    int time;
    Integer planId;
    Integer planItemId;

    /**
     * The labels offered, in display order; duplicates are kept.
     */
    List<String> labels = new ArrayList<String>();
    /**
     * Selection is tracked by label text, so two offered labels with equal text share one selected
     * state.
     */
    UniqueList<String> selectedLabels = new UniqueList<String>();

    private void updateSubmitState() {
        String text = editText.getText().toString();
        // Submit needs a nonzero rating plus either non-blank text or a selected label; rating 0
        // with text stays disabled, while rating 2 with only a label enables it.
        getTitleBar().getMenuImage().setEnabled((text.trim().length() > 0 || selectedLabels.size() > 0) && ratingBar.getStep() > 0);
        // Counts the untrimmed text, so 30 characters typed, spaces included, show 70 remaining.
        remainingText.setText("剩" + (maxLength - text.length()) + "字");
    }

    /**
     * Relies on the container's last child being the add-label view. Label i uses child i:
     * existing children before that view are reused, and new ones are inflated and inserted just
     * ahead of it. With the add view, one old child and three labels, child 0 is reused and two
     * views are inflated, which leaves four children.
     */
    private void refreshLabels() {
        for (int i = 0; i < labels.size(); i++) {
            final String label = labels.get(i);
            View child;
            if (i < labelContainer.getChildCount() - 1) {
                child = labelContainer.getChildAt(i);
            } else {
                child = LayoutInflater.from(getContext()).inflate(R.layout.square_comment_edit_label, labelContainer, false);
            }
            // Only freshly inflated views lack a parent, since inflate was told not to attach
            // them; reused children are already in place.
            if (child.getParent() == null) {
                labelContainer.addView(child, labelContainer.getChildCount() - 1);
            }
            child.setVisibility(View.VISIBLE);

            final TextView labelText = (TextView) child.findViewById(R.id.labelText);
            labelText.setText(label);
            child.setSelected(selectedLabels.contains(label));
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap toggles this label's selection and redraws every label so the new
                    // state shows.
                    if (selectedLabels.contains(label)) {
                        selectedLabels.remove(label);
                    } else {
                        selectedLabels.add(label);
                    }
                    refreshLabels();
                }
            });
        }

        // Children left over from an earlier, longer list are hidden, not removed, so later calls
        // can reuse them.
        for (int i = labels.size(); i < labelContainer.getChildCount() - 1; i++) {
            labelContainer.getChildAt(i).setVisibility(View.GONE);
        }
        labelContainer.getChildAt(labelContainer.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startLabelAddForResult(getActivity(), requestCodeLabelAdd);
            }
        });
    }

    private String getSelectedLabelsText() {
        // Joined with commas, the same separator that init splits on when reading labels.
        return TextUtils.join(",", selectedLabels);
    }

    private void submitComment() {
        showLoading();
        // The rating is sent doubled, so step 3 goes out as 6; init halves the stored value back.
        SquareManager.getInstance().commentStructuredFeed(getContext(), feed, editText.getText().toString().trim(), ratingBar.getStep() << 1, getSelectedLabelsText(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse info, ResponseBean resp) {
                hideLoading();
                if (ResponseBean.isSuccess(resp)) {
                    // Goes through the overridden finish, which may first open the training result
                    // screen.
                    finish();
                } else {
                    showNetworkError(resp);
                }
            }
        });

    }

    @Override
    protected void updateViews(ModelNotifier data) {

    }

    @Override
    public void finish() {
        // Launches the result screen before closing only with a nonzero training id, a uuid and a
        // cached training; on a cache miss it just closes. The early finish in init never
        // launches, because uuid is still null there.
        if (feed != null && feed.getStId() != 0 && uuid != null) {
            StructuredTrainingBean struct = StructuredTrainingManager.getInstance().getCachedTraining(feed.getStId());
            if (struct != null) {
                ActivityLauncher.startStructuredTrainingResult(getActivity(), struct, uuid, uthId, kcal, time, 2, planId, planItemId);
            }
        }
        super.finish();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // With no feed, or a zero training id, there is nothing to comment on, so the activity
        // closes at once.
        feed = JsonUtil.fromJson(savedInstanceState.getString("KEY_O_ST_FEED"), FeedBean.class);
        if (feed == null || feed.getStId() == 0) {
            finish();
            return;
        }

        uuid = savedInstanceState.getString("KEY_S_UUID");

        // 0 means absent and leaves uthId null; the plan ids below follow the same rule.
        long savedUthId = savedInstanceState.getLong("KEY_L_UTHID", 0);
        if (savedUthId != 0) {
            uthId = savedUthId;
        }

        kcal = savedInstanceState.getInt("KEY_I_KCAL", 0);
        time = savedInstanceState.getInt("KEY_I_TIME", 0);

        int savedPlanId = savedInstanceState.getInt("KEY_I_PLAN_ID", 0);
        int savedPlanItemId = savedInstanceState.getInt("KEY_I_PLAN_ITEM_ID", 0);
        if (savedPlanId != 0) {
            planId = savedPlanId;
        }
        if (savedPlanItemId != 0) {
            planItemId = savedPlanItemId;
        }

        String strLabels = savedInstanceState.getString("KEY_S_LABELS");
        String[] ls;
        // Labels arrive comma-separated; a missing string leaves the list empty.
        if (strLabels != null) {
            ls = strLabels.split(",");
        } else {
            ls = null;
        }
        if (ls != null) {
            labels.addAll(Arrays.asList(ls));
        }

        getTitleBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });

        // Caps the text at maxLength, so the count shown by updateSubmitState bottoms out at 0.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ratingBar.setListener(new RatingBar.OnStepChangeListener() {
            @Override
            public void onStepChanged(RatingBar bar) {
                updateSubmitState();
            }
        });

        CommentRecordBean lastRecord = SquareManager.getInstance().getCommentRecord(feed.getId());
        if (lastRecord != null) {
            if (lastRecord.getLastRating() != 0) {
                // Halves the stored rating back to a step, so 6 gives step 3 and an odd 7 also
                // gives 3; a stored 0 leaves the bar untouched.
                ratingBar.setStep(lastRecord.getLastRating() >> 1);
            }
            // The record's labels are a fallback used only when the bundle gave none, and a split
            // failure is ignored.
            if (labels.size() == 0 && lastRecord.getLabels() != null) {
                try {
                    labels.addAll(Arrays.asList(lastRecord.getLabels().split(",")));
                } catch (Exception e) {

                }
            }
        }
        // Runs once after the rating and labels are restored, so the button, count and label views
        // match them before any edit.
        updateSubmitState();
        refreshLabels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeLabelAdd) {
            if (resultCode == RESULT_OK && data != null) {
                String label = data.getStringExtra("label");
                // A blank result is ignored; a new label is appended and selected at once.
                if (label != null && label.trim().length() > 0) {
                    labels.add(label);
                    selectedLabels.add(label);
                    refreshLabels();
                }
            }
        } else {
            // Other request codes are left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
