/*
 * Opens the date sheet from the profile's age row, sets a date, confirms, and waits until the
 * sheet closes and the server's profile answer carries the birthday.
 */
package com.valnovio.talrizo.module.util.actionsheet.date;

import android.content.Intent;
import android.widget.DatePicker;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.setting.ProfileSettingActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J42: the date sheet, opened by the profile's age row, hands the picked day back and the profile saves it as the birthday. */
@RunWith(RobolectricTestRunner.class)
public class ActionSheetDateActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aDayPickedInTheSheetIsSavedAsTheBirthday() {
        JobSupport.startLoggedIn();
        ProfileSettingActivity2 profile = JobSupport.open(ProfileSettingActivity2.class, new Intent(JobSupport.context(), ProfileSettingActivity2.class));
        profile.onAgeClicked(null);
        final ActionSheetDateActivity sheet = JobSupport.openStarted(ActionSheetDateActivity.class);
        ((DatePicker) JobSupport.view(sheet, "datePicker")).updateDate(1990, 4, 20);
        // Confirming hands the picked date back to the profile screen.
        JobSupport.view(sheet, "confirmButton").performClick();
        JobSupport.runUntil("the sheet closes once saved", sheet::isFinishing);
        // DatePicker months count from zero, so updateDate(1990, 4, 20) is May 20, which the
        // profile answer must show as "1990-05-20".
        JobSupport.runUntil("the birthday is on the server", () -> JobSupport.serverAnswer("/user/loadMyProfile").contains("1990-05-20"));
    }
}
