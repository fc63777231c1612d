/*
 * A dimmed overlay screen that asks for one label and hands it back to its caller. Every way out,
 * whether a background tap, Enter or back, goes through finish, which decides the result.
 */
package com.valnovio.talrizo.module.movement.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

@BindLayout(R.layout.square_comment_tag_add)
public class SquareCommentLabelAddedActivity extends BaseActivityPh {

    @BindView(R.id.mask)
    View mask;
    @BindView(R.id.editText)
    EditText editText;

    @Override
    public void onBackgroundClicked(View view) {
        this.finish();
    }

    @Override
    public void finish() {
        // A non-blank trimmed entry returns RESULT_OK with the text under "label"; an empty entry
        // returns RESULT_CANCELED.
        String s = editText.getText().toString().trim();
        if (s.length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("label", s);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        // The mask fades out and the default window transition is suppressed, so only the overlay
        // fades.
        mask.animate().alpha(0).start();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void init(Bundle bundle) {
        mask.setAlpha(0);
        // Fades the mask in from fully transparent when the screen opens.
        mask.animate().alpha(1).start();
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Enter or the D-pad centre key submits by closing; other keys pass through to the
                // field.
                if (i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_DPAD_CENTER) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
    }
}
