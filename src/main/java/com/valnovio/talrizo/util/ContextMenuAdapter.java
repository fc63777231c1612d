/*
 * Supplies the rows of the single-choice menu that ViewUtil.showContextMenuSingleChoice builds,
 * one row per label, with the row at selectedIndex marked as selected. Each bound row gets a
 * ContextMenuClickListener holding this adapter and the row position, and on a tap that listener
 * reads the dialog and listener fields back from the adapter.
 */
package com.valnovio.talrizo.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.talrizo.core.ui.recyclerview.ItemAdapter;

import java.util.List;

class ContextMenuAdapter extends ItemAdapter<ViewUtil.ContextMenuViewHolder> {
    final List<String> items;
    final Dialog dialog;
    final DialogInterface.OnClickListener listener;
    final int selectedIndex;

    ContextMenuAdapter(final List<String> items, final int selectedIndex, final Dialog dialog, final DialogInterface.OnClickListener listener) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewUtil.ContextMenuViewHolder viewHolder, int position) {
        String title = items.get(position);
        viewHolder.title.setText(title);
        // Only one row can match, and a selectedIndex of -1 or past the end of the list marks no
        // row.
        viewHolder.selectIndicator.setSelected(position == selectedIndex);
        viewHolder.itemView.setOnClickListener(new ContextMenuClickListener(this, position));
    }

    @Override
    public ViewUtil.ContextMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewUtil.ContextMenuViewHolder(parent);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }
}
