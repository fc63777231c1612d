/*
 * Shows a program preview screen. On init it logs an event, inflates the layout, puts a
 * TrainPreviewFragment into the content container, and reads the program id from the intent to
 * look up the cached program, request it again and report the preview. Two share menus are shown
 * only when that cached program has a share object, and both run the same share path.
 */
package com.valnovio.talrizo.module.train.preview;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.business.preview.ProgramPreviewManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.Arrays;

public class TrainPreviewActivity extends BaseActivityPh {
    private void shareProgram() {
        // Reads the cache again at click time, using id 0 if the extra is missing; if nothing is
        // cached, the click does nothing.
        ProgramBean p = ProgramManager.getInstance().getCachedProgram(getIntent().getIntExtra("KEY_I_PROGRAM_ID", 0));
        if (p != null) {
            ShareBusiness.getInstance().showShareProgram(getActivity(), p);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        EventLogger.logEvent("show_program_preview");
        setContentView(R.layout.train_preview);

        // The fragment's id, coupon string and recommend flag are copied from savedInstanceState
        // under the same keys.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, Fragment.instantiate(this, TrainPreviewFragment.class.getName(), BundleBuilder.create().put("KEY_I_PROGRAM_ID", savedInstanceState.getInt("KEY_I_PROGRAM_ID")).put("KEY_O_COUPON_INST", savedInstanceState.getString("KEY_O_COUPON_INST")).put("KEY_B_FROM_RECOMMEND", savedInstanceState.getBoolean("KEY_B_FROM_RECOMMEND")).build())).commitAllowingStateLoss();

        int programId = getIntent().getIntExtra("KEY_I_PROGRAM_ID", 0);
        // Read before the query below, so the menu visibility reflects only what was cached when
        // init ran.
        ProgramBean p = ProgramManager.getInstance().getCachedProgram(programId);
        // Wraps the single id in a list to fit the batch query.
        ProgramManager.getInstance().queryPrograms(getContext(), Arrays.asList(programId), null);


        ProgramPreviewManager.getInstance().onProgramPreview(getContext(), programId);

        View shareMenu = findViewById(R.id.menuShare);
        View shareMenu1 = findViewById(R.id.menuShare1);

        // share menus are only shown when the program can be shared
        shareMenu.setVisibility(p == null || p.getShareObject() == null ? View.GONE : View.VISIBLE);
        // Keeps the second menu's visibility in step with the first.
        shareMenu1.setVisibility(shareMenu.getVisibility());
        shareMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareProgram();
                EventLogger.logEvent("click_program_preview_share");
            }
        });
        shareMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareProgram();
                EventLogger.logEvent("click_program_preview_share");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Logged before delegating to the default back handling.
        EventLogger.logEvent("click_program_preview_return_back");
        super.onBackPressed();
    }
}
