/*
 * Opens the list picker sheet through FlowUtil with three items and "Medium" preselected. It
 * checks the picker's starting index, moves it, and confirms that the callback receives the new
 * item.
 */
package com.valnovio.talrizo.module.util.actionsheet.picker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.NumberPicker;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.infos.InfosActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J42: the list picker sheet opens on the given item and hands the chosen one back. */
@RunWith(RobolectricTestRunner.class)
public class ActionSheetPickerActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void pickAnItem() {
        JobSupport.startLoggedOut();
        InfosActivity host = JobSupport.open(InfosActivity.class, new Intent(JobSupport.context(), InfosActivity.class));
        // A one-element array lets the lambda record the chosen item, since a lambda cannot assign
        // a local variable.
        final String[] chosen = {null};
        FlowUtil.showActionSheetPicker(host, "Level", Arrays.asList("Easy", "Medium", "Hard"), "Medium",
                (activity, all, item) -> chosen[0] = item);
        ActionSheetPickerActivity sheet = JobSupport.openStarted(ActionSheetPickerActivity.class);
        NumberPicker picker = (NumberPicker) JobSupport.view(sheet, "numberPicker");
        // "Medium" sits at index 1 of the list, so the picker must open there.
        assertEquals(1, picker.getValue());
        // Index 2 is "Hard" in the list.
        picker.setValue(2);
        JobSupport.view(sheet, "confirmButton").performClick();
        // The callback runs within the click itself, so the result is checked without waiting.
        assertEquals("Hard", chosen[0]);
    }
}
