/*
 * Shows the detail screen for one training program and lets the user manage its plan. Setup looks
 * up the cached program by id, starts a background refresh, hosts TrainDetailFragment and wires an
 * overflow menu whose entries depend on the plan's mode and unlock flag. From onCreate to
 * onDestroy the activity listens for plan-update notifications, and on each one, and on every
 * onStart, it checks whether the current round is finished and offers the next one. Any change to
 * mode, round or unlock state is saved with storePlan and then followed by arrangeAllPlans(true).
 */
package com.valnovio.talrizo.module.train.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.TaskRunner;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.CommentBar;
import com.talrizo.core.util.ViewUtil;

import java.util.Arrays;

public class TrainDetailActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {
    /**
     * Cached program set in init. The menu title, sharing and abandoning read it, so init finishes
     * the activity when it is null.
     */
    ProgramBean program;
    /**
     * Round-finish dialog while it is showing. checkRoundFinish skips when this is non-null and
     * showing, so only one such dialog opens at a time.
     */
    Dialog dialog;

    /**
     * Asks for confirmation first. On confirm it logs the event, quits the plan, opens the program
     * preview for the cached program's id and closes this screen.
     */
    private void confirmAbandon(final TrainPlan program) {
        com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "放弃该训练，则之前的训练进度及次数丢失。确定要放弃吗？", "确定", "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                EventLogger.logEvent("0__251_98");
                ProgramManager.getInstance().requestQuitProgram(getContext(), program.getProgramId(), null);
                FlowUtil.startProgramDetailPreview(getHostInterface(), TrainDetailActivity.this.program.getId(), null);
                TrainDetailActivity.this.finish();
            }
        }, null);
    }

    /**
     * Full-screen dialog offering a new round, either following the plan (mode 1) or free (mode
     * 2). Both buttons make the same changes apart from the mode value.
     */
    private void showRoundFinishDialog(final TrainPlan program) {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.train_round_finish);
        // Non-cancelable, so the user has to pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                TrainDetailActivity.this.dialog = null;
            }
        });
        TextView desc = (TextView) dialog.findViewById(R.id.desc);
        // Rounds 0 and 1 get the generic "all unlocked" text. Higher rounds show their number, so
        // round 3 reads as the third round completed.
        if (program.getRound() <= 1) {
            desc.setText("已经解锁该计划里的所有视频");
        } else {
            desc.setText("恭喜你完成了第" + program.getRound() + "轮训练");
        }
        dialog.findViewById(R.id.planButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TrainDetailActivity.this.dialog = null;
                program.setMode(1);
                // Round 0 or 1 becomes 2, and round 3 becomes 4. The max call keeps a zero round
                // from producing 1.
                program.setRound(Math.max(program.getRound(), 1) + 1);
                program.setUnlocked(true);
                // The plan is reset before it is stored, so the saved copy holds the fresh round,
                // and all plans are arranged again last.
                ProgramManager.getInstance().resetTrainPlan(program);
                ProgramManager.getInstance().storePlan(getContext());
                ProgramManager.getInstance().arrangeAllPlans(true);
            }
        });
        dialog.findViewById(R.id.freeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TrainDetailActivity.this.dialog = null;
                program.setMode(2);
                program.setRound(Math.max(program.getRound(), 1) + 1);
                program.setUnlocked(true);
                ProgramManager.getInstance().resetTrainPlan(program);
                ProgramManager.getInstance().storePlan(getContext());
                ProgramManager.getInstance().arrangeAllPlans(true);
            }
        });
        dialog.show();
    }

    /**
     * Opens the share sheet only when the program has a non-empty share object, and otherwise does
     * nothing.
     */
    final void share() {
        if (!TextUtils.isEmpty(program.getShareObject())) {
            ShareBusiness.getInstance().showShareProgram(getBaseActivity(), program);
        }
    }

    @Override
    protected void reloadUi(com.talrizo.core.app.ModelNotifier adapter) {

    }

    /**
     * Shows the round-finish dialog for the plan named in the launch intent. It only does so when
     * no dialog is showing, the plan exists, its mode is 0 or 1, and ProgramManager reports it
     * finished. Mode 2 plans never trigger it.
     */
    final void checkRoundFinish() {
        if (dialog == null || !dialog.isShowing()) {
            TrainPlan p = ProgramManager.getInstance().getTrainPlan(getIntent().getIntExtra("KEY_I_PROGRAM_ID", -1));

            if (p != null && (p.getMode() == 1 || p.getMode() == 0) && ProgramManager.getInstance().isTrainPlanFinished(p)) {
                showRoundFinishDialog(p);
            }
        }
    }

    @Override
    public void onNotification(String noti, Object param) {
        if (noti.equals("NOTIFICATION_TRAIN_PLAN_UPDATE")) {
            // Notifications may arrive off the main thread, and the dialog has to be built on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkRoundFinish();
                }
            });
        }
    }

    @Override
    protected com.talrizo.core.app.ModelNotifier createModel(Bundle icicle) {
        return null;
    }

    /**
     * Runs with the extras bundle holding the program id, optional daily id and coupon string. All
     * three are passed on to the fragment.
     */
    @Override
    protected void init(final Bundle icicle) {
        program = ProgramManager.getInstance().getCachedProgram(icicle.getInt("KEY_I_PROGRAM_ID"));
        if (program == null) {
            finish();
            return;
        }
        // Refreshes this single program's data in the background, while the rest of init continues
        // with the cached copy.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                ProgramManager.getInstance().queryPrograms(getContext(), Arrays.asList(program.getId()), null);
            }
        });
        // The plan is saved once on entry, and only if one exists for this program.
        TrainPlan p = ProgramManager.getInstance().getTrainPlan(icicle.getInt("KEY_I_PROGRAM_ID"));
        if (p != null) {
            ProgramManager.getInstance().storePlan(getContext());
        }

        setContentView(R.layout.activity_train);

        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(program.getTitle());

        Fragment fragment = Fragment.instantiate(getContext(), TrainDetailFragment.class.getName(), BundleBuilder.create().put("KEY_I_PROGRAM_ID", icicle.getInt("KEY_I_PROGRAM_ID")).put("KEY_I_DAILY_ID", icicle.getInt("KEY_I_DAILY_ID", -1)).put("KEY_O_COUPON_INST",
                icicle.getString("KEY_O_COUPON_INST")).build());
        // Allowing state loss keeps the commit from throwing if it happens after the state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();


        findViewById(R.id.menuMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plan is fetched again on every tap, so the menu reflects the current mode
                // and not the mode at setup.
                final TrainPlan p = ProgramManager.getInstance().getTrainPlan(icicle.getInt("KEY_I_PROGRAM_ID"));
                if (p == null)
                    return;

                final String[] names = new String[]{"分享该训练", "开始自由训练", "放弃该训练", "重新跟随计划安排"};

                // Menu options depend on the current training mode
                String[] options = null;

                // Mode 0, and mode 1 when unlocked, get share, free training and abandon. A locked
                // mode 1 plan gets only share and abandon. Mode 2 gets share, follow plan again
                // and abandon. Any other mode shows no menu.
                if (p.getMode() == 0) {
                    options = new String[]{names[0], names[1], names[2]};
                } else if (p.getMode() == 1) {
                    if (p.isUnlocked()) {
                        options = new String[]{names[0], names[1], names[2]};
                    } else {
                        options = new String[]{names[0], names[2]};
                    }
                } else if (p.getMode() == 2) {
                    options = new String[]{names[0], names[3], names[2]};
                }
                if (options != null && options.length > 0) {
                    ViewUtil.showPopupMenu(v, options, new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Items are matched by comparing their titles with the label array, so
                            // the labels here and in the options must stay identical.
                            if (names[0].equals(item.getTitle())) {
                                share();
                            } else if (names[1].equals(item.getTitle())) {
                                p.setMode(2);
                                ProgramManager.getInstance().storePlan(getContext());
                                ProgramManager.getInstance().arrangeAllPlans(true);
                            } else if (names[2].equals(item.getTitle())) {
                                confirmAbandon(p);
                            } else if (names[3].equals(item.getTitle())) {
                                // Switching back to plan mode from free mode marks the plan
                                // unlocked before the mode is set to 1.
                                if (p.getMode() == 2) {
                                    p.setUnlocked(true);
                                }
                                p.setMode(1);
                                ProgramManager.getInstance().storePlan(getContext());
                                ProgramManager.getInstance().arrangeAllPlans(true);
                            }
                            return true;
                        }
                    });
                }
            }
        });

        // If either view is missing, the chained lookup throws and the divider simply stays as it
        // is.
        try {
            findViewById(R.id.actionBarBlack).findViewById(R.id.actionBarDivider).setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The comment bar gets the first chance to consume the result. The superclass handles it only
     * when no bar exists or the bar declines it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommentBar commentBar = (CommentBar) findViewById(R.id.commentBar);
        if (commentBar == null || !commentBar.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Registration here is matched by removal in onDestroy. Without that removal the
        // NotificationCenter singleton would keep a reference to the finished activity.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to the screen saves the plan again, but only for modes 0 and 1.
        TrainPlan p = ProgramManager.getInstance().getTrainPlan(getIntent().getIntExtra("KEY_I_PROGRAM_ID", -1));
        if (p != null && (p.getMode() == 1 || p.getMode() == 0)) {
            ProgramManager.getInstance().storePlan(getContext());
        }
    }

    /**
     * Each time the screen becomes visible it rechecks whether the round has finished, which
     * covers a round completed elsewhere.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkRoundFinish();
    }
}
