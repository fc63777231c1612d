/*
 * Shows a list of programs drawn from either an explicit id list or a program category, with an
 * optional banner header above it. init reads both from the bundle as JSON, lets the explicit list
 * win, filters it through ProgramManager, and closes the screen before any layout is set when
 * nothing remains. Row clicks open the program detail flow, and the adapter is redrawn on restart
 * and on model changes.
 */
package com.valnovio.talrizo.module.train.list;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.program.ProgramIdAdapter;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.List;

public class ProgramIdsActivity extends BaseActivityPh {
    List<Integer> programIds;
    ProgramCategoryBean programCategory;

    @BindView(R.id.listView)
    RecyclerView listView;
    ProgramIdAdapter adapter = new ProgramIdAdapter();

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both values come from the bundle passed to init as JSON strings, so the caller must
        // store them under these keys.
        programIds = JsonUtil.fromJsonStringToList(savedInstanceState.getString("KEY_LIST_IDS"), Integer.class);
        programCategory =  JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_PROGRAM_CAT"), ProgramCategoryBean.class);
        // An explicit id list wins, and the category's own ids are used only when no list was
        // passed.
        if (programIds == null && programCategory != null) {
            programIds = programCategory.getProgramIds();
        }
        // The list kept is the one returned by getProgramIdsVisible, and a null or empty result
        // ends the activity before any layout is inflated.
        programIds = ProgramManager.getInstance().getProgramIdsVisible(programIds);
        if (programIds == null || programIds.size() == 0) {
            finish();
            return;
        }

        setContentView(R.layout.program_cat_detail_list);

        String title = savedInstanceState.getString("KEY_S_TITLE");
        // A non-blank explicit title is used first, then the category name, then null when neither
        // exists.
        getNavBar().setTitle((title != null && title.trim().length()>0) ? title : (programCategory!=null ? programCategory.getName() : null));

        adapter.setShowVipIndicator(true);
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                // Rows may hand back either a bare id or a ProgramBean. An id opens the detail
                // screen only if the program is already cached, yet the click event is logged in
                // every case.
                if (item instanceof  Integer) {
                    ProgramBean programBean = ProgramManager.getInstance().getCachedProgram((Integer)item);
                    if (programBean!=null) {
                        FlowUtil.startProgramDetail(getHostInterface(), programBean.getId(), null, null);
                    }
                }
                else if (item instanceof ProgramBean) {
                    FlowUtil.startProgramDetail(getHostInterface(), ((ProgramBean)item).getId(), null, null);
                }
                EventLogger.logEvent("click_train_cat_item");
            }
        });
        adapter.setProgramsIds(programIds);
        adapter.notifyDataSetChanged();

        View headerView = findViewById(R.id.headerView);
        // The banner shows only when the category has a non-blank description, and the icon is
        // loaded only when it is also non-blank.
        if (programCategory!=null && programCategory.getBannerDesc() != null && programCategory.getBannerDesc().trim().length() > 0) {
            headerView.setVisibility(View.VISIBLE);

            LazyLoadingImageView saleLogo = headerView.findViewById(R.id.saleLogo);
            TextView saleDesc = headerView.findViewById(R.id.saleDesc);

            saleLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (programCategory.getBannerIcon() != null && programCategory.getBannerIcon().trim().length()>0) {
                saleLogo.setImageMedium(programCategory.getBannerIcon());
            }
            saleDesc.setText(programCategory.getBannerDesc());
            headerView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ProtocolUrlHandler.parseUrl(getActivity(), programCategory.getBannerUrl(), null, null);
                }
            });
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the rows when the user comes back, so state changed on the detail screen shows
        // up.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        adapter.notifyDataSetChanged();
    }
}
