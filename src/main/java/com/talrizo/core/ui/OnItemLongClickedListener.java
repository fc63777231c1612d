/*
 * Callback for a long press on an adapter item; its boolean result is passed back as the long
 * click's consumed flag.
 */
package com.talrizo.core.ui;

import android.view.View;

public interface OnItemLongClickedListener {
    boolean onItemLongClicked(int position, Object model, View itemView);
}
