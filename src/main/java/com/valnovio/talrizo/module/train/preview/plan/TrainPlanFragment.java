/*
 * Shows a read-only list of one program's daily training entries, given a program id in its
 * arguments. init first looks the program up in ProgramManager's cache. If it is not cached, it
 * queries the server, reads the cache again when the reply arrives, and then either shows a
 * network error or builds the list. initImpl wires a TrainPlanPreviewAdapter2 into the overscroll
 * ListView and hands it the program, which fills the rows.
 */
package com.valnovio.talrizo.module.train.preview.plan;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.Arrays;

public class TrainPlanFragment extends BaseFragmentPh {

    /**
     * Arguments key holding the program id as an int; build writes it and init reads it.
     */
    public static final String KEY_I_PROGRAM_ID = "KEY_I_PROGRAM_ID";

    /**
     * Passes the id through arguments rather than a constructor, so the fragment can be recreated
     * with it.
     */
    public static TrainPlanFragment build(int programId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_I_PROGRAM_ID, programId);
        TrainPlanFragment trainPlanFragment = new TrainPlanFragment();
        trainPlanFragment.setArguments(bundle);
        return trainPlanFragment;
    }

    /**
     * Created in initImpl, so it stays null while the program is still loading.
     */
    TrainPlanPreviewAdapter2 viewAdapter;
    private ProgramBean programBean;

    /**
     * No model is created: the data comes from ProgramManager's cache in init, and reloadUi below
     * does nothing.
     */
    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_listview_overscroll, container, false);
        return rootView;
    }

    /**
     * If the key is absent, getInt yields 0 and the lookup is made for program id 0.
     */
    protected void init(Bundle arguments) {
        final int programId = arguments.getInt(KEY_I_PROGRAM_ID);

        programBean = ProgramManager.getInstance().getCachedProgram(programId);
        if (programBean == null) {
            showLoading();
            // The query's result is not used as the program; the callback reads the cache again,
            // so success means the cache now holds this id.
            ProgramManager.getInstance().queryPrograms(getContext(), Arrays.asList(programId), new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean result) {
                    hideLoading();
                    programBean = ProgramManager.getInstance().getCachedProgram(programId);
                    if (programBean == null) {
                        // Reached on any reply that left the program uncached, whether a failure
                        // or a success without that id.
                        ViewUtil.showNetworkError(getContext(), result);
                    } else {
                        // The callback may run off the main thread, and initImpl touches views, so
                        // it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                initImpl();
                            }
                        });
                    }
                }
            });
        } else {
            initImpl();
        }
    }

    private void initImpl() {
        viewAdapter = new TrainPlanPreviewAdapter2(getActivity());
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(viewAdapter);
        listView.setBoundsEnable(false);
        // When the parent fragment implements the pre-handle listener, it sees the list's touch
        // events first; this lets a parent's pull-to-refresh cooperate with this nested list.
        if(getParentFragment() instanceof PullToRefreshImpl.IPullToRefreshPreHandleEventListener) {
            listView.setPreHandleEventListener((PullToRefreshImpl.IPullToRefreshPreHandleEventListener) getParentFragment());
        }

        // setProgramBean also starts fetching any uncached videos, so notifyDataSetChanged here
        // draws the rows at once, with blanks for those still loading.
        viewAdapter.setProgramBean(programBean);
        viewAdapter.notifyDataSetChanged();

    }

    @Override
    protected void reloadUi(ModelNotifier model) {
    }
}
