/*
 * Callback that receives the date sheet and the picked date in epoch milliseconds.
 */
package com.valnovio.talrizo.module.util.actionsheet.date;

public interface DateSelectListener {
    public void onItemSelect(ActionSheetDateActivity activity, long value);
}
