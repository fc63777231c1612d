/*
 * Base for managers that are also Models: init calls initImpl only while hasInited returns false,
 * printing and swallowing any exception from either.
 */
package com.talrizo.core.business;

import android.content.Context;

import com.talrizo.core.app.Model;

public abstract class AbstractManager extends Model {

	protected abstract boolean hasInited();

	protected abstract void initImpl(Context context);

	public void clear() {
	}

	public void init(Context context) {
		try {
			if (!hasInited()) {
				initImpl(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
