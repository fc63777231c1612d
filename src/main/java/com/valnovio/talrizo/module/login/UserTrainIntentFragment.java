/*
 * Drives the final sign-up step, where the user picks one of three training goals and confirms it
 * with a finish button. Tapping a goal calls doTrainIntentChanged, which marks that option
 * selected, enables the button and stores the matching UserBean.TRAIN_GOALS entry in the intent
 * field. The finish button sends that value as "trainGoal". On success it updates the host's tab.
 * It then opens profile analysis, returns a result to the calling activity, or goes to the home
 * screen.
 */
package com.valnovio.talrizo.module.login;

import android.app.Activity;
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
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.HashMap;
import java.util.Map;

public class UserTrainIntentFragment extends BaseFragmentPh {

    /**
     * Argument key naming the host activity; only "RegistFlowActivity" and "SplashActivity" change
     * the host's tab, and other values or a missing key skip that step.
     */
    public static String KEY_CONTAINER_TAG = "KEY_CONTAINER_TAG";
    /**
     * Holds the chosen TRAIN_GOALS entry and is null until a goal has been tapped.
     */
    private String intent ;

    @Override
    protected void init(Bundle args) {

    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected com.talrizo.core.app.ModelNotifier createModel() {
        return super.createModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_trainintent, container, false);
        final View reduceFat = view.findViewById(R.id.intentReduceFat);
        final View moulding = view.findViewById(R.id.intentMoulding);
        final View gainMuscle = view.findViewById(R.id.intentGainMuscle);
        final View finshBtn = view.findViewById(R.id.fiishButton);

        view.findViewById(R.id.moulding);
        view.findViewById(R.id.gainMuscle);
        view.findViewById(R.id.reduceFat);
        // The button is enabled only inside doTrainIntentChanged, by the same case that assigns
        // intent, so the request is never sent before a goal is chosen.
        finshBtn.setEnabled(false);

        // The index passed here does not follow the layout order: reduce fat is 0, gain muscle is
        // 1 and moulding is 2, each an index into TRAIN_GOALS.
        reduceFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTrainIntentChanged(0);
            }
        });
        moulding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTrainIntentChanged(2);
            }
        });
        gainMuscle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTrainIntentChanged(1);
            }
        });


        finshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                Map<String, String> params = new HashMap<>();
                // The goal goes in a one-entry parameter map under "trainGoal", the value stored
                // by doTrainIntentChanged.
                params.put("trainGoal", intent);
                ContextManager.getInstance().requestUpdateUserInfo(getContext(), params, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                        hideLoading();

                        if (response.isSuccess() && result != null && result.isSuccess()) {
                            // Navigation is posted to the UI thread so activity calls and the
                            // screen change run there whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = getArguments();
                                    String containerTag = null;
                                    if (bundle != null) {
                                        containerTag = bundle.getString(KEY_CONTAINER_TAG);
                                    }
                                    // Both hosts get tab 2; a splash host also has its
                                    // registration foreground hidden.
                                    if (containerTag != null) {
                                        if ("RegistFlowActivity".equals(containerTag)) {
                                            ((RegistFlowActivity) getActivity()).setTabSelected(2);
                                        } else if ("SplashActivity".equals(containerTag)) {
                                            ((SplashActivity) getActivity()).setTabSelected(2);
                                            ((SplashActivity) getActivity()).setRegistForegroundVisibility(false);
                                        }
                                    }
                                    // Exit routing is checked in order. If LoginManager reports
                                    // that the profile must be completed and the user's health
                                    // data is complete, profile analysis opens. Otherwise a caller
                                    // that started this activity for a result gets RESULT_OK and
                                    // the activity finishes. In every other case the home screen
                                    // opens.
                                    UserBean user = ContextManager.getInstance().getUser();
                                    if (LoginManager.getInstance().isNeedCompleteProfile() && ContextManager.getInstance().isHealthyDataPerfect(user)) {
                                        FlowUtil.startProfileAnalySis(getIContext());
                                    } else if(getActivity().getCallingActivity()!=null) {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }else {
                                        FlowUtil.startHome(getActivity());
                                    }
                                }
                            });
                        } else {
                            // On failure the screen stays as it is, so the user can tap finish
                            // again with the same goal.
                            showNetworkError(result);
                        }
                    }
                });

            }
        });
        return view;
    }
    /**
     * Makes the three options mutually exclusive by selecting the inner view for the index and
     * deselecting the other two; the click listeners sit on the outer intent containers. For
     * example, index 2 selects moulding, clears gain muscle and reduce fat, enables finish and
     * stores TRAIN_GOALS[2].
     */
    private void doTrainIntentChanged(int index) {
        final View mould = findViewById(R.id.moulding);
        final View gain = findViewById(R.id.gainMuscle);
        final View reduce = findViewById(R.id.reduceFat);
        final View finshBtn = findViewById(R.id.fiishButton);

        switch (index) {
            case 0:
                mould.setSelected(false);
                gain.setSelected(false);
                reduce.setSelected(true);
                finshBtn.setEnabled(true);

                break;
            case 1:
                reduce.setSelected(false);
                mould.setSelected(false);
                gain.setSelected(true);
                finshBtn.setEnabled(true);

                break;
            case 2:
                reduce.setSelected(false);
                gain.setSelected(false);
                mould.setSelected(true);
                finshBtn.setEnabled(true);

                break;

        }
        // This guard limits the TRAIN_GOALS lookup to 0 to 2; any other index leaves intent and
        // all selection states unchanged.
        if (index ==0 || index ==1 || index == 2){
            intent = (UserBean.TRAIN_GOALS[index]);
        }


    }
}
