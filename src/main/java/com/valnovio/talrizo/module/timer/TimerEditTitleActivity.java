/*
 * Lets the user rename a timer and pick its icon and colour from the catalog's lists, all on the
 * one TimerBean held in the static field. init fills the name box and draws the screen. Each tap
 * in either grid writes the choice on that bean at once and redraws. The name is only written when
 * the back key is pressed. The static field must be set before the activity starts, because init
 * reads it without a null check.
 */
package com.valnovio.talrizo.module.timer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ColorBean;
import com.talrizo.core.bean.IconBean;
import com.talrizo.core.bean.TimerBean;
import com.talrizo.core.ui.layout.FlowLayout;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

/**
 * Edits a timer's name, icon and background colour. FlowUtil.startTimerEditTitle hands over the
 * editor's own timer in the static field, and the changes are written on that object, so
 * TimerEditActivity picks them up in onResume.
 */
@BindLayout(R.layout.timer_edit_title)
public class TimerEditTitleActivity extends BaseActivityPh {

    /**
     * Shared with the caller rather than passed in the intent; the activity edits this very
     * object, so the caller's reference sees every change without a result being returned.
     */
    public static TimerBean timer;

    @BindView(R.id.editText)
    EditText titleEdit;
    @BindView(R.id.titleIcon)
    ImageView previewIcon;
    @BindView(R.id.icon_flow_layout)
    FlowLayout iconFlowLayout;
    @BindView(R.id.color_flow_layout)
    FlowLayout colorFlowLayout;

    @Override
    protected void init(Bundle savedInstanceState) {
        titleEdit.setText(timer.getName());
        // Puts the cursor after the last character, so typing appends to the current name.
        titleEdit.setSelection(titleEdit.length());
        reloadUiNow();
    }

    @Override
    public void onBackPressed() {
        // A blank name keeps the old one.
        String name = titleEdit.getText().toString().trim();
        // The check runs on the trimmed text, so for example "  Run " is stored as "Run".
        if (name.length() > 0) {
            timer.setName(name);
        }
        super.onBackPressed();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        final TimerResourceCatalog catalog = TimerResourceCatalog.getInstance();
        previewIcon.setImageResource(catalog.getResIdIconImage(timer.getIcon()));
        previewIcon.setBackgroundResource(catalog.getResIdColorImage(timer.getBackground()));

        ViewUtil.buildSubItem(iconFlowLayout, R.layout.timer_edit_icon_item, catalog.getIconList(), new ViewUtil.ItemUpdater<IconBean>() {
            @Override
            public void updateUi(View v, Integer index, final IconBean item) {
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                icon.setImageResource(catalog.getResIdIconImage(item));
                // Selection is matched on the resource id string, not on object identity, so a
                // catalog entry with the same id as the timer's icon is marked; a timer with no
                // icon marks none.
                icon.setSelected(timer.getIcon() != null && TextUtils.equals(item.getResId(), timer.getIcon().getResId()));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Written at once, unlike the name, so leaving with a blank name still
                        // keeps a newly chosen icon or colour.
                        timer.setIcon(item);
                        reloadUiNow();
                    }
                });
            }
        });

        ViewUtil.buildSubItem(colorFlowLayout, R.layout.timer_edit_icon_item, catalog.getColorList(), new ViewUtil.ItemUpdater<ColorBean>() {
            @Override
            public void updateUi(View v, Integer index, final ColorBean item) {
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                icon.setImageResource(catalog.getResIdColorImage(item));
                icon.setSelected(timer.getBackground() != null && TextUtils.equals(item.getResId(), timer.getBackground().getResId()));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timer.setBackground(item);
                        reloadUiNow();
                    }
                });
            }
        });
    }
}
