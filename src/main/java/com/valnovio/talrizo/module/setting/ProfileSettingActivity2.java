/*
 * Shows the signed-in user's profile and lets each field be edited in place. Most click handlers
 * open a date or list picker preset to the stored value or a default, send the chosen value
 * through requestUpdateUserInfo under a field key, and on success call reloadUiSafely and then
 * close the picker. On failure the picker stays open and an error is shown. The nickname, city,
 * sign, avatar and account handlers only hand off to other screens through FlowUtil. reloadUi
 * reads every field from ContextManager's current user, so the screen is redrawn from that shared
 * state in onStart and after each successful update, not from the picker's own value.
 */
package com.valnovio.talrizo.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.util.actionsheet.date.ActionSheetDateActivity;
import com.valnovio.talrizo.module.util.actionsheet.date.DateSelectListener;
import com.valnovio.talrizo.module.util.actionsheet.picker.ActionSheetPickerActivity;
import com.valnovio.talrizo.module.util.actionsheet.picker.PickerSelectListener;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileSettingActivity2 extends BasePickPhotoActivity {

    /**
     * Request code passed to the login flow when a signed-out user taps the account row.
     */
    int requestCode2 = 1001;
    /**
     * Login state picks the target: signed-out users go to login and signed-in users go to account
     * management.
     */
    public void onAccountClicked(View view) {
        EventLogger.logEvent("click_profile_account_safe");
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(this.getHostInterface(), null, this.requestCode2);
        } else {
            FlowUtil.startAccountManage(this.getHostInterface());
        }
    }

    public void onAgeClicked(View view) {
        // A value of -1 is treated as no stored birthday, both here and in reloadUi.
        long birthday = UserBean.getBirthDay(ContextManager.getInstance().getCurrentUser());

        // The allowed range runs from 95 years before today to 13 years before today, and 18 years
        // before today is the preset when no birthday is stored. Each bound shifts only the year
        // of the current date, so month and day match today.
        Date minDate = new Date();
        minDate.setYear(minDate.getYear()-95);
        Date maxDate = new Date();
        maxDate.setYear(maxDate.getYear()-13);
        Date defaultDate = new Date();
        defaultDate.setYear(defaultDate.getYear()-18);

        // The picker opens on the stored birthday if there is one, otherwise on the 18-year
        // default.
        FlowUtil.showActionSheetDate(getHostInterface(), "选择生日", birthday==-1 ? defaultDate.getTime() : birthday, minDate.getTime(), maxDate.getTime(), new DateSelectListener() {
            @Override
            public void onItemSelect(final ActionSheetDateActivity activity, final long date) {
                // Loading is shown on the picker screen rather than this one, so the picker stays
                // in front while the request runs.
                activity.showDefaultLoading();
                // The chosen millisecond date is converted by UserBean.formatBirthDay before it is
                // sent under the "birth" key.
                ContextManager.getInstance().requestUpdateUserInfo(getActivity(), "birth", UserBean.formatBirthDay(date), new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                        activity.dismissLoading();
                        // Both the transport response and the parsed body must report success, and
                        // a null body counts as failure.
                        if (response.isSuccess() && result != null && result.isSuccess()) {
                            // The screen is refreshed from the current user before the picker is
                            // finished. On failure the picker is left open, so another date can be
                            // picked.
                            reloadUiSafely();
                            activity.finish();
                        } else {
                            showNetworkError(result);
                        }

                    }
                });

            }
        });
    }

    public void onAnalysisClicked(View view) {
        EventLogger.logEvent("click_profile_analysis");
        UserBean user = ContextManager.getInstance().getCurrentUser();
        // Whitespace-only strings count as empty, which matches how reloadUi decides whether to
        // show height and weight.
        boolean weightEmpty = user.getWeight()==null || user.getWeight().trim().length()==0;
        boolean heightEmpty = user.getHeight()==null || user.getHeight().trim().length()==0;
        // A gender of 0 is treated as unset; 1 and 2 are the values onSexClicked writes.
        boolean genderEmpty = user.getGender()==0;
        boolean trainGoalEmpty = user.getTrainGoal()==null || user.getTrainGoal().trim().length()==0;
        // Analysis starts only when all four fields are filled. If any one of them is missing, a
        // single alert names them all.
        if (weightEmpty || heightEmpty || genderEmpty || trainGoalEmpty) {
            ViewUtil.showAlert(getHostInterface(), "请补全性别、身高、体重、训练目的", "好", null);
        } else {
            FlowUtil.startProfileAnalySis(this.getHostInterface());
        }
    }

    public void onAvatarClicked(View view) {
        FlowUtil.startSetAvatar(this.getHostInterface());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reloadUi looks up its views by id in this layout, so the layout must be set before
        // onStart triggers the first reload.
        this.setContentView(R.layout.activity_profile2);
    }



    public void onHeightClicked(View view) {
        // The options are the whole centimetres from 110 through 230 inclusive, 121 entries,
        // stored as strings so they can be matched against the stored height text.
        List<String> dataList = new ArrayList<String>();
        for (int i=110; i<=230; i++) {
            dataList.add(String.valueOf(i));
        }
        UserBean user = ContextManager.getInstance().getCurrentUser();
        // Gender 1 presets 170, and any other gender, including unset, presets 160. The preset is
        // used only when no height is stored.
        String defaultValue = user .getGender()==1 ? "170" : "160";
        FlowUtil.showActionSheetPicker(this,
                "选择身高(cm)", dataList,
                TextUtils.isEmpty(user.getHeight()) ? defaultValue : user.getHeight(),
                new PickerSelectListener() {
                    @Override
                    public void onItemSelect(final ActionSheetPickerActivity activity, final List<String> allList, final String currentOne) {
                        activity.showDefaultLoading();
                        // The picked string is sent unchanged under the "height" key, so picking
                        // 175 stores "175" and reloadUi later shows "175 cm".
                        ContextManager.getInstance().requestUpdateUserInfo(getContext(), "height", currentOne, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                activity.dismissLoading();
                                // Unlike the age and gender handlers, this one judges success by
                                // ResponseBean.isSuccess on the body alone.
                                if (ResponseBean.isSuccess(result)) {
                                    reloadUiSafely();
                                    activity.finish();
                                } else {
                                    // The error is shown through the core ViewUtil with this
                                    // activity's context, and the picker stays open.
                                    com.talrizo.core.util.ViewUtil.showNetworkError(ProfileSettingActivity2.this.getContext(), result);
                                }

                            }
                        });


                    }
                });
    }

    public void onIntroClicked(View view) {
        FlowUtil.startModifySign(this.getActivity());
    }

    public void onLocationClicked(View view) {
        FlowUtil.startModifyCity(this.getActivity());
    }

    public void onNickNameClicked(View view) {
        FlowUtil.startModifyNickName(this);
    }

    /**
     * Nothing is done here. The screen is refreshed instead in onStart and after each successful
     * update.
     */
    @Override
    public void onModelChanged() {

    }

    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode, String resultData2) {
        // Only a RESULT_OK pick is uploaded; any other result does nothing.
        if (resultCode == RESULT_OK) {
            showDefaultLoading();
            // resultData2 from the photo picker is passed straight to requestModifyUserPhotoAsync.
            // Loading is shown on this activity because no picker screen is involved.
            ContextManager.getInstance().requestModifyUserPhotoAsync(this.getActivity(), resultData2, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                    dismissLoading();
                    // Only the transport response is checked here; the body is not inspected
                    // before the avatar is refreshed.
                    if (response.isSuccess()) {
                        reloadUiSafely();
                    } else {
                        showNetworkError(result);
                    }
                }
            });
        }
    }

    public void onSexClicked(View view) {
        // The label order fixes the codes: index 0 is stored as gender 2 and index 1 as gender 1.
        final List<String> genders = Arrays.asList(new String[]{"女", "男"});
        UserBean user = ContextManager.getInstance().getCurrentUser();
        // This stays null for any gender other than 1 or 2, so an unset gender opens the picker
        // with no preset.
        String selectValue = null;
        if (user.getGender()==2) {
            selectValue = genders.get(0);
        } else if (user.getGender()==1) {
            selectValue = genders.get(1);
        }
        FlowUtil.showActionSheetPicker(this,
                "选择性别",
                genders,
                selectValue,
                new PickerSelectListener() {
                    @Override
                    public void onItemSelect(final ActionSheetPickerActivity activity, final List<String> allList, final String currentOne) {
                        activity.showDefaultLoading();
                        // The picked label is mapped back to a code and sent as a string. For
                        // example, picking the first label sends "2".
                        ContextManager.getInstance().requestUpdateUserInfo(getActivity(), "gender", "" + (currentOne.equals(genders.get(0)) ? 2 : 1), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                activity.dismissLoading();
                                if (response.isSuccess() && result != null && result.isSuccess()) {
                                    reloadUiSafely();
                                    activity.finish();
                                } else {
                                    showNetworkError(result);
                                }

                            }
                        });
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs each time the activity becomes visible, so edits made on the nickname, city or
        // sign screens show up on return.
        reloadUiSafely();
    }
    public void onTrainBaseClicked(View view) {

        // The options come from UserBean.TRAIN_BASE and the stored text is passed as the preset.
        // The picked entry is sent back unchanged under "train_base".
        FlowUtil.showActionSheetPicker(this,
                "训练基础",
                Arrays.asList(UserBean.TRAIN_BASE),
                ContextManager.getInstance().getCurrentUser().getTrainBase(),
                new PickerSelectListener() {
                    @Override
                    public void onItemSelect(final ActionSheetPickerActivity activity, final List<String> allList, final String currentOne) {

                        activity.showDefaultLoading();
                        ContextManager.getInstance().requestUpdateUserInfo(getContext(), "train_base", currentOne, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                activity.dismissLoading();
                                if (ResponseBean.isSuccess(result)) {
                                    reloadUiSafely();
                                    activity.finish();
                                } else {
                                    com.talrizo.core.util.ViewUtil.showNetworkError(ProfileSettingActivity2.this.getContext(), result);
                                }

                            }
                        });


                    }
                });
    }

    public void onTrainFrequencyClicked(View view) {
        // Same flow as training base, using UserBean.TRAIN_FREQUENCY and the "train_frequency"
        // key.
        FlowUtil.showActionSheetPicker(this,
                "训练频次",
                Arrays.asList(UserBean.TRAIN_FREQUENCY),
                ContextManager.getInstance().getCurrentUser().getTrainFrequency(),
                new PickerSelectListener() {
                    @Override
                    public void onItemSelect(final ActionSheetPickerActivity activity, final List<String> allList, final String currentOne) {
                        activity.showDefaultLoading();
                        ContextManager.getInstance().requestUpdateUserInfo(getContext(), "train_frequency", currentOne, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                activity.dismissLoading();
                                if (ResponseBean.isSuccess(result)) {
                                    reloadUiSafely();
                                    activity.finish();
                                } else {
                                    com.talrizo.core.util.ViewUtil.showNetworkError(ProfileSettingActivity2.this.getContext(), result);
                                }

                            }
                        });


                    }
                });
    }

    public void onTrainGoalsClicked(View view) {

        // Same flow, using UserBean.TRAIN_GOALS and the "train_goal" key; this field is also one
        // of the four that onAnalysisClicked requires.
        FlowUtil.showActionSheetPicker(this,
                "训练目的",
                Arrays.asList(UserBean.TRAIN_GOALS),
                ContextManager.getInstance().getCurrentUser().getTrainGoal(),
                new PickerSelectListener() {
                    @Override
                    public void onItemSelect(final ActionSheetPickerActivity activity, final List<String> allList, final String currentOne) {
                        activity.showDefaultLoading();
                        ContextManager.getInstance().requestUpdateUserInfo(getContext(), "train_goal", currentOne, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                activity.dismissLoading();
                                if (ResponseBean.isSuccess(result)) {
                                    reloadUiSafely();
                                    activity.finish();
                                } else {
                                    com.talrizo.core.util.ViewUtil.showNetworkError(ProfileSettingActivity2.this.getContext(), result);
                                }

                            }
                        });


                    }
                });
    }

    public void onWeightClicked(View view) {

        List<String> dataList = new ArrayList<String>();
        // The options are the whole kilograms from 35 through 150 inclusive, 116 entries.
        for (int i=35; i<=150; i++) {
            dataList.add(String.valueOf(i));
        }
        UserBean user = ContextManager.getInstance().getCurrentUser();
        // Gender 1 presets 60 and any other gender presets 50. The preset is used only when no
        // weight is stored.
        String defaultValue = user .getGender()==1 ? "60" : "50";
        FlowUtil.showActionSheetPicker(this,
                "选择体重(kg)", dataList,
                TextUtils.isEmpty(user.getWeight()) ? defaultValue : user.getWeight(),
                new PickerSelectListener() {
                    @Override
                    public void onItemSelect(final ActionSheetPickerActivity activity, final List<String> allList, final String currentOne) {
                        activity.showDefaultLoading();
                        ContextManager.getInstance().requestUpdateUserInfo(getContext(), "weight", currentOne, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                activity.dismissLoading();
                                if (ResponseBean.isSuccess(result)) {
                                    reloadUiSafely();
                                    activity.finish();
                                } else {
                                    com.talrizo.core.util.ViewUtil.showNetworkError(getContext(), result);
                                }

                            }
                        });


                    }
                });
    }

    /**
     * Left empty; the layout is set up in onCreate instead.
     */
    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Views are looked up afresh on every reload rather than kept in fields.
        LazyLoadingImageView avatar = (LazyLoadingImageView) this.findViewById(R.id.avatar);
        TextView name = (TextView) this.findViewById(R.id.name);

        TextView age = (TextView) this.findViewById(R.id.age);
        TextView sex = (TextView) this.findViewById(R.id.sex);
        TextView location = (TextView) this.findViewById(R.id.location);
        TextView intro = (TextView) this.findViewById(R.id.intro);
        TextView createTime = (TextView) this.findViewById(R.id.creatTime);


        UserBean user = ContextManager.getInstance().getCurrentUser();

        // With an avatar id, the image is loaded with the "small2" argument. Without one, the view
        // is cleared and given the dark default drawable.
        if (user.getAvatar() != null) {
            avatar.setImageId(user.getAvatar(), "small2");
        } else {
            avatar.setImageBitmap(null);
            avatar.setImageResource(R.drawable.avatar_default_dark);
        }
        name.setText(user.getUsername());
        long birth = UserBean.getBirthDay(user);
        String ageStr = "";
        // The age row shows the constellation taken from the birthday plus a suffix, not a number
        // of years. With no birthday it is set to an empty string.
        if (birth!=-1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(birth);
            String xingzuo = FormatUtil.getConstellation(calendar);
            ageStr = xingzuo + "座";
        }
        age.setText(ageStr);
        sex.setText(FormatUtil.formatGender(user.getGender()));
        location.setText(FormatUtil.formatAdcode(user.getAdcode(), "·"));
        intro.setText(user.getSign());
        // A create time of 0 or less clears the field. Otherwise the time is formatted
        // year-month-day without zero padding, so month 3 and day 5 appear as 3-5 after the year.
        createTime.setText(user.getCreateTime()>0 ? (DateFormat.format("yyyy-M-d", user.getCreateTime())):null);



        TextView height = (TextView) this.findViewById(R.id.height);
        TextView weight = (TextView) this.findViewById(R.id.weight);
        TextView bmi = (TextView) this.findViewById(R.id.bmi);
        TextView trainGoal = (TextView) this.findViewById(R.id.trainGoal);
        TextView trainBase = (TextView) this.findViewById(R.id.trainBase);
        TextView trainFrequency = (TextView) this.findViewById(R.id.trainFrequency);
        // Units are added only to non-blank values, so an unset height or weight shows nothing
        // rather than a bare unit.
        height.setText(user.getHeight()!=null && user.getHeight().trim().length()>0 ? user.getHeight() + " cm" : "");
        weight.setText(user.getWeight()!=null && user.getWeight().trim().length()>0 ? user.getWeight() + " kg" : "");
        // Only a positive BMI is shown, formatted with 2 as the decimal count; zero or below
        // clears the field.
        float bmiValue = UserBean.calculateBmi(user);
        bmi.setText(bmiValue>0 ? FormatUtil.formatNumberWithDecimal(bmiValue, 2) : null);
        trainGoal.setText(user.getTrainGoal());
        trainBase.setText(user.getTrainBase());
        trainFrequency.setText(user.getTrainFrequency());


        ((TextView)this.findViewById(R.id.fakeId)).setText(""+ContextManager.getInstance().getUid());


    }

}
