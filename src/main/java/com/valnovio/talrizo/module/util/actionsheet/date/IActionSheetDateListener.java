/*
 * Callback through which a date action sheet reports the chosen date as a long.
 */
package com.valnovio.talrizo.module.util.actionsheet.date;

public interface IActionSheetDateListener {
    public void onItemSelect(ActionSheetDateActivity activity, long date);
}
