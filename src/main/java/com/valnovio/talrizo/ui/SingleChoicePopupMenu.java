/*
 * Builds an AlertDialog that offers a list of strings and reports the chosen index to a listener;
 * show and dismiss act on that one dialog.
 */
package com.valnovio.talrizo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class SingleChoicePopupMenu {

  private AlertDialog dialog;

  /**
   * Used by the radio-list constructor: it starts at selectIndex, follows each tap, and is the
   * value the confirm button reports.
   */
  private int selectedIndex;

  /**
   * Radio-list form: a tap only moves the selection, the choice is reported when confirm is
   * pressed, and cancel closes the dialog with no callback. itemTitles must not be null.
   */
  public SingleChoicePopupMenu(Context context, String popupTitle, List<String> itemTitles, String confirmButtonText, String cancelButtonText,
      int selectIndex,
      final DialogInterface.OnClickListener onConfirmListener) {
    selectedIndex = selectIndex;
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    if (popupTitle!=null)
      builder.setTitle(popupTitle);
    String[] itemTitlesStrings = new String[itemTitles.size()];
    itemTitles.toArray(itemTitlesStrings);
    builder.setSingleChoiceItems(itemTitlesStrings, selectIndex, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        selectedIndex = which;
      }
    }).setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        // Passes selectedIndex as the listener's which argument, so the listener gets the list
        // position rather than a button id; for example, tapping the third item and then
        // confirming reports 2.
        if (onConfirmListener != null)
          onConfirmListener.onClick(dialog, selectedIndex);
      }

    }).setNegativeButton(cancelButtonText, null);

    dialog = builder.create();
    // Tapping outside the dialog cancels it.
    dialog.setCanceledOnTouchOutside(true);
  }

  /**
   * Plain-list form: one tap reports that item's index and dismisses the dialog, so there is no
   * confirm step and selectIndex is only stored.
   */
  public SingleChoicePopupMenu(Context context, String popupTitle, List<String> itemTitles, int selectIndex, final DialogInterface.OnClickListener onConfirmListener) {
    selectedIndex = selectIndex;
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    if (popupTitle!=null)
      builder.setTitle(popupTitle);

    String[] itemTitlesStrings = new String[itemTitles.size()];
    itemTitles.toArray(itemTitlesStrings);
    builder.setItems(itemTitlesStrings, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        onConfirmListener.onClick(dialog, which);
        dialog.dismiss();
      }
    });

    dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
  }

  public void show() {
    if (dialog != null) {
      dialog.show();
    }
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
