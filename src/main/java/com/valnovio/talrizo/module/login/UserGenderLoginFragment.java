/*
 * Drives the gender step of a sign-up flow: it shows two image buttons, preselects one from the
 * current user's stored gender, and sends the chosen value to the server when either is tapped. A
 * tap first updates the buttons through updateGenderBtnUI, then inputUserGender sends the request.
 * On success it moves to UserHeightWeightLoginFragment inside the host's content container. The
 * host activity is identified by a tag in the fragment arguments, which is passed on unchanged to
 * the next step.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;

public class UserGenderLoginFragment extends BaseFragmentPh {

    /**
     * Argument key whose value names the host activity; only "RegistFlowActivity" and
     * "SplashActivity" trigger a tab change, and any other value or a missing key skips it.
     */
    public static String KEY_CONTAINER_TAG = "KEY_CONTAINER_TAG";

    @Override
    protected void init(Bundle args) {

    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    @Override
    protected com.talrizo.core.app.ModelNotifier createModel() {
        return super.createModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_gender, container, false);

        UserBean user = ContextManager.getInstance().getUser();

        final ImageView maleBtn = (ImageView)view.findViewById(R.id.btn_male);
        final ImageView femaleBtn = (ImageView)view.findViewById(R.id.btn_female);
        // Gender 1 selects the male button and 2 the female one; any other value leaves both
        // unselected until the user taps.
        if(user.getGender()==1){
            maleBtn.setSelected(true);
            femaleBtn.setSelected(false);
        } else if(user.getGender()==2){
            maleBtn.setSelected(false);
            femaleBtn.setSelected(true);
        }
        maleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes before the request returns, so the screen shows the tap
                // even while loading or if the update later fails.
                updateGenderBtnUI(true);
                inputUserGender(1);
            }
        });

        femaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGenderBtnUI(false);
                inputUserGender(2);
            }
        });

        return view;
    }

    /**
     * Looks both buttons up again through the fragment rather than the views captured in
     * onCreateView, and sets them to opposite states so exactly one is selected.
     */
    private void updateGenderBtnUI(boolean isMale) {
        final ImageView maleBtn = (ImageView)findViewById(R.id.btn_male);
        final ImageView femaleBtn = (ImageView)findViewById(R.id.btn_female);
        maleBtn.setSelected(isMale);
        femaleBtn.setSelected(!isMale);
    }

    private void inputUserGender(int gender) {
        showLoading();
        // The value is sent as a string field named "gender", for example "2" after a tap on the
        // female button.
        ContextManager.getInstance().requestUpdateUserInfo(getActivity(), "gender", "" + gender, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                hideLoading();
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    // The navigation is posted to the UI thread so that the casts, tab change and
                    // fragment transaction run there whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserHeightWeightLoginFragment userHWFrag = new UserHeightWeightLoginFragment();
                            Bundle bundle = getArguments();
                            String containerTag = null;
                            if (bundle != null) {
                                containerTag = bundle.getString(KEY_CONTAINER_TAG);
                            }
                            // The host is cast to its concrete type only when the tag names it,
                            // and in both cases tab 2 is selected.
                            if (containerTag != null) {
                                if ("RegistFlowActivity".equals(containerTag)) {
                                    ((RegistFlowActivity) getActivity()).setTabSelected(2);
                                } else if ("SplashActivity".equals(containerTag)) {
                                    ((SplashActivity) getActivity()).setTabSelected(2);
                                }
                            }
                            // Forwarding the same arguments bundle lets the height and weight step
                            // read the same container tag.
                            userHWFrag.setArguments(bundle);
                            // commitAllowingStateLoss lets the replace go through even if the
                            // activity has already saved its state by the time the asynchronous
                            // reply arrives.
                            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl).replace(R.id.content, userHWFrag).commitAllowingStateLoss();

                        }
                    });
                } else {
                    // On a failed response or result the fragment stays on this step, and the
                    // buttons keep the new selection.
                    showNetworkError(result);
                }
            }
        });
    }
}
