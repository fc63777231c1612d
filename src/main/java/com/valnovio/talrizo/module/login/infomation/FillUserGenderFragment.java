/*
 * Records a gender choice during login. Tapping male or female sets the gender field to 1 or 2 and
 * refreshes the highlight through reloadUi. The field starts from the current user's gender, where
 * 0 means none is chosen. The next button rejects 0 with a toast; otherwise the value is written
 * into the current user bean and passed to the activity's GenderListener.
 */
package com.valnovio.talrizo.module.login.infomation;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

@BindLayout(R.layout.login_fill_gender)
public class FillUserGenderFragment  extends BaseFragmentPh {

    @Override
    protected void init(Bundle savedInstanceState) {
        final View male = findViewById(R.id.male);
        final View female = findViewById(R.id.female);

        UserBean user = ContextManager.getInstance().getCurrentUser();
        gender = user.getGender();
        gender = user.getGender();

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = 1;
                reloadUiIfReady();
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = 2;
                reloadUiIfReady();
            }
        });
        reloadUiIfReady();

    }

    /**
     * Shared by the click listeners, reloadUi and submitGender: 1 is male, 2 is female and 0 is
     * unset.
     */
    int gender ;

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        final View male = findViewById(R.id.male);
        final View female = findViewById(R.id.female);
        male.setSelected(gender==1);
        // Any other value, including 0, leaves both views unselected.
        female.setSelected(gender==2);
     }

    @BindClick(R.id.nextButton)
    public void onNextButtonClicked(View view) {
        if (gender == 0) {
            ViewUtil.showToast(getContext(), "请选择性别");
        } else {
            submitGender();
        }
    }

    private void submitGender(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The user bean is updated before the listener cast, so it keeps the new
                    // gender even if notifying the activity throws and the exception is swallowed.
                    ContextManager.getInstance().getCurrentUser().setGender(gender);
                    ((GenderListener)getActivity()).onNextStepAfterFillUserGender(gender);
                } catch (Exception e){
                }
            }
        });
    }


    public interface GenderListener {
        public void onNextStepAfterFillUserGender(int gender);
    }



}
