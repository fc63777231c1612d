/*
 * Lets a user open lists of their own published, praised and commented topics. Each of the three
 * buttons checks the login state first: a logged-out user is sent to login, and a logged-in user
 * goes straight to the matching list screen.
 */
package com.valnovio.talrizo.module.group.end;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class TopicMyActivity extends BaseActivityPh {

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.my_topic);

		// Each of the three handlers repeats the same login check at click time, so a user who
		// logs in while this screen is open can use the buttons without it reloading.
		findViewById(R.id.published).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ContextManager.getInstance().isLoggedIn()) {
					FlowUtil.startLogin(getHostInterface(), null, 0);
				}
				else {
					FlowUtil.startTopicMyPublished(getHostInterface());
				}
			}
		});

		findViewById(R.id.priased).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ContextManager.getInstance().isLoggedIn()) {
					FlowUtil.startLogin(getHostInterface(), null, 0);
				}
				else {
					// Unlike the other two lists, this one needs the current user's ID, which can
					// be read here because the login check has just passed.
					FlowUtil.startUserPraiseTopics(getHostInterface(), ContextManager.getInstance().getCurrentUser().getId());
				}
			}
		});

		findViewById(R.id.commented).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ContextManager.getInstance().isLoggedIn()) {
					FlowUtil.startLogin(getHostInterface(), null, 0);
				}
				else {
					FlowUtil.startTopicMyCommented(getHostInterface());
				}
			}
		});
	}

	public void onPublishedClicked(View v){
	}

	public void onPraisedClicked(View v){
	}


	public void onCommentedClicked(View v){
	}


	@Override
	protected void reloadUi(ModelNotifier notifier) {
	}
}
