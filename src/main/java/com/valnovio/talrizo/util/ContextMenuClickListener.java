/*
 * Handles a tap on one context menu row: it closes the adapter's dialog, then passes the tapped
 * position to the adapter's listener, with that dialog as the DialogInterface.
 */
package com.valnovio.talrizo.util;

import android.content.DialogInterface;
import android.view.View;

class ContextMenuClickListener implements View.OnClickListener {
    final ContextMenuAdapter adapter;
    final int position;
    ContextMenuClickListener(final ContextMenuAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A failure while dismissing is ignored, so the listener still runs.
        try {
            adapter.dialog.dismiss();
        } catch (Exception ex) {

        }
        DialogInterface.OnClickListener listener = adapter.listener;
        if (listener != null) {
            listener.onClick(adapter.dialog, position);
        }
    }
}
