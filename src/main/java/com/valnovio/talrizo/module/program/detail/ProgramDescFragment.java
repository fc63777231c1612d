/*
 * Shows a program's description page in a panel with a close button. A static builder stores the
 * page URL in the arguments, and init builds one WebViewFragment for that URL and places it in the
 * content container only if the container does not already hold it. A close click is passed to the
 * host activity only if it implements DescCloseListener.
 */
package com.valnovio.talrizo.module.program.detail;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.util.BundleBuilder;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.webview.WebViewFragment;

@BindLayout(R.layout.program_desc)
public class ProgramDescFragment extends BaseFragmentPh {
    /**
     * Reused across init calls so re-initialising does not create a second web view child.
     */
    WebViewFragment webViewFragment;

    public interface DescCloseListener {
        void onDescCloseClicked(View view);
    }

    public static final ProgramDescFragment build(String descUrl) {
        ProgramDescFragment f = new ProgramDescFragment();
        f.setArguments(BundleBuilder.create().putString("KEY_S_URL", descUrl).getBundle());
        return f;
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    protected void init(Bundle bundle) {
        if (this.webViewFragment == null) {
            // If the argument is absent, getString returns null and that null is passed on as the
            // URL.
            this.webViewFragment = WebViewFragment.build(bundle.getString("KEY_S_URL"), false);
        }
        if (getChildFragmentManager().findFragmentById(R.id.descContent) != this.webViewFragment) {
            // Skipped when the container already holds this child; the state-loss commit allows it
            // to run after the state is saved.
            getChildFragmentManager().beginTransaction().replace(R.id.descContent, this.webViewFragment).commitAllowingStateLoss();
        }
    }

    @BindClick(2131296519)
    public void onCloseClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DescCloseListener) {
            ((DescCloseListener) activity).onDescCloseClicked(v);
        }
    }
}
