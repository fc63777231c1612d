/*
 * Training goal step showing four options as selectable views; when trainGoal matches one of the
 * four strings, exactly that view is marked. On first init the goal comes from the current user,
 * defaulting to the string the loseWeight view uses and writing that default back to the user.
 * Taps change trainGoal and redraw, and the next button hands the string to the host through
 * TrainGoalListener.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

@BindLayout(R.layout.fragment_login_trainintent)
public class UserTrainGoalFragment extends BaseFragmentPh {
    @BindView(R.id.loseWeight)
    View loseWeight;
    @BindView(R.id.bodyForm)
    View bodyForm;
    @BindView(R.id.increaseMuscle)
    View increaseMuscle;
    @BindView(R.id.yoga)
    View yoga;

    /**
     * Stays null until init first runs; when the host reuses this instance, later inits keep the
     * last tap instead of reading the user again.
     */
    private String trainGoal = null;

    public interface TrainGoalListener {
        public void onNextStepAfterTrainGoal(String trainGoal);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if(trainGoal == null) {
            UserBean user = ContextManager.getInstance().getCurrentUser();
            if (TextUtils.isEmpty(user.getTrainGoal())) {
                // The default is stored on the user as well, not only in this fragment.
                user.setTrainGoal("减脂");
            }
            trainGoal = user.getTrainGoal();
        }
        reloadUiIfReady();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // A value matching none of the four strings leaves every view's selection unchanged.
        if("减脂".equals(trainGoal)) {
            loseWeight.setSelected(true);
            bodyForm.setSelected(false);
            increaseMuscle.setSelected(false);
            yoga.setSelected(false);
        }
        else if("塑形".equals(trainGoal)) {
            loseWeight.setSelected(false);
            bodyForm.setSelected(true);
            increaseMuscle.setSelected(false);
            yoga.setSelected(false);
        }
        else if("增肌".equals(trainGoal)) {
            loseWeight.setSelected(false);
            bodyForm.setSelected(false);
            increaseMuscle.setSelected(true);
            yoga.setSelected(false);
        }
        else if("瑜伽".equals(trainGoal)) {
            loseWeight.setSelected(false);
            bodyForm.setSelected(false);
            increaseMuscle.setSelected(false);
            yoga.setSelected(true);
        }
    }

    @BindClick(R.id.loseWeight)
    public void onLoseWeightClicked(View v) {
        trainGoal = "减脂";
        reloadUiIfReady();
    }

    @BindClick(R.id.bodyForm)
    public void onBodyFormClicked(View v) {
        trainGoal = "塑形";
        reloadUiIfReady();
    }

    @BindClick(R.id.increaseMuscle)
    public void onIncreaseMuscleClicked(View v) {
        trainGoal = "增肌";
        reloadUiIfReady();
    }

    @BindClick(R.id.yoga)
    public void onYogaClicked(View v) {
        trainGoal = "瑜伽";
        reloadUiIfReady();
    }
    @BindClick(2131296868)
    public void onNextStepClicked(View v) {
        submitGoal();
    }

    /**
     * Exceptions, including a host that does not implement TrainGoalListener, are ignored and the
     * flow does not move on.
     */
    public void submitGoal() {
        try {
            ((TrainGoalListener) getActivity()).onNextStepAfterTrainGoal(trainGoal);
        } catch (Exception e) {
        }
    }
}
