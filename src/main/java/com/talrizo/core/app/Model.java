/*
 * Observable base: a Model keeps a list of weakly held listeners and pushes update or error events
 * to them. addListener adds a listener once, compared by identity, then drops references whose
 * listener has been collected. The notify methods copy the live listeners under the object's lock
 * and call them after releasing it, so a callback that calls addListener does not change the list
 * being iterated. The listener machinery is tagged JsonIgnore so Jackson skips it when a subclass
 * is serialized.
 */
package com.talrizo.core.app;

import com.talrizo.core.bean.response.ResponseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Model {

	interface IModelListener {
		public void onModelUpdate(int method);

		public void onModelUpdate();

		public void onModelResponseError(ResponseBean response);
	}

	public interface ICallback {
		public void onActionFinish(boolean success);
	}

	public interface ICallback2 {
		public void onActionFinish(ResponseBean response);
	}

	/**
	 * Weak references mean a listener that nothing else holds can be collected without being
	 * removed first; cleared entries are pruned only in addListener.
	 */
	@JsonIgnore
	List<WeakReference<IModelListener>> listeners;

	public Model() {
		this.listeners = new ArrayList<WeakReference<IModelListener>>();
	}

	@JsonIgnore
	public void addListener(IModelListener listener) {
		if (listener != null) {
			synchronized (this) {
				boolean contains = false;
				for (WeakReference<IModelListener> ref : listeners) {
					if (ref != null && ref.get() == listener) {
						contains = true;
						break;
					}
				}
				if (!contains) {
					listeners.add(new WeakReference<IModelListener>(listener));
				}
				trimListeners();
			}
		}
	}

	private void trimListeners() {
		// The index advances only when nothing is removed, since a removal shifts the next entry
		// into slot i.
		for (int i = 0; i < listeners.size();) {
			if (listeners.get(i).get() == null) {
				listeners.remove(i);
			} else {
				++i;
			}
		}
	}

	@JsonIgnore
	public void notifyModelUpdate() {
		List<IModelListener> list = new ArrayList<IModelListener>();
		synchronized (this) {
			for (WeakReference<IModelListener> ref : listeners) {
				IModelListener listener = ref != null ? ref.get() : null;
				if (listener != null)
					list.add(listener);
			}
		}
		for (IModelListener listener : list) {
			// Each listener's exception is swallowed so one failing callback does not stop the
			// rest.
			try {
				listener.onModelUpdate();
			} catch (Exception e) {
			}
		}
	}

	@JsonIgnore
	public void notifyModelUpdate(int what) {
		List<IModelListener> list = new ArrayList<IModelListener>();
		synchronized (this) {
			for (WeakReference<IModelListener> ref : listeners) {
				IModelListener listener = ref != null ? ref.get() : null;
				if (listener != null)
					list.add(listener);
			}
		}
		for (IModelListener listener : list) {
			try {
				// The int is passed through unchanged as the listener's method argument.
				listener.onModelUpdate(what);
			} catch (Exception e) {
			}
		}
	}

	@JsonIgnore
	public void notifyModelResponseError(ResponseBean response) {
		List<IModelListener> list = new ArrayList<IModelListener>();
		synchronized (this) {
			for (WeakReference<IModelListener> ref : listeners) {
				IModelListener listener = ref != null ? ref.get() : null;
				if (listener != null)
					list.add(listener);
			}
		}
		for (IModelListener listener : list) {
			try {
				listener.onModelResponseError(response);
			} catch (Exception e) {
			}
		}
	}
}
