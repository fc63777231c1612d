/*
 * Lets the user pick one of five quick functions and stores the choice's enum name as a string in
 * SimpleCache under "KEYSC_S_QUICK_FUNC_NAME". init pairs each QuickFunc with its view in
 * funcEntries. reloadUi then marks as selected every view whose function matches the stored name.
 * Each click writes the new name, logs an event, saves the cache and redraws at once. Back pressed
 * from a screen opened by HomeActivity2 with a choice other than NONE shows a hint dialog before
 * leaving.
 */
package com.valnovio.talrizo.module.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.annotation.ContentView;
import com.talrizo.core.app.quick.QuickFunc;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.home.HomeActivity2;
import com.valnovio.talrizo.util.ViewUtil;

@ContentView(R.layout.quick_func_setting)
public class QuickFuncSettingActivity extends BaseActivity {

    @BindView(R.id.run) View runView;
    @BindView(R.id.st) View stView;
    @BindView(R.id.rank) View rankView;
    @BindView(R.id.timer) View timerView;
    @BindView(R.id.none) View noneView;

    /**
     * Pairs a QuickFunc value with the view that selects it, so reloadUi can loop over all
     * options.
     */
    class FuncEntry {
        QuickFunc func;
        View view;

        public FuncEntry(QuickFunc func, View view) {
            this.func = func;
            this.view = view;
        }
    }

    /**
     * reloadUi iterates this array, so it has to be built before the first reload. init does that
     * and only then calls reloadUiNow.
     */
    FuncEntry[] funcEntries;

    @Override
    protected void reloadUi(ModelNotifier from) {
        String funcName = SimpleCache.getInstance().getString("KEYSC_S_QUICK_FUNC_NAME");
        for(FuncEntry entry : funcEntries) {
            // Selection is decided by each func's matches on the stored string, which may be null
            // before any choice is saved.
            entry.view.setSelected(entry.func.matches(funcName));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        funcEntries = new FuncEntry[]{
                new FuncEntry(QuickFunc.NONE, noneView),
                new FuncEntry(QuickFunc.RUN, runView),
                new FuncEntry(QuickFunc.ST, stView),
                new FuncEntry(QuickFunc.RANK, rankView),
                new FuncEntry(QuickFunc.TIMER, timerView),
        };
        reloadUiNow();
    }

    @Override
    public void onBackPressed() {
        // getCallingActivity is non-null only when this screen was started for a result, so the
        // hint applies only when HomeActivity2 launched it that way.
        if(getCallingActivity() != null && HomeActivity2.class.getName().equals(getCallingActivity().getClassName())){
            if(!QuickFunc.NONE.matches(SimpleCache.getInstance().getString("KEYSC_S_QUICK_FUNC_NAME"))){
                ViewUtil.showAlert(this, "如需修改，您可以在设置-快捷功能设置中找到该设置", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the superclass directly so this override and its dialog are
                        // skipped, and the back action actually completes.
                        QuickFuncSettingActivity.super.onBackPressed();
                    }
                });
                // Returns so the activity stays open until the dialog is confirmed.
                return;
            }
        }
        super.onBackPressed();
    }

    @BindClick({R.id.none, R.id.run, R.id.st, R.id.rank, R.id.timer})
    public void onItemClicked(View v) {
        switch (v.getId()) {
            case R.id.none:
                // The stored value is the enum's name(), which is the string matches compares
                // against later.
                SimpleCache.getInstance().putString("KEYSC_S_QUICK_FUNC_NAME", QuickFunc.NONE.name());
                EventLogger.logEvent("quick_link_none");
                break;
            case R.id.run:
                SimpleCache.getInstance().putString("KEYSC_S_QUICK_FUNC_NAME", QuickFunc.RUN.name());
                EventLogger.logEvent("quick_link_run");
                break;
            case R.id.st:
                SimpleCache.getInstance().putString("KEYSC_S_QUICK_FUNC_NAME", QuickFunc.ST.name());
                EventLogger.logEvent("quick_link_st");
                break;
            case R.id.rank:
                SimpleCache.getInstance().putString("KEYSC_S_QUICK_FUNC_NAME", QuickFunc.RANK.name());
                EventLogger.logEvent("quick_link_rank");
                break;
            case R.id.timer:
                SimpleCache.getInstance().putString("KEYSC_S_QUICK_FUNC_NAME", QuickFunc.TIMER.name());
                EventLogger.logEvent("quick_link_timer");
                break;
        }
        // Saved after the switch, so every click persists the choice before the UI is redrawn.
        SimpleCache.getInstance().save();
        // Redraws immediately so the tapped option appears selected without waiting for a queued
        // reload.
        reloadUiNow();
    }

}
