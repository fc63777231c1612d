/*
 * Height and weight step with two rulers seeded from the current user, each mirroring its value
 * into a text view and back onto the user as a string while it moves. When the user has no height
 * or weight yet, gender-based defaults are written onto the user before the rulers read them. The
 * next button reports both ruler values, cut to ints, to the host activity through
 * HeightWeightListener.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.ruler.Ruler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.app.FontManager;

@BindLayout(R.layout.login_fill_weight_height)
public class UserHeightWeightLoginFragment extends BaseFragmentPh {
    @BindView(R.id.heightRuler)
    Ruler heightRuler;
    @BindView(R.id.weightRuler)
    Ruler weightRuler;

    @BindView(R.id.userHeight)
    TextView heightTextView;
    @BindView(R.id.userWeight)
    TextView weightTextView;

    @BindView(R.id.userHeightUnit)
    TextView heightUnitTextView;
    @BindView(R.id.userWeightUnit)
    TextView weightUnitTextView;

    /**
     * The host activity must implement this; submitHeightWeight casts getActivity() to it.
     */
    public interface HeightWeightListener {
        public void onNextStepAfterUserHeightWeight(int height, int weight);
    }

    @BindClick(R.id.nextStep)
    public void onNextButtonClicked(View v) {
        submitHeightWeight();
    }

    private void submitHeightWeight() {
        // The keyboard is hidden first. The int casts drop the fraction, so 65.7 is reported as
        // 65. Any exception, such as a host lacking the interface or a null activity, is
        // swallowed, and the step does not advance.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewUtil.hideSoftKeyboard(getActivity());
                    ((HeightWeightListener) getActivity()).onNextStepAfterUserHeightWeight((int) heightRuler.getValue(), (int) weightRuler.getValue());
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        final UserBean user = ContextManager.getInstance().getCurrentUser();
        // If either value is missing, both are replaced: gender 1 gets 60 and 170, and any other
        // gender, including 0, gets 50 and 160. So a stored height of "175" with an empty weight
        // and gender 1 ends up as 170.
        if (TextUtils.isEmpty(user.getWeight()) || TextUtils.isEmpty(user.getHeight())) {
            if (user.getGender() == 1) {
                user.setWeight("60");
                user.setHeight("170");
            } else {
                user.setWeight("50");
                user.setHeight("160");
            }
        }
        // Ruler changes store the float's string form, so a move to 65 stores "65.0", not "65".
        weightRuler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
            @Override
            public void onRulerValueChange(float oldValue, float newValue) {
                weightTextView.setText(String.valueOf(newValue));
                user.setWeight(String.valueOf(newValue));
            }
        });

        heightRuler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
            @Override
            public void onRulerValueChange(float oldValue, float newValue) {
                heightTextView.setText(String.valueOf(newValue));
                user.setHeight(String.valueOf(newValue));
            }
        });
        weightRuler.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        weightTextView.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        weightUnitTextView.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));


        heightRuler.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        heightTextView.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        heightUnitTextView.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

        try {
            // Values are read back from the user, so the defaults set above apply; a non-numeric
            // stored string makes parseFloat throw, which is printed and leaves the rest of this
            // block undone.
            heightRuler.setValue(Float.parseFloat(ContextManager.getInstance().getCurrentUser().getHeight()));
            weightRuler.setValue(Float.parseFloat(ContextManager.getInstance().getCurrentUser().getWeight()));
            heightTextView.setText(ContextManager.getInstance().getCurrentUser().getHeight());
            weightTextView.setText(ContextManager.getInstance().getCurrentUser().getWeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }
}
