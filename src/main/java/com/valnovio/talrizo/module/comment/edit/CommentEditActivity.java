/*
 * Chooses a CommentEditor from whichever target id the launch extras hold, then fills the editor
 * with the comment text that editor already holds. Each keystroke writes the trimmed text back to
 * the model and refreshes the counter and send button. A send posts the comment and, on success,
 * clears the draft and closes the screen. Leaving the screen without a successful send saves the
 * current text as the draft.
 */
package com.valnovio.talrizo.module.comment.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

/**
 * Writes a comment, or a reply to one, on a feed, an article, a program or a group topic. The target
 * comes from the extras FlowUtil.start*CommentEdit put; its CommentEditor sends the comment and keeps an
 * unsent text as a draft in CommentCache, where the comment bar finds it.
 */
@BindLayout(R.layout.comment_edit)
public class CommentEditActivity extends BaseActivityPh<CommentEditor> {
    /**
     * The character cap. The input filter in init enforces it, and the counter uses it as the
     * denominator.
     */
    final int maxLength = 200;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.textCount)
    TextView countView;
    @BindView(R.id.menuSend)
    View sendView;
    /**
     * Set only after a successful send; it stops onStop from saving the sent text back as a draft.
     */
    private boolean sent;

    @Override
    protected CommentEditor createModel(Bundle args) {
        // A reply target is optional. When the extra is absent this is null, rather than the 0
        // getLong would give, and the editor writes a top-level comment.
        Long toCommentId = args.containsKey("KEY_L_TO_COMMENT_ID") ? args.getLong("KEY_L_TO_COMMENT_ID") : null;
        // The keys are tested in a fixed order: feed first, then info, program and topic. If the
        // extras held several ids, the earliest in that order wins.
        if (args.containsKey("KEY_L_FEED_ID")) {
            return new FeedCommentEditor(args.getLong("KEY_L_FEED_ID"), toCommentId);
        } else if (args.containsKey("KEY_I_INFO_ID")) {
            return new InfoCommentEditor(args.getInt("KEY_I_INFO_ID"), toCommentId);
        } else if (args.containsKey("KEY_I_PROGRAM_ID")) {
            CommentEditor editor = new ProgramCommentEditor(args.getInt("KEY_I_PROGRAM_ID"), toCommentId);
            // Only the program editor gets a uuid; getString gives null when that extra is absent.
            editor.setUuid(args.getString("KEY_S_UUID"));
            return editor;
        } else if (args.containsKey("KEY_L_TOPIC_ID")) {
            // drafts by topic and reply target; the request takes topic, group and author ids
            return new TopicCommentEditor(args.getLong("KEY_L_TOPIC_ID"), toCommentId, args.getLong("KEY_L_GROUP_ID"), args.getLong("KEY_L_AUTHOR_ID"));
        }
        // Extras with none of the target ids give no model, and init then closes the screen.
        return null;
    }

    @Override
    protected void init(Bundle args) {
        // instanceof is false for null, so a screen without a model closes before any field is
        // used.
        if (!(model instanceof CommentEditor)) {
            finish();
            return;
        }
        // Sets the reply-to user on the comment. The hint shows that user's name when the user is
        // cached, or the bare reply label when not.
        if (args.containsKey("KEY_L_TO_USER_ID")) {
            long toUserId = args.getLong("KEY_L_TO_USER_ID");
            model.getComment().setToUserId(toUserId);
            UserBean user = UserManager.getInstance().getCachedUser(toUserId);
            editText.setHint(user != null ? "回复 " + user.getUsername() : "回复");
        }
        // Setting this array replaces any filters the layout gave the field.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Pre-fills the field with the editor's current text, for example a saved draft, and puts
        // the cursor at the end.
        editText.setText(model.getComment().getComment());
        editText.setSelection(editText.length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the model always holds the current text without
                // surrounding spaces.
                model.getComment().setComment(s.toString().trim());
                reloadUi(model);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        reloadUi(model);
    }

    @Override
    protected void reloadUi(CommentEditor editor) {
        String text = editText.getText().toString();
        // Counts the raw text, spaces included. For example, "  hi " shows 5/200, and send stays
        // enabled because the trimmed length, 2, is above 0.
        countView.setText(text.length() + "/" + maxLength);
        sendView.setEnabled(text.trim().length() > 0);
    }

    public void onSendClicked(View v) {
        // Text that is empty after trimming sends nothing and shows no loading.
        String text = editText.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        model.getComment().setComment(text);
        showDefaultLoading();
        model.sendComment(this, new ModelNotifier.ResponseCallback() {
            @Override
            public void onActionFinish(final ResponseBean bean) {
                // The result is posted to the main thread before the loading and views are
                // touched.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (ResponseBean.isSuccess(bean)) {
                            // sent is set before finish so the onStop that follows does not write
                            // the cleared draft back.
                            sent = true;
                            model.clearCache();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // On failure the screen stays open with the text in place for a retry,
                            // and onStop keeps that text as the draft.
                            showNetworkError(bean);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // an unsent text stays as the target's draft (CommentCache drops an empty one)
        if (model instanceof CommentEditor && !sent) {
            model.getComment().setComment(editText.getText().toString().trim());
            model.saveCache();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the close animation with a fade, applied right after finishing.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
