/*
 * Lets the user enter a training name and training volume for the feed held by FeedEditActivity2,
 * then moves on to FeedShareFragment, or back to FeedTrainTitleChooseFragment. init takes the
 * activity's feed and calls reloadUiNow. reloadUi fills both fields from that feed, shows a stored
 * reference volume for the name while the volume field is empty, and attaches the click handlers
 * and text watchers. Each watcher caps its field at 10 characters, refreshes the reference line
 * and the next-step button, and writes the field values back into the shared feed as the user
 * types.
 */
package com.valnovio.talrizo.module.feed.feededit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.business.moment.FeedManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.util.ViewUtil;

/**
 *  添加自定义的训练
 */
public class FeedAddCustomTrianTitileFragment extends BaseFragmentPh {


    /**
     * Refers to the activity's own feed object, so every setter call here changes the same object
     * the other steps read.
     */
    private FeedBean newFeed;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_edit_add_custom_train_type, container, false);
        return view;
    }

    @Override
    protected void init(Bundle args) {
        ((TextView) findViewById(R.id.actionBarTitle)).setText("增加训练描述");
        // Must run before reloadUiNow, because reloadUi reads the training type and volume from
        // this feed.
        newFeed = ((FeedEditActivity2) getActivity()).feed;
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
        findViewById(R.id.menuSend).setVisibility(View.GONE);
        findViewById(R.id.nextStep).setVisibility(View.VISIBLE);

        String trainingType = newFeed.getTrainingType();
        String trainingVolume = newFeed.getTrainingVolume();
        // Looks up a stored volume for the feed's current type; the result is shown only while the
        // feed has no volume yet.
        String referencVolume =  FeedManager.getInstance().getCustomTrains(trainingType);

        EditText trainTitle = (EditText) findViewById(R.id.trainTitle);
        EditText trainTime = (EditText) findViewById(R.id.trainTime);
        View nextStep = findViewById(R.id.nextStep);

        View referencVolumeContainer =  findViewById(R.id.referencVolumeContainer);
        TextView reference = (TextView) findViewById(R.id.referencVolume);


        // With an empty type the field shows placeholder hint text and no text; otherwise the type
        // becomes both the hint and the text.
        trainTitle.setHint(TextUtils.isEmpty(trainingType) ? "请输入训练名称" : trainingType);
        trainTitle.setText(TextUtils.isEmpty(trainingType) ? null : trainingType);

        trainTime.setHint(TextUtils.isEmpty(trainingVolume) ? "请输入训练量" : trainingVolume);
        trainTime.setText(TextUtils.isEmpty(trainingVolume) ? null : trainingVolume);

        // Enabled only when both the type and the volume are non-empty, the same rule
        // reloadNextStepBtnStatus applies to the live field text.
        nextStep.setEnabled(!TextUtils.isEmpty(trainingType) && !TextUtils.isEmpty(trainingVolume));

        // The text and the visibility use the same condition, so the container is visible only
        // when it has text. Example: a stored volume of "5km" with an empty feed volume shows
        // "5km"; once the feed has a volume, the container is hidden.
        reference.setText(!TextUtils.isEmpty(referencVolume) && TextUtils.isEmpty(trainingVolume) ? referencVolume : null);
        referencVolumeContainer.setVisibility((TextUtils.isEmpty(referencVolume) || !TextUtils.isEmpty(trainingVolume)) ? View.GONE: View.VISIBLE);

        findViewById(R.id.menuBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMenueBack();
            }
        });
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNextStep();
            }
        });

        // onTextChanged truncates the text, and afterTextChanged then reads the settled field text
        // to refresh the reference line and the button.
        trainTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doTrainTitleTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                reloadReferenceVolumeUI();
                reloadNextStepBtnStatus();
            }
        });
        trainTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doTrainTimeTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                reloadReferenceVolumeUI();
                // Runs before reloadNextStepBtnStatus, so the feed volume is updated before the
                // button state and the type are written.
                doTrianTimeTextChanged();
                reloadNextStepBtnStatus();
            }

        });
    }

    /**
     * Works like the reference lines in reloadUi, but uses the trimmed text now in the fields
     * instead of the feed values, so the hint follows the name as it is typed.
     */
    private void reloadReferenceVolumeUI() {
        EditText trainTitle = (EditText) findViewById(R.id.trainTitle);
        EditText trainVolume = (EditText) findViewById(R.id.trainTime);

        String title = trainTitle.getText().toString().trim();
        String volume = trainVolume.getText().toString().trim();

        String referencVolume = FeedManager.getInstance().getCustomTrains(title);


        View referencVolumeContainer =  findViewById(R.id.referencVolumeContainer);
        TextView reference = (TextView) findViewById(R.id.referencVolume);


        reference.setText(!TextUtils.isEmpty(referencVolume)&& TextUtils.isEmpty(volume) ?  referencVolume: null);

        referencVolumeContainer.setVisibility((TextUtils.isEmpty(referencVolume)|| !TextUtils.isEmpty(volume))?View.GONE:View.VISIBLE);

    }

    /**
     * Writes only a non-empty trimmed volume, so clearing the field keeps the last non-empty
     * volume in the feed.
     */
    private void  doTrianTimeTextChanged(){
        EditText trainTime = (EditText) findViewById(R.id.trainTime);
        String volume = trainTime.getText().toString().trim();
        if(!TextUtils.isEmpty(volume)){
            newFeed.setTrainingVolume(volume);
        }
    }

    /**
     * Copies the trimmed title into the feed only when both fields are non-empty.
     */
    public void  reloadNextStepBtnStatus() {

        EditText trainTitle = (EditText) findViewById(R.id.trainTitle);
        EditText trainVolume = (EditText) findViewById(R.id.trainTime);
        String title = trainTitle.getText().toString().trim();
        String volume = trainVolume.getText().toString().trim();

        findViewById(R.id.nextStep).setEnabled(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(volume));
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(volume)) {
            newFeed.setTrainingType(title);
        }
    }

    /**
     * Keeps the first 10 characters, so pasting 12 characters leaves 10. setText fires this
     * watcher again with length 10, which is not over the limit, so the recursion stops after one
     * round. setSelection puts the cursor back at the end.
     */
    private void doTrainTitleTextChanged(CharSequence s) {
        if (s.length() > 10) {
            EditText trainTitle = (EditText) findViewById(R.id.trainTitle);
            trainTitle.setText(s.subSequence(0, 10));
            trainTitle.setSelection(trainTitle.length());
        }
    }

    private void doTrainTimeTextChanged(CharSequence s) {
        if (s.length() > 10) {
            EditText trainTime = (EditText) findViewById(R.id.trainTime);
            trainTime.setText(s.subSequence(0, 10));
            trainTime.setSelection(trainTime.length());
        }
    }


    /**
     * The volume is not checked here; normally the next-step button is enabled only when both
     * trimmed fields are non-empty.
     */
    private void doNextStep() {

        String title = "";
        String volume = "";
        EditText trainTitle = (EditText) findViewById(R.id.trainTitle);
        EditText trainTime = (EditText) findViewById(R.id.trainTime);

        if (trainTitle.getText() != null) {
            title = trainTitle.getText().toString();
        }
        if (trainTime.getText() != null) {
            volume = trainTime.getText().toString();
        }

        // A name made only of spaces fails the trim check and only shows a toast, so the user
        // stays on this screen.
        if (TextUtils.isEmpty(title) || (title.trim().length() <= 0)) {
            ViewUtil.showToast(getContext(), "训练名称不能为空且不能只有空格字符");
        }else{
            // FeedManager gets the trimmed name, while the feed gets the name as typed. The volume
            // is passed as typed in both calls.
            FeedManager.getInstance().addUserCustomTrains(title.trim(), volume);
            newFeed.setTrainingType(title);
            newFeed.setTrainingVolume(volume);
            // commitAllowingStateLoss also commits after the activity has saved its state, at the
            // cost of losing the change if that state is later restored.
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl).replace(R.id.content, new FeedShareFragment()).commitAllowingStateLoss();
        }
    }



    private void doMenueBack() {

        EditText trainTitle = (EditText) findViewById(R.id.trainTitle);
        EditText trainTime = (EditText) findViewById(R.id.trainTime);

        String title = trainTitle.getText() != null ? trainTitle.getText().toString() : "";
        String time = trainTime.getText() != null ? trainTime.getText().toString() : "";

        // Goes back to the name grid without clearing anything, so values the watchers already
        // wrote stay in the feed.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr).replace(R.id.content, new FeedTrainTitleChooseFragment()).commitAllowingStateLoss();
    }


    /**
     * If a name is already present, the keyboard opens on the volume field; otherwise it opens on
     * the name field.
     */
    public void onStart() {
        super.onStart();
        EditText trainTitle =  (EditText)findViewById(R.id.trainTitle);
        if(trainTitle.getText().toString().trim().length() >0  ){
            ViewUtil.showSoftKeyboard(getActivity(), findViewById(R.id.trainTime));
        }else{
            ViewUtil.showSoftKeyboard(getActivity(), findViewById(R.id.trainTitle));
        }
    }

    public void onStop() {
        super.onStop();
        // Hides the keyboard opened in onStart when the fragment stops.
        ViewUtil.hideSoftKeyboard(getActivity());
    }

}
