/*
 * Drives the shop address screens in a logged-in session: the list, the edit form and the city
 * sheet. The main test adds an address through the form and the sheet, checks the server holds it,
 * then deletes it from the list. The list and form are built with their own ActivityControllers so
 * the test can pause, stop and restart them the way covering and uncovering screens would. The
 * sheet's answer is fed back to the form by hand through receiveResult. The other tests check that
 * save stays off when the sheet is left without a pick on an empty form, and that a sheet opened
 * with a province hint answers a place in that province.
 */
package com.valnovio.talrizo.module.shop.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.address.city.PickCityActionSheetActivity;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Addresses (J47): add one with a city from the sheet (assets/Cities.json); the server holds it; delete it. */
@RunWith(RobolectricTestRunner.class)
public class ShopAddressManageActivityTest {

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    /** Taps the first row of a list when it has rows (a city may have no districts). */
    private static void tapFirstRow(final View list) {
        // Idling first lets the list fill its rows before they are counted.
        JobSupport.idle();
        // Without a row there is nothing to tap, so an empty level such as a city with no
        // districts is passed over.
        if (((ViewGroup) list).getChildCount() > 0) ((ViewGroup) list).getChildAt(0).performClick();
        JobSupport.idle();
    }

    @Test
    public void anAddressAddedWithACityIsHeldByTheServerAndCanBeDeleted() {
        // The menus activity serves only as the launcher for the FlowUtil call.
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        FlowUtil.startShopAddressManage(menus);
        // The list screen is built from the intent FlowUtil started, and its controller is kept so
        // its lifecycle can be driven by hand.
        ActivityController<ShopAddressManageActivity> manageScreen = Robolectric.buildActivity(ShopAddressManageActivity.class,
                JobSupport.runUntilStarted(ShopAddressManageActivity.class)).setup();
        ShopAddressManageActivity manage = manageScreen.get();
        JobSupport.view(manage, "addAddress").performClick();
        ShopAddressEditActivity edit = JobSupport.openStarted(ShopAddressEditActivity.class);
        // The list is paused and stopped as if covered by the edit form.
        manageScreen.pause().stop();
        ((EditText) JobSupport.view(edit, "name")).setText("Wang Fang");
        ((EditText) JobSupport.view(edit, "mobile")).setText("13912345678");
        ((EditText) JobSupport.view(edit, "detail")).setText("Room 3, 8 Garden Road");

        // the city sheet: first province, its first city and district, confirm; its answer goes back to the edit screen
        JobSupport.view(edit, "addressContainer").performClick();
        // This intent is also the request key that the form's receiveResult is matched against.
        Intent sheetIntent = JobSupport.runUntilStarted(PickCityActionSheetActivity.class);
        PickCityActionSheetActivity sheet = JobSupport.open(PickCityActionSheetActivity.class, sheetIntent);
        tapFirstRow(JobSupport.view(sheet, "listView0"));
        tapFirstRow(JobSupport.view(sheet, "listView1"));
        tapFirstRow(JobSupport.view(sheet, "listView2"));
        JobSupport.view(sheet, "confirm").performClick(); // onConfirmClicked
        ShadowActivity shadowSheet = Shadows.shadowOf(sheet);
        // The sheet's result code and data are handed to the form just as a finished sheet would
        // hand them back.
        Shadows.shadowOf(edit).receiveResult(sheetIntent, shadowSheet.getResultCode(), shadowSheet.getResultIntent());
        JobSupport.idle();

        // The save button is the text item in the form's nav bar.
        TextView save = edit.getNavBar().getMenuText();
        assertTrue("save enabled once name, mobile, detail and city are there", save.isEnabled());
        save.performClick();
        JobSupport.runUntil("address saved", () -> edit.isFinishing());
        String held = JobSupport.serverAnswer("/ec/address/getAll");
        // Checking that a "province" key with a string value is present shows that the city pick
        // reached the server.
        assertTrue(held, held.contains("\"name\":\"Wang Fang\"") && held.contains("\"mobile\":\"13912345678\"") && held.contains("\"province\":\""));

        // back on the list: delete it
        manageScreen.restart().start().resume();
        JobSupport.runUntil("the new row", () -> JobSupport.viewWithText(manage, "Wang Fang") != null);
        // The row is taken as the direct parent of the text view that shows the name, and its
        // delete button is looked up inside it.
        View row = (View) JobSupport.viewWithText(manage, "Wang Fang").getParent();
        JobSupport.view(row, "deleteButton").performClick();
        // Delete asks for confirmation; the positive button accepts it.
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        JobSupport.runUntil("deleted on the server", () -> !JobSupport.serverAnswer("/ec/address/getAll").contains("Wang Fang"));
        // The list stays open after the delete.
        assertFalse(manage.isFinishing());
    }

    @Test
    public void saveStaysOffAfterTheCitySheetIsLeftOnAnEmptyForm() {
        // The form is opened alone with an empty intent, with no list behind it.
        ActivityController<ShopAddressEditActivity> editScreen = Robolectric.buildActivity(ShopAddressEditActivity.class,
                new Intent(JobSupport.context(), ShopAddressEditActivity.class)).setup();
        ShopAddressEditActivity edit = editScreen.get();
        JobSupport.view(edit, "addressContainer").performClick();
        // Only waits for the sheet to be started; it is never opened, so no city is picked.
        JobSupport.runUntilStarted(PickCityActionSheetActivity.class);
        // Stopping and restarting the form plays the return from a sheet that gave back no result.
        editScreen.pause().stop();
        // the sheet is left without a pick: back on the empty form
        editScreen.restart().start().resume();
        JobSupport.idle();
        // With every field empty and no city, save must remain disabled after the restart.
        assertFalse("save off with no name, mobile, detail or city", edit.getNavBar().getMenuText().isEnabled());
    }

    @Test
    public void theSheetOpenedOnAProvinceAnswersAPlaceInIt() {
        // an address known only by its province: the sheet opens on Guangdong, and confirming answers
        // a place there (its first city's first district), not one of the first province's
        PickCityActionSheetActivity sheet = JobSupport.open(PickCityActionSheetActivity.class,
                new Intent(JobSupport.context(), PickCityActionSheetActivity.class).putExtra("KEY_S_ADDRESS_HINT", "广东"));
        JobSupport.view(sheet, "confirm").performClick(); // onConfirmClicked
        // Only the result's cityCode is checked; it must equal this exact code.
        assertEquals("440106", Shadows.shadowOf(sheet).getResultIntent().getStringExtra("cityCode"));
    }
}
