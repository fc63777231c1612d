/*
 * Exposes a base object whose annotated methods page JavaScript can call inside a WebView. It
 * holds the host screen and the WebView only through weak references, so most calls fetch them
 * first and do nothing once they are gone. Navigation calls go back in the WebView history, finish
 * the host activity or trigger its back handling. Refresh calls pass the host activity to the
 * shared ContextManager instance. Subclasses supply the title, action and view-stack behavior.
 */
package com.talrizo.core.util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talrizo.core.app.App;

import java.lang.ref.WeakReference;

public class WebViewUtil {
	public static abstract class JSBridge extends com.talrizo.core.app.Reserved {
		/**
		 * Held weakly so this bridge does not keep the host alive; get() then returns null, which
		 * every caller of getContext checks before use.
		 */
		WeakReference<com.talrizo.core.app.ControllerHost> contextRef;

		WeakReference<WebView> webViewRef;

		public JSBridge(com.talrizo.core.app.ControllerHost context, WebView view) {
			this.contextRef = new WeakReference<com.talrizo.core.app.ControllerHost>(context);
			this.webViewRef = new WeakReference<WebView>(view);
		}

		@JavascriptInterface
		public void back() {
			// Any throwable is swallowed, so a failed navigation ends the call quietly instead of
			// throwing.
			try {
				WebView view = this.getWebView();
				// With history, one page is popped; on the first loaded page canGoBack is false
				// and the host activity is finished instead.
				if (view != null && view.canGoBack()) {
					view.goBack();
					return;
				}
				com.talrizo.core.app.ControllerHost context = this.getContext();
				if (context != null) {
					context.getActivity().finish();
				}
				return;
			} catch (Throwable e) {
				return;
			}
		}

		@JavascriptInterface
		public void close() {
			try {
				com.talrizo.core.app.ControllerHost context = this.getContext();
				if (context != null) {
					context.getActivity().finish();
				}
				return;
			} catch (Throwable e) {
				return;
			}
		}

		/**
		 * Unlike the other navigation calls, this ignores this bridge's host, asks the application
		 * object to finish its activities and has no try/catch.
		 */
		@JavascriptInterface
		public void exitAppFtFtFt() {
			App.currentApp().finishActivities();
		}

		@JavascriptInterface
		public void exitFullScreen() {
			try {
				com.talrizo.core.app.ControllerHost context = this.getContext();
				if (context != null) {
					// Uses the activity's back handling rather than finish, so whatever that
					// activity does on back applies here.
					context.getActivity().onBackPressed();
					return;
				}
			} catch (Throwable e) {
				return;
			}
		}

		com.talrizo.core.app.ControllerHost getContext() {
			return this.contextRef.get();
		}

		@JavascriptInterface
		public String getToken() {
			// Needs no host, so it still answers after the host reference has been cleared.
			return com.talrizo.core.business.common.ContextManager.getInstance().getToken();
		}

		@JavascriptInterface
		public String getVersion() {
			return App.currentApp().getCurrentVersion();
		}

		WebView getWebView() {
			return this.webViewRef.get();
		}

		@JavascriptInterface
		public abstract void handleAction(String action);

		@JavascriptInterface
		public void hideSoftKeyboard() {
			try {
				com.talrizo.core.app.ControllerHost context = this.getContext();
				if (context != null) {
					ViewUtil.hideSoftKeyboard(context.getActivity());
				}
				return;
			} catch (Throwable e) {
				return;
			}
		}

		@JavascriptInterface
		public boolean isRockFit() {
			return true;
		}

		@JavascriptInterface
		public abstract void popAllWebView();

		@JavascriptInterface
		public abstract void popToRoot();

		@JavascriptInterface
		public void refreshPayMember() {
			try {
				com.talrizo.core.app.ControllerHost context = this.getContext();
				if (context != null) {
					// Starts a VIP check with the host activity and a null second argument; errors
					// are swallowed like the other refresh calls.
					com.talrizo.core.business.common.ContextManager.getInstance()
							.checkVip(context.getActivity(), null);
				}
				return;
			} catch (Throwable e) {
				return;
			}
		}

		@JavascriptInterface
		public void refreshUserState() {
			try {
				com.talrizo.core.app.ControllerHost context = this.getContext();
				if (context != null) {
					com.talrizo.core.business.common.ContextManager.getInstance()
							.updateUserState(context.getActivity(),
									null);
				}
				return;
			} catch (Throwable e) {
				return;
			}
		}

		@JavascriptInterface
		public void refreshUserTrainState() {
			try {
				com.talrizo.core.app.ControllerHost context = this.getContext();
				if (context != null) {
					com.talrizo.core.business.common.ContextManager.getInstance()
							.updateUserTrainState(context.getActivity(), null);
				}
				return;
			} catch (Throwable e) {
				return;
			}
		}

		@JavascriptInterface
		public abstract void setTitle(String title);

		@JavascriptInterface
		public void showInAppStore() {
			com.talrizo.core.app.ControllerHost context = this.getContext();
			if (context != null) {
				// These three calls pass the host's context rather than its activity and have no
				// try/catch.
				com.talrizo.core.module.AppHelper.viewAppInAppStore(context.getContext());
			}
		}

		@JavascriptInterface
		public void showInBrowser(String url) {
			com.talrizo.core.app.ControllerHost context = this.getContext();
			if (context != null) {
				com.talrizo.core.module.AppHelper.startUrlInBrowser(context.getContext(), url);
			}
		}

		@JavascriptInterface
		public void showToast(String message) {
			com.talrizo.core.app.ControllerHost context = this.getContext();
			if (context != null) {
				ViewUtil.showToast(context.getContext(), message);
			}
		}
	}

}
