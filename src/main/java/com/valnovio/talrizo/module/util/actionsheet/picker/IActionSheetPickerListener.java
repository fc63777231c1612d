/*
 * Callback for a picker action sheet, given the full item list and the chosen string.
 */
package com.valnovio.talrizo.module.util.actionsheet.picker;

import java.util.List;

public interface IActionSheetPickerListener {
    public void onItemSelect(ActionSheetPickerActivity activity, List<String> item, String selectedItem);
}
