package com.valnovio.talrizo.module.setting;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.setting.detail.ModifyNickNameActivity;
import com.valnovio.talrizo.module.util.actionsheet.picker.ActionSheetPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Edit my profile (J8): nickname on its own screen, height from the picker; the server keeps both. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivity2Test {

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void nicknameAndHeightAreSavedOnTheServer() {
        ProfileSettingActivity2 profile = JobSupport.open(ProfileSettingActivity2.class, new Intent(JobSupport.context(), ProfileSettingActivity2.class));

        profile.onNickNameClicked(null);
        ModifyNickNameActivity nick = JobSupport.openStarted(ModifyNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.editText)).setText("Lin the Coach");
        nick.onConfirmClicked(null);
        JobSupport.runUntil("nickname saved", nick::isFinishing);

        profile.onHeightClicked(null);
        ActionSheetPickerActivity picker = JobSupport.openStarted(ActionSheetPickerActivity.class);
        NumberPicker numbers = picker.findViewById(R.id.numberPicker);
        numbers.setValue(numbers.getMinValue() + 65); // 175 cm
        picker.findViewById(R.id.confirmButton).performClick();
        JobSupport.runUntil("height saved", picker::isFinishing);

        String me = JobSupport.serverAnswer("/user/loadMyProfile");
        assertTrue(me, me.contains("\"username\":\"Lin the Coach\"") && me.matches("(?s).*\"height\":\"?175\\b.*"));
    }
}
