/*
 * Base for business objects whose setup must run once: init calls initImpl and then registers the
 * object with AnnotationUtil.
 */
package com.talrizo.core.business;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.AnnotationUtil;

public abstract class InitOnceBusiness extends ModelNotifier {

	private boolean initialized = false;

	protected boolean isInitialized() {
		return this.initialized;
	}

	protected abstract void initImpl(Context context);

	/**
	 * The flag is set only after initImpl returns, so if it throws, the error is printed and a
	 * later init retries the setup.
	 */
	public void init(Context context) {
		try {
			if (!isInitialized()) {
				initImpl(context);
				initialized = true;
				AnnotationUtil.addObj(this);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void release() {

	}
}
