/*
 * Presents a training program with its goal, time and equipment descriptions, a join button, a
 * comment button and the program's comment count. reload stores the program and redraws, and
 * onActivityCreated redraws again so a program set before the view existed is shown. Button taps
 * go to the listener given through setEventListener. The comment count is queried from
 * ProgramManager on each redraw and filled in when the reply arrives.
 */
package com.valnovio.talrizo.module.train.detail;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ProgramStatResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;

import java.util.List;

public class TrainDetailPreviewFragment extends TrainDetailBaseFragment {
    private ProgramBean programBean;
    private ITrainPlanListener listener;
    public interface ITrainPlanListener {
        void onTrainPlanAddButtonClicked(View view);

        void onCommentButtonClicked(View view);
    }

    @Override
    public void reload(ProgramBean programBean, List<ProgramManager.FixedStep> stepDataList, ProgramManager.FixedStep currentStepData) {
        this.programBean = programBean;
        reload();
    }

    /**
     * Taps are dropped while no listener is set, so it should be set before the user can press the
     * buttons.
     */
    public void setEventListener(ITrainPlanListener eventListener) {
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
     * Does nothing until both the view and the program exist; each call rebinds the buttons and
     * sends a new comment-count query.
     */
    private void reload() {
        final View view = getView();
        if (view != null && programBean != null) {
            View joinButton = view.findViewById(R.id.joinButton);
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTrainPlanAddButtonClicked(v);
                    }
                }
            });
            view.findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentButtonClicked(v);
                    }
                }
            });

            View descGoalContainer = view.findViewById(R.id.descGoalContainer);
            View descTimeContainer = view.findViewById(R.id.descTimeContainer);
            View descToolContainer = view.findViewById(R.id.descToolContainer);

            TextView descGoal = (TextView) descGoalContainer.findViewById(R.id.descGoal);
            TextView descTime = (TextView) descTimeContainer.findViewById(R.id.descTime);
            TextView descTool = (TextView) descToolContainer.findViewById(R.id.descTool);

            descGoal.setText(programBean != null && programBean.getDescGoal()!=null? programBean.getDescGoal():null);
            descTime.setText(programBean != null && programBean.getDescTime()!=null? programBean.getDescTime():null);
            descTool.setText(programBean != null && programBean.getDescExerciser()!=null? programBean.getDescExerciser():null);

            // A row whose text is empty or null is hidden together with its container.
            descGoalContainer.setVisibility(descGoal.length() > 0 ? View.VISIBLE : View.GONE);
            descTimeContainer.setVisibility(descTime.length() > 0 ? View.VISIBLE : View.GONE);
            descToolContainer.setVisibility(descTool.length() > 0 ? View.VISIBLE : View.GONE);

            // 更新评论数
            final TextView commentCount = (TextView) (view.findViewById(R.id.commentCount));
            // The count is shown only for a successful reply with a positive count; on failure or
            // zero the view keeps whatever visibility and text it already had. The update is
            // posted to the UI thread.
            ProgramManager.getInstance().queryProgramState(view.getContext(), programBean.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean resp) {
                    final ProgramStatBean model = resp != null ? resp.getProgramStat() : null;
                    if (response.isSuccess() && model != null && model.getCommentCount() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commentCount.setVisibility(View.VISIBLE);
                                // Concatenating with an empty string turns the count into text, so
                                // setText treats it as a string rather than a resource id.
                                commentCount.setText("" + model.getCommentCount());
                            }
                        });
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
