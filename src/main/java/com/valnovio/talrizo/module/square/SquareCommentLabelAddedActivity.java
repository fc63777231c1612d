/*
 * A small overlay screen for typing one new comment label, handed back to the caller as the
 * "label" extra. Every exit shown here goes through finish, which returns RESULT_OK with the
 * trimmed text when it is non-blank and RESULT_CANCELED otherwise. Tapping the background,
 * pressing enter or pressing D-pad center therefore all return whatever was typed.
 */
package com.valnovio.talrizo.module.square;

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

@BindLayout(id = R.layout.square_comment_tag_add)
public class SquareCommentLabelAddedActivity extends BaseActivityPh {
    @BindView(id = R.id.mask)
    View mask;

    @BindView(id = R.id.editText)
    EditText editText;

    @Override
    protected void updateViews(ModelNotifier data) {

    }

    @Override
    public void finish() {
        String label = editText.getText().toString().trim();
        if (label.length() > 0) {
            Intent data = new Intent();
            data.putExtra("label", label);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        // The mask fades out as the activity closes, and overridePendingTransition(0, 0) after
        // super.finish() turns off the window's own exit animation.
        mask.animate().alpha(0.0f).start();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Starts fully transparent and fades in, matching the fade-out in finish.
        mask.setAlpha(0.0f);
        mask.animate().alpha(1.0f).start();

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // enter or D-pad center confirms the label
                if (i == 66 || i == 23) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackgroundClicked(View view) {
        finish();
    }
}
