/*
 * Shows the terms and privacy text as HTML taken from string resources, and handles the agree and
 * disagree buttons on the splash screen. Agreeing records consent in AppManager, starts the
 * application's SDKs, hides the terms, stores a flag in SimpleCache and tells the host activity
 * when it implements TermsAgreedListener. Disagreeing records refusal, shows a toast and closes
 * the activity. The text is filled in by reloadUi, which init requests through the base class's
 * reloadUiIfReady.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseApplication;
import com.valnovio.talrizo.app.BaseFragmentPh;

public class SplashTermsAndSecretFragment extends BaseFragmentPh {

    @BindView(R.id.splash_terms_txt)
    private TextView splashTerms;

    @BindView(R.id.splash_terms_hint)
    private TextView splashTermsHint;

    @Override
    protected void init(Bundle bundle) {
        reloadUiIfReady();
    }

    /**
     * Returns the host activity as the callback only when it implements TermsAgreedListener. It
     * returns null otherwise, including when the fragment is detached and getActivity() is null,
     * because instanceof is false for null.
     */
    TermsAgreedListener getTermsListener() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof TermsAgreedListener) {
            return (TermsAgreedListener) fragmentActivity;
        }
        return null;
    }

    @BindClick(R.id.splash_terms_enter)
    public void onAgreeClicked(View view) {
        // Consent is recorded before initSdks runs, so the SDKs are started only after the
        // agreement has been stored.
        AppManager.getInstance().agreePrivacy(true);
        BaseApplication.getInstance().initSdks();
        ContextManager.getInstance().hideSplashTerms();
        // Stores false under this key and then asks the cache to save, so the agreed state is kept
        // in the cache rather than only in memory.
        SimpleCache.getInstance().putBoolean("KEYSC_B_SHOW_SPLASH_TERMS", false);
        SimpleCache.getInstance().saveAsync();
        TermsAgreedListener listener = getTermsListener();
        // The listener is optional, and a host that does not implement the interface gets no
        // callback.
        if (listener != null) {
            listener.onTermsAgreed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_terms_and_secret, container, false);
    }

    @BindClick(R.id.splash_no)
    public void onDisagreeClicked(View view) {
        AppManager.getInstance().agreePrivacy(false);
        ViewUtil.showToast(getContext(), R.string.splash_terms_tips);
        getActivity().finish();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // The two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24. Older
        // devices fall back to the single-argument overload.
        if (Build.VERSION.SDK_INT >= 24) {
            splashTerms.setText(Html.fromHtml(getResources().getText(R.string.splash_terms).toString(), Html.FROM_HTML_MODE_LEGACY));
            splashTermsHint.setText(Html.fromHtml(getResources().getText(R.string.splash_terms_txt_hint).toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            splashTerms.setText(Html.fromHtml(getResources().getText(R.string.splash_terms).toString()));
            splashTermsHint.setText(Html.fromHtml(getResources().getText(R.string.splash_terms_txt_hint).toString()));
        }
        // Only the hint gets LinkMovementMethod, so links in the hint can be tapped while links in
        // the main terms text stay inert.
        splashTermsHint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Implemented by the host activity to learn that the user accepted the terms.
     */
    public interface TermsAgreedListener {
        void onTermsAgreed();
    }

}
