/*
 * Hosts MedalDetailFragment full-screen for one medal read from JSON under KEY_O_MEDAL, and always
 * for the current user. It closes at once when the medal can't be parsed. On closing it uses the
 * fade exit and calls MedalPointToastManager.setIsShowingMedals(false).
 */
package com.valnovio.talrizo.module.medal;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.util.MedalPointToastManager;

@BindLayout(R.layout.blank)
public class MedalDetailActivity extends BaseActivityPh {
    @Override
    public void finish() {
        super.finish();
        this.exitFadeTransition();
        // This runs on every finish, including the early finish when parsing fails.
        MedalPointToastManager.setIsShowingMedals(false);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        MedalBean medal = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_MEDAL"), MedalBean.class);
        // A missing or unparsable JSON string gives null here, and the activity then closes
        // without adding a fragment.
        if (medal == null) {
            finish();
        } else {
            // The current user's id is passed to the fragment, unlike MedalActivity, which passes
            // the id of the user whose medals it lists.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, MedalDetailFragment.build(medal, ContextManager.getInstance().getCurrentUser().getId())).commitAllowingStateLoss();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }
}
