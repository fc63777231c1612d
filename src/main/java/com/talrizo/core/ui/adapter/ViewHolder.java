/*
 * Wraps a list item view, either given or inflated from a layout resource, and looks up child
 * views inside it.
 */
package com.talrizo.core.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
	public View itemView;

	public ViewHolder(View itemView) {
		this.itemView = itemView;
	}

	public ViewHolder(View prent, int resId) {
		this.itemView = LayoutInflater.from(prent.getContext()).inflate(resId, (ViewGroup) prent, false);
	}

	public View findViewById(int idResId) {
		return itemView.findViewById(idResId);
	}
}
