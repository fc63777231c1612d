/*
 * Lets the user pick height and weight on two wheel pickers, then saves both through
 * ContextManager.requestUpdateUserInfo. Each picker works on list indices, and the heights and
 * weights lists turn an index into the value shown and sent. The defaults depend on the user's
 * gender, and the button label depends on whether a training goal already exists. After a
 * successful save the flow ends if a goal is set; otherwise it slides to
 * TrainIntentPerfectFragment.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class HeightWeightPerfectFragment extends BaseFragmentPh {


    /**
     * Weight labels from "35" to "150", one per picker index, so the list has 116 entries at
     * indices 0 to 115.
     */
    private List<String> weights = new ArrayList<String>();

    /**
     * Height labels from "110" to "230", 121 entries at indices 0 to 120. The onCreateView loops
     * add to these fields, and doNextBtnClicked reads them back.
     */
    private List<String> heights = new ArrayList<String>();

    public HeightWeightPerfectFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_perfect_heightweight, container, false);
        TextView nextBtn = (TextView) view.findViewById(R.id.nextButton);
        NumberPicker userHeight = (NumberPicker) view.findViewById(R.id.userHeight);
        NumberPicker userWeight = (NumberPicker) view.findViewById(R.id.userWeight);

        ViewUtil.setNumberPickerDividerDrawable(userHeight, getResources().getDrawable(R.drawable.number_picker_divider));
        ViewUtil.setNumberPickerDividerDrawable(userWeight, getResources().getDrawable(R.drawable.number_picker_divider));
        for (int i = 110; i <= 230; i++) {
            heights.add(String.valueOf(i));
        }


        for (int i = 35; i <= 150; i++) {
            weights.add(String.valueOf(i));
        }
        userHeight.setMinValue(0);
        userWeight.setMinValue(0);

        //这边要注意，我们的身高是从110到230，体重是从35到150，这边范围设置是这些数值的下标范围，从0到数组长度减1
        //最后设置的最小值和最大值是通过控件的个数可以选择的参数，和值的范围不要搞混work
        userHeight.setMaxValue(heights.size() - 1);
        userWeight.setMaxValue(weights.size() - 1);

        UserBean user = ContextManager.getInstance().getUser();
        // The defaults are indices, not values. Index 60 is heights.get(60), which is "170", and
        // 25 is "60". In the else branch, 50 gives "160" and 15 gives "50".
        if (user.getGender() == 1) {
            userHeight.setValue(60);//表示默认170厘米
            userWeight.setValue(25);//表示默认60千克
        } else {
            userHeight.setValue(50);
            userWeight.setValue(15);
        }


        // The formatter and the displayed values both map an index to the same label, so the wheel
        // shows centimetres and kilograms and not 0 to 120.
        userHeight.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return heights.get(value);
            }
        });

        userWeight.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return weights.get(value);
            }
        });

        //这边记住调用这个函数设置控件显示的值
        userHeight.setDisplayedValues(heights.toArray(new String[]{}));
        userWeight.setDisplayedValues(weights.toArray(new String[]{}));


        userHeight.setWrapSelectorWheel(false);//边界锁定
        userWeight.setWrapSelectorWheel(false);//边界锁定

        ViewUtil.setNumberPickerEditEnable(userHeight, false);
        ViewUtil.setNumberPickerEditEnable(userWeight, false);

        // "继续" (continue) is shown when no training goal is stored, since the next step would be
        // the goal screen. "完成" (finish) is shown when the flow ends after this page.
        if (TextUtils.isEmpty(ContextManager.getInstance().getUser().getTrainGoal())) {
            nextBtn.setText("继续");
        } else {
            nextBtn.setText("完成");
        }


        // Each value change applies the non-editable state again to the picker that moved.
        userHeight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                ViewUtil.setNumberPickerEditEnable(numberPicker, false);
            }
        });

        userWeight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                ViewUtil.setNumberPickerEditEnable(numberPicker, false);
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doNextBtnClicked();
            }
        });

        return view;
    }

    @Override
    protected void init(Bundle args) {

    }


    /**
     * Reads the current picker positions, turns them into height and weight strings, and sends
     * both as one update. Loading is shown first and hidden when the request finishes, whatever
     * the result.
     */
    private void doNextBtnClicked() {

        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        NumberPicker userHeight = (NumberPicker) findViewById(R.id.userHeight);
        NumberPicker userWeight = (NumberPicker) findViewById(R.id.userWeight);
        // For example, a height picker at index 60 sends "170", and a weight picker at index 25
        // sends "60".
        String height = heights.get(userHeight.getValue());
        String weight = weights.get(userWeight.getValue());
        params.put("height", height + "");
        params.put("weight", weight + "");
        ContextManager.getInstance().requestUpdateUserInfo(getActivity(), params, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final ResponseBean result) {

                hideLoading();
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty goal means the profile is complete. The activity returns
                            // to its caller if it was started for a result; otherwise the home
                            // screen opens.
                            if (ContextManager.getInstance().getUser().getTrainGoal() != null && ContextManager.getInstance().getUser().getTrainGoal().length() >= 1) {
                                // 已经设置了训练目标退出
                                if(getActivity().getCallingActivity()!=null){
                                    getActivity().finish();
                                }else {
                                    FlowUtil.startHome(getActivity());
                                }
                            } else {
                                // This branch needs the host activity to be
                                // PerfectUserHealthyDataActivity, because the cast fails for any
                                // other host.
                                PerfectUserHealthyDataActivity act = (PerfectUserHealthyDataActivity) getActivity();
                                act.setBackeVisibility(false);
                                getFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl)
                                        .replace(R.id.content, new TrainIntentPerfectFragment())
                                        .commitAllowingStateLoss();
                            }
                        }
                    });
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }
}
