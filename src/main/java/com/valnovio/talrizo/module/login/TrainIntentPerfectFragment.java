/*
 * Lets the user choose one of three training goals and saves it as "trainGoal" through
 * ContextManager.requestUpdateUserInfo. Each option click marks one indicator view, clears the
 * other two, stores the matching UserBean.TRAIN_GOALS entry and enables the finish button. After a
 * successful save, profile analysis starts when LoginManager needs a complete profile and the
 * health data is complete. Otherwise the activity returns to its caller, or opens home if nothing
 * called it.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class TrainIntentPerfectFragment extends BaseFragmentPh {

    /**
     * Three selection indicators plus the finish button, kept as fields so each option's click
     * listener can change all of them.
     */
    private View reduce, gain, mould, finishBtn;
    /**
     * The chosen goal string. It stays null until an option is clicked.
     */
    private String intent;

    public TrainIntentPerfectFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_perfect_train_intent, container, false);

        View intentReduceFat = view.findViewById(R.id.intentReduceFat);
        View intentGainMuscle = view.findViewById(R.id.intentMoulding);
        View intentMoulding = view.findViewById(R.id.intentGainMuscle);
        reduce = view.findViewById(R.id.reduceFat);
        gain = view.findViewById(R.id.gainMuscle);
        mould = view.findViewById(R.id.moulding);
        finishBtn = view.findViewById(R.id.fiishButton);
        // Finish stays disabled until an option is clicked, so intent is set before it can be
        // sent.
        finishBtn.setEnabled(false);
        intentReduceFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mould.setSelected(false);
                gain.setSelected(false);
                reduce.setSelected(true);
                finishBtn.setEnabled(true);
                // The reduce indicator goes with TRAIN_GOALS[0].
                intent = UserBean.TRAIN_GOALS[0];
            }
        });

        // The listener goes on the view with id intentMoulding. It marks the mould indicator and
        // stores TRAIN_GOALS[2].
        intentGainMuscle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reduce.setSelected(false);
                gain.setSelected(false);
                mould.setSelected(true);
                finishBtn.setEnabled(true);
                intent = UserBean.TRAIN_GOALS[2];
            }
        });

        // The listener goes on the view with id intentGainMuscle. It marks the gain indicator and
        // stores TRAIN_GOALS[1].
        intentMoulding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reduce.setSelected(false);
                mould.setSelected(false);
                gain.setSelected(true);
                finishBtn.setEnabled(true);
                intent = UserBean.TRAIN_GOALS[1];
            }
        });


        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showLoading();
                Map<String, String> params = new HashMap<String, String>();
                params.put("trainGoal", intent);
                ContextManager.getInstance().requestUpdateUserInfo(getContext(), params, new ActionTask.ResultCallback<ResponseBean>() {

                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {

                        hideLoading();
                        if (response.isSuccess() && result != null && result.isSuccess()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final UserBean u = ContextManager.getInstance().getUser();
                                    // The user is read after the update has succeeded, and it
                                    // decides which screen comes next.
                                    if (LoginManager.getInstance().isNeedCompleteProfile() && ContextManager.getInstance().isHealthyDataPerfect(u)) {
                                        FlowUtil.startProfileAnalySis(getIContext());
                                    } else {
                                        if (getActivity().getCallingActivity() != null) {
                                            getActivity().finish();
                                        } else {
                                            FlowUtil.startHome(getActivity());
                                        }
                                    }

                                }
                            });


                        } else {
                            showNetworkError(result);
                        }
                    }
                });

            }
        });

        return view;

    }

    @Override
    protected void init(Bundle args) {

    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

}
