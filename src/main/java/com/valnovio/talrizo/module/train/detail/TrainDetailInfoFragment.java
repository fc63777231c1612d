/*
 * Shows a training program's goal, time and equipment descriptions, reusing the preview layout
 * with its bottom container hidden. reload stores the program and redraws, and onActivityCreated
 * redraws again so a program given before the view existed still appears. Taps on the event area
 * are forwarded to the host activity when it implements ITrainPlanInfoListener.
 */
package com.valnovio.talrizo.module.train.detail;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.R;

import java.util.List;

public class TrainDetailInfoFragment extends TrainDetailBaseFragment {
    private ProgramBean programBean;
    private ITrainPlanInfoListener listener;
    public interface ITrainPlanInfoListener {
        void onInfoContentClicked(View view);
    }

    @Override
    public void reload(ProgramBean programBean, List<ProgramManager.FixedStep> stepDataList, ProgramManager.FixedStep currentStepData) {
        this.programBean = programBean;
        reloadUi(model);
        reload();
    }

    public void setEventListener(ITrainPlanInfoListener eventListener) {
        this.listener= eventListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_train_preview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    /**
     * Filling the rows needs both a view and a program; each row's container is hidden when its
     * text is empty or null.
     */
    private void reload() {
        final View view = getView();
        if (view != null && programBean != null) {
            View descGoalContainer = view.findViewById(R.id.descGoalContainer);
            View descTimeContainer = view.findViewById(R.id.descTimeContainer);
            View descToolContainer = view.findViewById(R.id.descToolContainer);

            TextView descGoal = (TextView) descGoalContainer.findViewById(R.id.descGoal);
            TextView descTime = (TextView) descTimeContainer.findViewById(R.id.descTime);
            TextView descTool = (TextView) descToolContainer.findViewById(R.id.descTool);

            descGoal.setText(programBean != null && programBean.getDescGoal()!=null? programBean.getDescGoal():null);
            descTime.setText(programBean != null && programBean.getDescTime()!=null? programBean.getDescTime():null);
            descTool.setText(programBean != null && programBean.getDescExerciser()!=null? programBean.getDescExerciser():null);

            descGoalContainer.setVisibility(descGoal.length() > 0 ? View.VISIBLE : View.GONE);
            descTimeContainer.setVisibility(descTime.length() > 0 ? View.VISIBLE : View.GONE);
            descToolContainer.setVisibility(descTool.length() > 0 ? View.VISIBLE : View.GONE);

            // This fragment keeps the layout's bottom container hidden.
            view.findViewById(R.id.bottomContainer).setVisibility(View.GONE);
        }
        // The click handler is bound whenever a view exists, even before a program arrives, and
        // forwards only when the activity implements ITrainPlanInfoListener.
        if (view != null) {
            view.findViewById(R.id.eventView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity instanceof ITrainPlanInfoListener) {
                        ((ITrainPlanInfoListener)activity).onInfoContentClicked(v);
                    }
                }
            });
        }
    }

    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    public void onModelUpdate(int type) {

    }

    @Override
    protected void init(Bundle args) {

    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

}
