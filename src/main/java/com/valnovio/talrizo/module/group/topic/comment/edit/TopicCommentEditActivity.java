/*
 * Edits and sends a comment on a group topic, optionally as a reply to a user or comment, with
 * attached photos. init reads the topic, reply and group IDs from the bundle into the model's
 * comment bean, restores a per-topic draft from MemoryCache, and wires a watcher that keeps the
 * model's text in sync. Photo picks go through TopicCommentEditModel, and reloadUi rebuilds the
 * photo strip and send state from the model. onStop saves the draft, and a successful send blanks
 * it and closes the screen.
 */
package com.valnovio.talrizo.module.group.topic.comment.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.business.MemoryCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.layout.FlowLayout;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicCommentEditActivity extends BasePickPhotoActivity<TopicCommentEditModel> {
	private EditText editText;
	private TextView countView;
	private View sendView;

	/**
	 * Both are passed unchanged to the comment request; they are read without a default, so
	 * Bundle.getLong gives 0 when absent.
	 */
	private long groupId;
	private long authorId;

	/**
	 * The draft key includes the topic ID, so each topic keeps its own draft.
	 */
	private String loadSavedInput(){
		return MemoryCache.getInstance().getString("KEYSR_S_TOPIC_COMMENT_TEMP_"+ model.getComment().getTopicId());
	}

	/**
	 * Takes the trimmed field text at send time and sends the whole comment bean. On success the
	 * toast, clearing, draft reset and finish are posted to the main thread; otherwise the result,
	 * possibly null, goes to the model's error notification.
	 */
	private void sendComment() {
		model.getComment().setComment(editText.getText().toString().trim());
		showDefaultLoading();
		GroupManager.getInstance().commentGroupTopicRequest(this, model.getComment().getTopicId(), model.getComment(), groupId, authorId, new ActionTask.ResultCallback<IdResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean result) {
				dismissLoading();
				if (result != null && result.isSuccess()) {
					MainThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ViewUtil.showToast(getActivity(), "发送成功");
							editText.setText(null);
							saveInput(true);
							finish();
						}
					});
				}
				else {
					model.notifyModelResponseError(result);
				}
			}
		});
	}

	/**
	 * Every close, including the early one in init, uses the fade animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Without a topic ID the screen closes before any layout is set, and the return stops the
		// rest of init from touching views that do not exist.
		long topicId = savedInstanceState.getLong("KEY_L_TOPIC_ID", -1);
		if (topicId == -1) {
			finish();
			return;
		}
		model.getComment().setTopicId(topicId);

		// -1 marks a missing reply target; only real IDs are copied, so a plain topic comment
		// leaves both reply fields unset.
		long toUserId = savedInstanceState.getLong("KEY_L_TO_USER_ID", -1);
		if (toUserId != -1) {
			model.getComment().setToUserId(toUserId);
		}

		long commentId = savedInstanceState.getLong("KEY_L_TO_COMMENT_ID", -1);
		if (commentId != -1) {
			model.getComment().setToCommentId(commentId);
		}

		groupId = savedInstanceState.getLong("KEY_L_GROUP_ID");
		authorId = savedInstanceState.getLong("KEY_L_AUTHOR_ID");

		setContentView(R.layout.group_topic_comment_edit);
		sendView = findViewById(R.id.menuSend);

		editText = (EditText) findViewById(R.id.editText);
		countView = (TextView) findViewById(R.id.textCount);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Caps input at 200 characters: pasting text that reaches 205 cuts it to the first
				// 200, and the setText call fires this watcher again with 200 characters, which
				// then takes the else branch. The cursor is moved to the end because setText
				// resets it.
				int MAX_LEN = 200;
				if (s.length() > MAX_LEN) {
					s = s.subSequence(0, MAX_LEN);
					editText.setText(s);
					editText.setSelection(editText.length());
					model.getComment().setComment(s.toString().trim());
				} else {
					model.getComment().setComment(editText.getText().toString().trim());
				}
				updateCountAndSendState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Builds the photo strip and send state before the draft is restored.
		reloadUiSafely();

		// The hint uses the cached username when the user is cached, otherwise a generic label.
		if (toUserId != -1) {
			UserBean user = UserManager.getInstance().getCachedUser(toUserId);
			editText.setHint(user != null ? "回复 " + user.getUsername() : "回复");
		}

		// Restoring goes through setText, so the watcher copies the draft into the model and
		// applies the 200-character cap.
		try {
			editText.setText(loadSavedInput());
			editText.setSelection(editText.length());
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 40001 with RESULT_OK sends; every other code goes to the superclass.
		if (40001 == requestCode) {
			if (resultCode == RESULT_OK) {
				sendComment();
			}
		} else super.onActivityResult(requestCode, resultCode, data);
	}

	public void onAddPhotoButtonClicked(View v) {
		showPickAvatarDialog(0, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		editText = null;
		sendView = null;
		countView = null;
	}

	@Override
	protected void onPickPhotoFinish(int requestCode, int resultCode, String photo) {
		if (resultCode == RESULT_OK) {
			// Appends the picked photo to the model's comma lists, then rebuilds the strip.
			model.topicAddPhoto(this, photo);
			reloadUiSafely();
		}
	}

	public void onSendClicked(View v) {
		if (!ContextManager.getInstance().isLoggedIn()) {
			FlowUtil.startLogin(getHostInterface(), null, 0);
		} else {
			sendComment();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the raw, untrimmed text as the draft each time the screen stops.
		saveInput(false);
	}

	private void saveInput(boolean empty){
		MemoryCache.getInstance().putString("KEYSR_S_TOPIC_COMMENT_TEMP_"+ model.getComment().getTopicId(), empty ? "" : editText.getText().toString());
	}

	private void updateCountAndSendState() {
		// The counter shows the raw length, spaces included, while sending needs a non-empty
		// trimmed comment or an attached photo. So "   " alone shows 3/200 with send disabled.
		int count = editText.length();
		countView.setText(count + "/200");
		boolean canSend = (model.getComment().getComment() != null && model.getComment().getComment().length() > 0)
				|| (model.getComment().getImage() != null && model.getComment().getImage().trim().length() > 0);
		sendView.setEnabled(canSend);
	}

	@Override
	protected TopicCommentEditModel onCreateModel(Bundle savedInstanceState) {
		return new TopicCommentEditModel();
	}

	@Override
	protected void reloadUi(final TopicCommentEditModel notifier) {
		// Splits the comma list of image names; no image gives an empty list.
		String[] photos = null;
		if (notifier.getComment().getImage() == null) photos = null;
		else photos = notifier.getComment().getImage().split(",");
		List<String> photoList = new ArrayList<String>();
		if (photos != null) {
			for (String p : photos) {
				if (p != null) photoList.add(p);
			}
		}

		ViewGroup photoContainer = (FlowLayout) findViewById(R.id.photoContainer);
		for (int i = 0; i < photoList.size(); i++) {
			final String photo = photoList.get(i);
			View photoView = null;
			// The container's last child stays last: existing children before it are reused and
			// shown, and new items are inserted just before it.
			if (i < photoContainer.getChildCount() - 1) {
				photoView = photoContainer.getChildAt(i);
				photoView.setVisibility(View.VISIBLE);
			} else {
				photoView = getLayoutInflater().inflate(R.layout.moment_photo_item, photoContainer, false);
				photoContainer.addView(photoView, photoContainer.getChildCount() - 1);
			}

			// A slot that is the add button itself gets no image or handlers.
			if (photoView.getId() == R.id.photoAddButton) continue;

			final LazyLoadingImageView imageView = (LazyLoadingImageView) photoView.findViewById(R.id.itemImage);
			final View deleteButton = photoView.findViewById(R.id.itemDelete);
			if (imageView == null || deleteButton == null) continue;

			imageView.setImageId(photo, "small");
			// Long press with the first menu item and the delete button share this action, which
			// removes every matching name from the model and triggers a reload through
			// notifyModelUpdate.
			final Runnable deleteAction = new Runnable() {
				@Override
				public void run() {
					notifier.topicDeletePhoto(photo);
					notifier.notifyModelUpdate();
				}
			};

			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String[] items = new String[] {"删除"};
					ViewUtil.showContextMenu(v.getContext(), items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								deleteAction.run();
							}
						}
					});
					return true;
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteAction.run();
				}
			});
		}
		// Children left over from an earlier reload are hidden rather than removed, so they can be
		// reused.
		for (int i = photoList.size(); i < photoContainer.getChildCount() - 1; i++) {
			photoContainer.getChildAt(i).setVisibility(View.GONE);
		}
		// The add button shows only while the list is empty.
		photoContainer.findViewById(R.id.photoAddButton).setVisibility(photoList.size() < 1 ? View.VISIBLE : View.GONE);
		photoContainer.forceLayout();

		updateCountAndSendState();

		// Send state is set again here from the live field text, trimmed, rather than from the
		// model's copy.
		findViewById(R.id.menuSend).setEnabled(editText.getText().toString().trim().length() > 0 || (notifier.getComment().getImage()!=null && notifier.getComment().getImage().trim().length()>0));
	}
}
