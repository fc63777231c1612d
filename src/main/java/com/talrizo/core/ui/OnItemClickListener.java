/*
 * Callback receiving a clicked item, an action code and its view.
 */
package com.talrizo.core.ui;

import android.view.View;

public interface OnItemClickListener {

    public void onItemClicked(int action, Object item, View view);
}
