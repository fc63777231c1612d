/*
 * Lets the user enter or edit one custom training entry (a training type and an amount) and then
 * continue to the feed editor with it. init reads a TrainContext from the launch bundle as JSON,
 * falls back to a fresh one, and forces its type to 3. reloadUi copies the context into the two
 * edit fields. The menu button writes the fields back into the context, saves the pair through
 * FeedManager, and opens the feed editor with request code 1001. When that editor returns
 * RESULT_OK, this screen reports RESULT_OK to its own caller and closes.
 */
package com.valnovio.talrizo.module.feed.feededit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.activity_feed_edit_add_custom_train_title)
public class FeedEditAddOrUpdateCustomTrainTitleActivity extends BaseActivityPh {

    @BindView(R.id.trainLinerLayout)
    ViewGroup parentView;
    /**
     * Used both to launch the feed editor and to recognise its answer in onActivityResult, so the
     * two must stay the same value.
     */
    final int requestCode = 1001;
    private TrainContext trainContext;
    @BindView(R.id.menuBack)
    ImageView menuBack;

    @BindView(R.id.trainTitle)
    EditText trainTitle;
    @BindView(R.id.trainTime)
    EditText trainTime;
    @BindView(R.id.trainVolume)
    TextView trainVolume;

    @BindView(R.id.referencVolumeContainer)
    ViewGroup volumeView;

    @Override
    protected void init(Bundle bundle) {
        // A missing key or unparsable JSON leaves trainContext null, which the next check replaces
        // with an empty context, so the rest of the class can assume it is non-null.
        trainContext = JsonUtil.fromJsonString(bundle.getString("KEY_O_TRAIN_CONTEXT"), TrainContext.class);
        if (trainContext == null) {
            trainContext = new TrainContext();
        }
        trainContext.setType(3);

        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = trainTitle.getText().toString().trim();
                String volume = trainTime.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // shows a toast; nothing is saved and nothing is launched.
                if (title.length() <= 0 || volume.length() <= 0) {
                    ViewUtil.showToast(getContext(), "请填写运动类型和运动时间");
                    return;
                }
                trainContext.setTrainingType(title);
                trainContext.setTrainingVolume(volume);
                // Saving happens before the editor is opened, so the pair stays stored even if the
                // user backs out of the editor; the chooser screen reloads this list on its next
                // onStart.
                FeedManager.getInstance().addUserCustomTrains(title, volume);

                FlowUtil.startFeedEdit(getHostInterface(), trainContext, requestCode);
            }
        });

        // Must run after trainContext is set, because reloadUi reads it to fill the fields.
        reloadUiNow();
        // The fields were just filled from the incoming context, so an empty title means a new
        // entry and the keyboard goes to the title field.
        if (trainTitle.length() == 0) {
            ViewUtil.showSoftKeyboard(this, trainTitle);
        }
        else {
            ViewUtil.showSoftKeyboard(this, trainVolume);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the feed editor's own request is handled here; any other code is passed to the base
        // class.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // Passing RESULT_OK up lets a caller that waits for it, such as the title chooser,
                // close as well, so the whole chain unwinds back to where it started.
                setResult(RESULT_OK);
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard when the screen leaves view, so it does not stay open over the next
        // screen.
        ViewUtil.hideSoftKeyboard(this);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        trainTitle.setText(trainContext.getTrainingType());
        // Moves the cursor to the end of the restored title so typing appends to it.
        trainTitle.setSelection(trainTitle.length());

        trainTime.setText(trainContext.getTrainingVolume());
    }
}
