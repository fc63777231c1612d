/*
 * Hosts a program's comment list inside a panel with close and title buttons. A static builder
 * puts the program ID into the arguments, and init creates one CommentListFragment for that ID and
 * places it in the content container. Both button handlers pass the click to the host activity
 * only if it implements CommentActionListener; otherwise the click does nothing.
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
import com.valnovio.talrizo.module.comment.CommentListFragment;

@BindLayout(R.layout.program_comment_all)
public class ProgramCommentFragment extends BaseFragmentPh {
    /**
     * Kept across init calls so the same child instance is reused instead of a new one being built
     * each time.
     */
    CommentListFragment commentListFragment;

    public interface CommentActionListener {
        void onCommentCloseClicked(View view);

        void onCommentTitleClicked(View view);
    }

    /**
     * The key written here must match the one init reads back.
     */
    public static final ProgramCommentFragment build(int programId) {
        ProgramCommentFragment f = new ProgramCommentFragment();
        f.setArguments(BundleBuilder.create().putInt("KEY_I_PROGRAM_ID", programId).getBundle());
        return f;
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    protected void init(Bundle bundle) {
        if (this.commentListFragment == null) {
            // If the bundle lacks the key, getInt returns 0 and the list is built for program 0.
            this.commentListFragment = CommentListFragment.buildProgram(bundle.getInt("KEY_I_PROGRAM_ID"), null);
        }
        // Replacing only when the container holds a different fragment avoids stacking a second
        // transaction when init runs again.
        if (getChildFragmentManager().findFragmentById(R.id.commentContent) != this.commentListFragment) {
            // commitAllowingStateLoss lets this run after the state is saved, at the cost that the
            // change can be lost if the activity is restored.
            getChildFragmentManager().beginTransaction().replace(R.id.commentContent, this.commentListFragment).commitAllowingStateLoss();
        }
    }

    @BindClick(2131296519)
    public void onCloseClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof CommentActionListener) {
            ((CommentActionListener) activity).onCommentCloseClicked(v);
        }
    }

    @BindClick(2131296555)
    public void onCommentTitleClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof CommentActionListener) {
            ((CommentActionListener) activity).onCommentTitleClicked(v);
        }
    }
}
