/*
 * Callback that receives the picker sheet, the full list shown and the chosen string.
 */
package com.valnovio.talrizo.module.util.actionsheet.picker;

import java.util.List;

public interface PickerSelectListener {
    public void onItemSelect(ActionSheetPickerActivity activity, List<String> allItems, String selectedItem);
}
