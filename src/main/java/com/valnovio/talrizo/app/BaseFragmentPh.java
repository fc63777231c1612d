package com.valnovio.talrizo.app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.IContext;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;

/**
 * The phone app's fragment: the core fragment (with its IContext face) plus the host shortcuts and the
 * no-result view that the app's fragments use.
 */
public abstract class BaseFragmentPh<T extends ModelNotifier> extends BaseFragment<T> implements IContext {

    /** The model hook of the app's fragments: createModel(); without it, the core default. */
    @Override
    protected T onCreateModel(android.os.Bundle launchArgs) {
        T model = createModel();
        return model != null ? model : super.onCreateModel(launchArgs);
    }

    protected T createModel() {
        return null;
    }

    public ControllerHost asHost() {
        return this;
    }

    /** The host activity when it is a screen of its own (results come back to it), else this fragment. */
    public ControllerHost getActivityContext() {
        Activity activity = getHostActivity();
        return activity instanceof ControllerHost ? (ControllerHost) activity : this;
    }

    public BaseActivityPh getBaseActivity() {
        Activity activity = getHostActivity();
        return activity instanceof BaseActivityPh ? (BaseActivityPh) activity : null;
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void reloadUiNow() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadUi(model);
            }
        });
    }

    public void requestReloadUi() {
        reloadUiIfReady();
    }

    public void showLoading() {
        showActivityLoading();
    }

    public void setNoResultVisibility(boolean visible) {
        View noResult = findViewById(R.id.noResult);
        if (noResult != null) {
            noResult.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setNoResultText(String text) {
        View tv = findViewById(R.id.noResultText);
        if (tv instanceof TextView) {
            ((TextView) tv).setText(text);
        }
    }
}
