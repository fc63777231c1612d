/*
 * Lets the user view a timer and, in edit mode, change its steps, title, icon, countdown and round
 * count before saving it through TimerManager. The activity keeps its own copy of the timer in
 * `timer`, and the adapter holds a second deep copy built by updateAdapter. Step edits (add, copy,
 * delete, move) change only the adapter's copy, while countdown and round choices are written to
 * both. Saving copies the adapter's timer back over `timer`, stores it and toggles edit mode,
 * which rebuilds the adapter copy and redraws the screen. reloadUi drives the nav bar, header and
 * footer from `timer` and the `editing` flag.
 */
package com.valnovio.talrizo.module.timer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.TimerBean;
import com.talrizo.core.bean.TimerStepBean;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.NavBar;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.timer_edit)
public class TimerEditActivity extends BaseActivityPh {

    public static class TimerStepViewHolder extends BaseViewHolder {
        @BindView(R.id.icon)
        ImageView iconView;
        @BindView(R.id.title)
        TextView titleView;
        @BindView(R.id.subtitle)
        TextView subtitleView;
        @BindView(R.id.timeDesc)
        TextView timeDescView;
        @BindView(R.id.modify)
        ImageView modifyView;
        @BindView(R.id.stepBg)
        View stepBgView;

        public TimerStepViewHolder(ViewGroup parent) {
            super(parent, R.layout.list_item_step);
        }
    }

    /**
     * Lists the steps of the timer given to update and tracks one selected step. The activity's
     * buttons call the private edit methods and then notifyDataSetChanged themselves, because only
     * update refreshes the list on its own.
     */
    public static class TimerStepAdapter extends ItemAdapter<TimerStepViewHolder> {

        private TimerBean timer;
        /**
         * The highlighted step, or null when nothing is selected; the edit methods only find it if
         * it is the very object held in timer's step list.
         */
        private TimerStepBean selectedStep;
        private boolean editMode;


        @Override
        public TimerStepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimerStepViewHolder(parent);
        }

        /**
         * Inserts a deep copy right after the original, e.g. copying A in [A,B] gives [A,A',B];
         * the selection stays on the original. Nothing happens if the step is not found.
         */
        private void copy(final TimerStepBean step) {
            int index = findIndex(step);
            if (index>=0) {
                timer.getSteps().add(index+1, JsonUtil.copyBean(step, TimerStepBean.class));
            }
        }

        private void delete(final TimerStepBean step) {
            // At least one step must remain, so with a single step the call returns unchanged.
            if (timer.getSteps().size()<=1) return;

            int index = findIndex(step);
            if (index>=0) {
                timer.getSteps().remove(index);
                // The only caller passes selectedStep, so the removed step was the selection and
                // it is cleared rather than left pointing at a removed object.
                selectedStep = null;
            }
        }

        /**
         * Matches by reference (==), not equals, so a step taken from an earlier copy of the timer
         * is not found. Returns -1 when there is no timer or step list, or no element is that same
         * object.
         */
        private final int findIndex(TimerStepBean step) {
            if (timer==null || timer.getSteps()==null) {
                return -1;
            }

            for(int i=0;i<timer.getSteps().size();i++) {
                if (timer.getSteps().get(i) == step) {
                    return i;
                }
            }
            return -1;
        }

        private void moveDown(final TimerStepBean step) {
            int index = findIndex(step);
            // The last step cannot move down. Example: moving A in [A,B,C] removes it to get
            // [B,C], then inserts at 1 to give [B,A,C].
            if (index>=0 && index<timer.getSteps().size()-1) {
                timer.getSteps().remove(index);
                timer.getSteps().add(index+1, step);
            }
        }

        private void moveUp(final TimerStepBean step) {
            int index = findIndex(step);
            // The first step cannot move up. Example: moving B in [A,B,C] removes it to get [A,C],
            // then inserts at 0 to give [B,A,C].
            if (index>0) {
                timer.getSteps().remove(index);
                timer.getSteps().add(index-1, step);
            }
        }

        /**
         * Swaps in a new timer and mode and redraws every row; selectedStep is kept as it was.
         */
        private void update(final TimerBean timer, final boolean editMode) {
            this.timer = timer;
            this.editMode = editMode;
            this.notifyDataSetChanged();
        }

        // Inserts before the selected step, or appends when nothing is selected
        public void add(TimerStepBean step) {
            int index = findIndex(this.selectedStep);
            if (index<0) {
                this.timer.getSteps().add(step);
            }
            else {
                this.timer.getSteps().add(index, step);
            }
            // Only a step added while nothing is selected becomes the selection; later adds leave
            // it where it is.
            if (this.selectedStep==null) this.selectedStep = step;
        }

        @Override
        public void onBindViewHolder(TimerStepViewHolder viewHolder, int index) {
            final TimerStepBean step = timer.getSteps().get(index);
            // Computed at bind time and captured by the row's click listener below; every click
            // rebinds all rows, so it stays current.
            boolean selected = step == selectedStep;
            viewHolder.stepBgView.setSelected(selected);
            viewHolder.iconView.setImageResource(TimerResourceCatalog.getInstance().getResIdColorImage(step.getColor()));
            viewHolder.titleView.setText(step.getName());
            viewHolder.subtitleView.setText(step.getSound().getName());

            // Duration in seconds split into minutes and seconds: 125 gives 2 and 5, shown as
            // "2分5秒"; 45 gives only "45秒", since the minute part is dropped when it is zero.
            long sec = step.getDuration();
            long m = sec / 60;
            long s = sec % 60;
            StringBuffer text = new StringBuffer();
            if (m>0) {
                text.append(m).append("分");
            }
            text.append(s).append("秒");
            viewHolder.timeDescView.setText(text);

            // Outside edit mode the icon is hidden and its listener is removed, so it does
            // nothing.
            viewHolder.modifyView.setImageResource(editMode ? R.drawable.icon_edit_darkgrey : R.drawable.cell_disclosure_darkgray);
            viewHolder.modifyView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            viewHolder.modifyView.setOnClickListener(editMode ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The step editor receives the step object held in the adapter's copy of the
                    // timer.
                    FlowUtil.startTimerEditStep(AppUtil.getIContext(v.getContext()), step);
                }
            } : null);

            // A tap on the already selected step opens it for editing; otherwise it selects the step
            viewHolder.itemView.setOnClickListener(editMode ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected) {
                        FlowUtil.startTimerEditStep(AppUtil.getIContext(v.getContext()), step);
                    }
                    // Either way the step becomes the selection and all rows are rebound so the
                    // highlight moves.
                    selectedStep = step;
                    notifyDataSetChanged();
                }
            } : null);

        }



        @Override
        public int getRowCount() {
            // Zero rows until update has supplied a timer with a step list.
            return timer==null || timer.getSteps()==null ? 0 : timer.getSteps().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a step's id changes when it is moved or another step is
            // inserted before it.
            return position;
        }
    }

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.navbar)
    NavBar navBar;

    @BindView(R.id.start_stop_button)
    Button startButton;
    @BindView(R.id.start_view)
    View startView;
    @BindView(R.id.segmented_control)
    View segmentedControl;


    @BindView(R.id.countDownText)
    TextView headerCountDownText;
    @BindView(R.id.countDownView)
    View headerCountDownView;
    @BindView(R.id.editIcon)
    ImageView headerCountDownEditIcon;

    @BindView(R.id.titleText)
    TextView headerTitleText;
    @BindView(R.id.titleView)
    View headerTitleView;
    @BindView(R.id.titleIcon)
    ImageView headerTitleIcon;
    @BindView(R.id.titleEditIcon)
    ImageView headerTitleEditIcon;

    @BindView(R.id.roundText)
    TextView footerRoundText;
    @BindView(R.id.roundView)
    View footerRoundView;
    @BindView(R.id.roundEditIcon)
    ImageView footerRoundEditIcon;

    @BindObj
    TimerStepAdapter adapter;

    /**
     * True when TimerManager had no current timer and the screen started from a default one.
     */
    boolean isNew;
    boolean editing;

    /**
     * The activity's copy: the nav bar title, header, footer and Start button read it, and it only
     * gains step changes when save copies the adapter's timer over it.
     */
    TimerBean timer;

    /**
     * Flipping the mode rebuilds the adapter's copy from `timer`, so unsaved step edits in the
     * adapter are replaced. On the save path `timer` has just been taken from the adapter, so
     * nothing is dropped there.
     */
    private void toggleEditMode() {
        this.editing = !this.editing;
        updateAdapter();
        reloadUiNow();
    }

    private void updateAdapter() {
        // A fresh deep copy, so step edits never touch `timer` until save.
        this.adapter.update(JsonUtil.copyBean(this.timer, TimerBean.class), this.editing);
    }

    private void updateFooter() {
        footerRoundText.setText(String.valueOf(this.timer.getRound()));
        footerRoundEditIcon.setVisibility(editing ? View.VISIBLE : View.GONE);
        if (editing) {
            footerRoundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List items = new ArrayList();
                    // Offers 1 to 99 rounds; menu position p maps to p+1, e.g. position 2 sets 3
                    // rounds.
                    for(int i=1;i<=99;i++) {
                        items.add(i + "轮");
                    }

                    ViewUtil.showContextMenu(getActivity(), null, items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Written to both copies: the footer reads `timer`, while save keeps
                            // the adapter's copy, so skipping either write would lose the change
                            // on screen or on save.
                            timer.setRound(position+1);
                            adapter.timer.setRound(position+1);
                            reloadUiNow();
                        }
                    });
                }
            });
        }
        else {
            // In view mode a listener that does nothing replaces the edit-mode one.
            footerRoundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private void updateHeader() {
        headerTitleText.setText(timer.getName());
        headerTitleIcon.setImageResource(TimerResourceCatalog.getInstance().getResIdIconImage(timer.getIcon()));
        headerTitleIcon.setBackgroundResource(TimerResourceCatalog.getInstance().getResIdColorImage(timer.getBackground()));
        headerCountDownText.setText(String.valueOf(timer.getCountdown()));

        if (editing) {
            headerTitleView.setVisibility(View.VISIBLE);
            headerCountDownEditIcon.setImageResource(R.drawable.icon_edit_darkgrey);
            headerCountDownEditIcon.setVisibility(View.VISIBLE);
            headerTitleEditIcon.setVisibility(View.VISIBLE);
            headerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title editor gets `timer` itself, not the adapter's copy; onResume
                    // carries its name, icon and background over to the adapter.
                    FlowUtil.startTimerEditTitle(getActivity(), timer);
                }
            });
            headerCountDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List items = new ArrayList();
                    // Offers 1 to 45 seconds; menu position p sets a countdown of p+1.
                    for(int i=1;i<=45;i++) {
                        items.add(i + "秒");
                    }

                    ViewUtil.showContextMenu(getActivity(), null, items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Same double write as the round menu, so the header and the saved
                            // copy agree.
                            timer.setCountdown(position+1);
                            adapter.timer.setCountdown(position+1);
                            reloadUiNow();
                        }
                    });
                }
            });
        }
        else {
            headerCountDownEditIcon.setImageResource(R.drawable.cell_disclosure_darkgray);
            headerCountDownEditIcon.setVisibility(View.GONE);
            headerTitleEditIcon.setVisibility(View.GONE);
            // The title row is shown only while editing.
            headerTitleView.setVisibility(View.GONE);
            headerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            headerCountDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        recyclerView.setAdapter(adapter);
        startButton.setTypeface(FontManager.getInstance().getPaktExtraBolod(this));

        // Having no current timer means a new one: start from a default and open straight in edit
        // mode. An existing timer opens in view mode.
        TimerBean bean = TimerManager.getInstance().getCurrentTimer();
        if (bean==null) {
            isNew = true;
            // Copied so edits never change the bean TimerManager handed out until it is saved.
            timer = JsonUtil.copyBean(TimerManager.getInstance().createDefaultTimer(), TimerBean.class);
            editing = true;
        }
        else {
            isNew = false;
            timer = JsonUtil.copyBean(bean, TimerBean.class);
            editing = false;
        }
        findViewById(R.id.start_stop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs `timer`, the last saved state, not any unsaved edits in the adapter.
                FlowUtil.startTimerRun(getActivity(), timer);
                EventLogger.logEvent("click_timer_start");
            }
        });
        navBar.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a non-null view, so saving from the menu keeps the screen open.
                onSaveButtonClicked(v);
            }
        });
        // Must come after `timer` and `editing` are set, since it copies the one and passes the
        // other.
        updateAdapter();
    }

    public void onAddClicked(View view) {
        // add does not refresh the list, hence the explicit notify that follows.
        TimerStepBean step = TimerManager.getInstance().createDefaultStep();
        this.adapter.add(step);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (editing) {
            // While editing, back asks whether to save. Confirming calls save with a null view,
            // which leaves the screen once saving is done. Cancelling leaves without saving.
            ViewUtil.showAlert(getHostInterface(), "确定保存当前数据吗？",
                    "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSaveButtonClicked(null);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TimerEditActivity.super.onBackPressed();
                        }
                    });
        }
        else {
            super.onBackPressed();
        }
    }

    public void onCopyClicked(View view) {
        if (this.adapter.selectedStep==null) {
            com.talrizo.core.util.ViewUtil.showToast(this, "请选择一个步骤");
        }
        else {
            this.adapter.copy(this.adapter.selectedStep);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void onDeleteClicked(View view) {
        if (this.adapter.selectedStep==null) {
            com.talrizo.core.util.ViewUtil.showToast(this, "请选择一个步骤");
        }
        else if (this.adapter.timer.getSteps().size()<=1) {
            com.talrizo.core.util.ViewUtil.showToast(this, "至少有一个步骤");
        }
        else {
            this.adapter.delete(this.adapter.selectedStep);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void onDownClicked(View view) {
        if (this.adapter.selectedStep==null) {
            com.talrizo.core.util.ViewUtil.showToast(this, "请选择一个步骤");
        }
        else {
            this.adapter.moveDown(this.adapter.selectedStep);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Carries the header fields that the title editor sets on `timer` into the adapter's copy,
        // which save then writes back.
        if (editing && this.timer!=null && this.adapter.timer!=null) {
            this.adapter.timer.setName(this.timer.getName());
            this.adapter.timer.setIcon(this.timer.getIcon());
            this.adapter.timer.setBackground(this.timer.getBackground());
        }
    }

    public void onSaveButtonClicked(final View view) {
        // Saving happens only for a new timer or in edit mode; otherwise the same menu button just
        // enters edit mode.
        if (isNew || editing) {
            final Runnable saveAction = new Runnable() {
                @Override
                public void run() {
                    // The saved bean and the adapter's working copy stay separate objects;
                    // toggleEditMode then gives the adapter another fresh copy.
                    TimerEditActivity.this.timer = JsonUtil.copyBean(TimerEditActivity.this.adapter.timer, TimerBean.class);
                    TimerManager.getInstance().saveOrUpdateTimer(TimerEditActivity.this, timer);

                    toggleEditMode();
                    // A null view means the call came from the back-press dialog, so the screen
                    // closes after saving.
                    if (view == null) TimerEditActivity.super.onBackPressed();
                }
            };

            // 每次都施行备份
            if (TimerManager.getInstance().getAlwaysSaveTimer() == 1) {
                // With the always-backup setting equal to 1, save and request a backup with no
                // prompt.
                saveAction.run();
                TimerManager.getInstance().requestBackupTimers(getContext(), null);

            } else {
                // Otherwise ask; both answers save locally. Confirming also records the always
                // choice and requests a backup, while cancelling records the never choice and
                // skips the backup.
                ViewUtil.showAlert(getHostInterface(), "是否每次新建/修改计时器时自动同步到服务器", "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveAction.run();
                                TimerManager.getInstance().setAlwaysSaveTimer();
                                TimerManager.getInstance().requestBackupTimers(getContext(), null);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveAction.run();
                                TimerManager.getInstance().setNeverSaveTimer();
                            }
                        });
            }
        }
        else {
            toggleEditMode();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the nav bar, header, footer and rows each time the screen starts.
        reloadUiNow();
    }

    public void onUpClicked(View view) {
        if (this.adapter.selectedStep==null) {
            com.talrizo.core.util.ViewUtil.showToast(this, "请选择一个步骤");
        }
        else {
            this.adapter.moveUp(this.adapter.selectedStep);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
        // Edit mode hides the start area, shows the segmented control and labels the menu "保存"
        // (save); view mode does the reverse with "管理" (manage).
        navBar.setTitle(this.timer.getName());
        if (editing) {
            this.startView.setVisibility(View.GONE);
            this.segmentedControl.setVisibility(View.VISIBLE);
            navBar.setMenuText("保存");
        }
        else {
            this.startView.setVisibility(View.VISIBLE);
            this.segmentedControl.setVisibility(View.GONE);
            navBar.setMenuText("管理");
        }

        // Also re-runs updateHeader and updateFooter, which reinstall the click listeners for the
        // current mode.
        this.adapter.notifyDataSetChanged();
        updateHeader();
        updateFooter();
    }
}
