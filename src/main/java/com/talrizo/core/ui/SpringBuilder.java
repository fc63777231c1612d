/*
 * Creates Rebound springs from one SpringSystem kept behind a weak reference, so the system is
 * reused while alive and rebuilt once collected.
 */
package com.talrizo.core.ui;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.lang.ref.WeakReference;

public class SpringBuilder {
	private static WeakReference<SpringSystem> springSystemRef;

	public static Spring createSpring() {
		SpringSystem system = null;
		if (springSystemRef != null) {
			system = springSystemRef.get();
		}
		if (system == null) {
			system = SpringSystem.create();
			springSystemRef = new WeakReference<SpringSystem>(system);
		}
		return system.createSpring();
	}

}
