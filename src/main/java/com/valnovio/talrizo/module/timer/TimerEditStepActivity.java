/*
 * Edits the timer step held in the static timerStep field, writing each change straight onto that
 * shared object. init fills the name box and draws everything else through reloadUiNow. Each pick
 * from the minute menu, second menu, colour grid or sound list sets the step and calls reloadUiNow
 * again. reloadUi then redraws the duration texts and rebuilds both flow layouts, marking the
 * current choices as selected. The name itself is written back only on back press. timerStep must
 * be non-null before the screen starts, because init reads it at once.
 */
package com.valnovio.talrizo.module.timer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ColorBean;
import com.talrizo.core.bean.SoundBean;
import com.talrizo.core.bean.TimerStepBean;
import com.talrizo.core.ui.layout.FlowLayout;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.util.ViewUtil;
import com.valnovio.talrizo.util.VoicePlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one step of a timer: name, duration, colour and end sound. FlowUtil.startTimerEditStep
 * hands over the step object of TimerEditActivity's adapter in the static field, and the changes
 * are written on that object, so the editor shows them when it comes back.
 */
@BindLayout(R.layout.timer_edit_step)
public class TimerEditStepActivity extends BaseActivityPh {

    /**
     * Every setter in this class changes this one instance, so the caller sees each change without
     * any result being passed back.
     */
    public static TimerStepBean timerStep;

    @BindView(R.id.editText)
    EditText nameEdit;
    @BindView(R.id.minuteText)
    TextView minuteText;
    @BindView(R.id.secondText)
    TextView secondText;
    @BindView(R.id.color_flow_layout)
    FlowLayout colorFlowLayout;
    @BindView(R.id.sound_flow_layout)
    FlowLayout soundFlowLayout;

    @Override
    protected void init(Bundle savedInstanceState) {
        nameEdit.setText(timerStep.getName());
        // Puts the cursor after the existing name, so typing appends to it.
        nameEdit.setSelection(nameEdit.length());
        reloadUiNow();
    }

    @Override
    public void onBackPressed() {
        // A blank name keeps the old one.
        String name = nameEdit.getText().toString().trim();
        if (name.length() > 0) {
            timerStep.setName(name);
        }
        super.onBackPressed();
    }

    /**
     * Minutes 0 to 99; the seconds part of the duration is kept.
     */
    @BindClick(R.id.minuteView)
    public void onMinuteClicked(View view) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i <= 99; i++) {
            items.add(i + "分");
        }
        ViewUtil.showContextMenu(getActivity(), null, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Menu position i is the entry i分, so it is the minute count itself. For example,
                // with 125 s (2:05) and position 3, the result is 3 * 60 + 125 % 60 = 185 s.
                timerStep.setDuration(position * 60 + timerStep.getDuration() % 60);
                reloadUiNow();
            }
        });
    }

    /**
     * Seconds 0 to 59; the minutes part of the duration is kept.
     */
    @BindClick(R.id.secondView)
    public void onSecondClicked(View view) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i <= 59; i++) {
            items.add(i + "秒");
        }
        ViewUtil.showContextMenu(getActivity(), null, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Integer division drops the old seconds before the new ones are added. For
                // example, with 185 s and position 30, the result is 185 / 60 * 60 + 30 = 210 s.
                timerStep.setDuration(timerStep.getDuration() / 60 * 60 + position);
                reloadUiNow();
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        final TimerResourceCatalog catalog = TimerResourceCatalog.getInstance();
        // Splits the stored seconds for display, so 210 shows as 3分 and 30秒. The menus alone can
        // reach at most 99 * 60 + 59 = 5999 s.
        minuteText.setText(timerStep.getDuration() / 60 + "分");
        secondText.setText(timerStep.getDuration() % 60 + "秒");

        com.talrizo.core.util.ViewUtil.buildSubItem(colorFlowLayout, R.layout.timer_edit_icon_item, catalog.getColorList(), new com.talrizo.core.util.ViewUtil.ItemUpdater<ColorBean>() {
            @Override
            public void updateUi(View v, Integer index, final ColorBean item) {
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                icon.setImageResource(catalog.getResIdColorImage(item));
                // Compares resource ids rather than objects, so a stored colour that is a
                // different instance with the same id is still marked. With no colour set, no icon
                // is selected.
                icon.setSelected(timerStep.getColor() != null && TextUtils.equals(item.getResId(), timerStep.getColor().getResId()));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reloadUiNow rebuilds every icon, so the selection mark moves to the
                        // tapped colour.
                        timerStep.setColor(item);
                        reloadUiNow();
                    }
                });
            }
        });

        com.talrizo.core.util.ViewUtil.buildSubItem(soundFlowLayout, R.layout.timer_edit_sound_item, catalog.getSoundList(), new com.talrizo.core.util.ViewUtil.ItemUpdater<SoundBean>() {
            @Override
            public void updateUi(View v, Integer index, final SoundBean item) {
                TextView title = (TextView) v.findViewById(R.id.title);
                title.setText(item.getName());
                // Uses the same id match as the colours. A step with no sound shows no title as
                // selected.
                title.setSelected(timerStep.getSound() != null && TextUtils.equals(item.getResId(), timerStep.getSound().getResId()));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen sound is played once as a preview.
                        timerStep.setSound(item);
                        VoicePlayer.play(getApplicationContext(), catalog.getSoundType(item));
                        reloadUiNow();
                    }
                });
            }
        });
    }
}
