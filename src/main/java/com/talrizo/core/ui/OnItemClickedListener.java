package com.talrizo.core.ui;

/**
 * The item click listener under the name some screens give it: the same as {@link OnItemClickListener}.
 */
public interface OnItemClickedListener extends OnItemClickListener {
}
