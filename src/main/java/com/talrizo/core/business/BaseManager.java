package com.talrizo.core.business;

import android.content.Context;

/**
 * Base of managers that set themselves up once: init runs initialize until isInitialized says it
 * is done.
 */
public abstract class BaseManager {

	protected abstract boolean isInitialized();

	protected abstract void initialize(Context context);

	public void init(Context context) {
		if (!isInitialized()) {
			initialize(context);
		}
	}
}
