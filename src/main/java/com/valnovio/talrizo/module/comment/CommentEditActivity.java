/*
 * Hosts a single comment fragment chosen from the intent extras and fades out when it closes. The
 * extras are tried in a fixed order: program id, then info id, then feed id. The first one that is
 * present wins, so an intent carrying both program 5 and feed 9 shows the program fragment. Each
 * fragment receives its own id together with KEY_L_TO_USER_ID. If no id is present, the activity
 * finishes at once.
 */
package com.valnovio.talrizo.module.comment;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.comment.program.ProgramCommentFragment;

public class CommentEditActivity extends BaseActivityPh {

    @Override
    protected void initWithBundle(Bundle bundle) {

    }

    @Override
    protected void updateWithModel(ModelNotifier model) {

    }

    @Override
    public void finish() {
        super.finish();
        // The override is called after super.finish so the fade replaces the default closing
        // animation on every finish, including the one at the end of onCreate.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // -1 marks a missing extra, so an id that really equals -1 is treated as absent.
        int programId = getIntent().getIntExtra("KEY_I_PROGRAM_ID", -1);
        if (programId != -1) {
            ProgramCommentFragment fragment = new ProgramCommentFragment();
            Bundle arg = new Bundle();
            arg.putInt("KEY_I_PROGRAM_ID", programId);
            // The target user id is forwarded as -1 when the intent does not carry it.
            arg.putLong("KEY_L_TO_USER_ID", getIntent().getLongExtra("KEY_L_TO_USER_ID", -1));
            fragment.setArguments(arg);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Replacing android.R.id.content makes the fragment the whole screen, so no
            // setContentView is needed. commitAllowingStateLoss still commits if the state has
            // already been saved.
            ft.replace(android.R.id.content, fragment).commitAllowingStateLoss();
        } else {
            int infoId = getIntent().getIntExtra("KEY_I_INFO_ID", -1);
            if (infoId != -1) {
                com.valnovio.talrizo.module.comment.info.InfoCommentFragment fragment = new com.valnovio.talrizo.module.comment.info.InfoCommentFragment();
                Bundle arg = new Bundle();
                arg.putInt("KEY_I_INFO_ID", infoId);
                arg.putLong("KEY_L_TO_USER_ID", getIntent().getLongExtra("KEY_L_TO_USER_ID", -1));
                fragment.setArguments(arg);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(android.R.id.content, fragment).commitAllowingStateLoss();
            } else {
                // The feed id is a long, unlike the int program and info ids, so it is read with
                // getLongExtra.
                long feedId = getIntent().getLongExtra("KEY_L_FEED_ID", -1);
                if (feedId != -1) {
                    com.valnovio.talrizo.module.comment.feed.FeedCommentFragment fragment = new com.valnovio.talrizo.module.comment.feed.FeedCommentFragment();
                    Bundle arg = new Bundle();
                    arg.putLong("KEY_L_FEED_ID", feedId);
                    arg.putLong("KEY_L_TO_USER_ID", getIntent().getLongExtra("KEY_L_TO_USER_ID", -1));
                    fragment.setArguments(arg);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(android.R.id.content, fragment).commitAllowingStateLoss();
                } else {
                    // This calls the overridden finish, so even an intent with no id fades out.
                    this.finish();
                }
            }
        }
    }
}
