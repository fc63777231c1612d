/*
 * Shows programs grouped by category as a row of tabs, and each tab swaps in a fragment that lists
 * that category's program ids. Categories come from the manager's local copy, or from a server
 * query when none are stored locally. An all-programs category is added at the front if it is
 * absent. Tab state lives in the selected category and a fragment cache keyed by name, so clicking
 * a tab again reuses its fragment. Each fragment rebuilds its category from JSON, shows its ids at
 * once, and fetches only the programs or states not yet cached, refreshing the list on each
 * successful reply.
 */
package com.valnovio.talrizo.module.program;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ProgramStatsResponseBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.BundleBuilder;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 所有课程。
 */
@BindLayout(R.layout.program_cats)
public class ProgramCatActivity extends BaseActivityPh {

    // 分类
    List<ProgramCategoryBean> categories;

    // 选中的分类
    ProgramCategoryBean selectedCategory;

    /**
     * Fragments keyed by category name, so categories that share a name also share one fragment,
     * and each name gets its fragment built only once for the life of the activity.
     */
    Map<String, SubFragment> fragmentCache = new HashMap<>();

    // 构建Tab
    private void buildTabs() {
        // A default is picked only on the first build with a non-empty list: the first category.
        // After fixData this is the all-programs tab, unless the server list already had one.
        if (selectedCategory == null && categories != null && categories.size() > 0) {
            selectedCategory = categories.get(0);
            showTab(selectedCategory);
        }
        ViewUtil.buildSubItem((ViewGroup) findViewById(R.id.tabContainer), R.layout.program_cats_tab_item, categories, new ViewUtil.ItemUpdater<ProgramCategoryBean>() {
            @Override
            public void updateUi(View view, Integer position, final ProgramCategoryBean category) {
                View tabItemContent = view.findViewById(R.id.tabItemContent);
                View borderLeft = view.findViewById(R.id.borderLeft);
                View borderRight = view.findViewById(R.id.borderRight);
                // The left border shows only on the first tab and the right border only on the
                // last, so a single tab shows both.
                borderLeft.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                borderRight.setVisibility(position == categories.size() - 1 ? View.VISIBLE : View.GONE);
                ((TextView) view.findViewById(R.id.tabItemTitle)).setText(category.getName());
                // Compares by identity, so the highlight works because the click handler stores
                // the very bean from this list.
                tabItemContent.setSelected(selectedCategory == category);
                tabItemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedCategory = category;
                        // Rebuilding redraws every tab, so the old highlight clears and the new
                        // one shows before the content switches.
                        buildTabs();
                        showTab(category);
                    }
                });
            }
        });
    }

    /**
     * Changes the given list in place, adding an all-programs category at the front unless one
     * named 全部 already exists. For example, [A, B] becomes [全部, A, B], where the new category
     * holds the ids of every visible program in the manager's order.
     */
    private void fixData(List<ProgramCategoryBean> cats) {
        boolean hasAll = false;
        for (ProgramCategoryBean catBean : cats) {
            if ("全部".equals(catBean.getName())) {
                hasAll = true;
                break;
            }
        }
        if (!hasAll) {
            // 增加一个 “全部” 的分类
            List<ProgramBean> allPrograms = ProgramManager.getInstance().getAllProgramsVisible();
            List<Integer> ids = new ArrayList<>();
            for (ProgramBean pb : allPrograms) {
                ids.add(pb.getId());
            }
            ProgramCategoryBean allCategory = new ProgramCategoryBean();
            allCategory.setName("全部");
            // An id of -1 marks this category as built here rather than received from the server.
            allCategory.setId(-1);
            allCategory.setProgramIds(ids);
            cats.add(0, allCategory);
        }
    }

    private void showTab(ProgramCategoryBean category) {
        SubFragment fragment = fragmentCache.get(category.getName());
        if (fragment == null) {
            fragment = SubFragment.build(category);
            fragmentCache.put(category.getName(), fragment);
        }
        // commitAllowingStateLoss lets the switch happen without throwing even after the activity
        // has saved its state, as can occur when this runs from a network callback.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ProgramsCategoryResponseBean categoryResponseBean = ProgramManager.getInstance().getProgramsCategory();
        if (categoryResponseBean != null && categoryResponseBean.getCatsNormal() != null) {
            // Copied, so adding the all-programs category doesn't change the manager's list.
            categories = new ArrayList<ProgramCategoryBean>(categoryResponseBean.getCatsNormal());
            fixData(categories);
        }
        reloadUiNow();

        // 本地没有分类时从服务器获取
        if (this.categories == null || this.categories.size() == 0) {
            // The server fallback runs only when local data gave no categories. On success the
            // tabs are rebuilt on the UI thread, and failed responses are ignored.
            ProgramManager.getInstance().queryProgramCategory(getContext(), new ActionTask.ResultCallback<ProgramsCategoryResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final ProgramsCategoryResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The response list is used directly, so fixData inserts into it.
                                categories = resp.getCatsNormal();
                                if (categories != null) {
                                    fixData(categories);
                                }
                                buildTabs();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        buildTabs();
    }

    @BindLayout(R.layout.recyclerview)
    public static class SubFragment extends BaseFragmentPh {
        ProgramCategoryBean category;

        public static SubFragment build(ProgramCategoryBean category) {
            SubFragment fragment = new SubFragment();
            // The category travels as a JSON string under KEY, so the fragment decodes its own
            // bean rather than sharing the activity's object.
            fragment.setArguments(BundleBuilder.create().putString("KEY", JsonUtil.toJsonString(category)).build());
            return fragment;
        }

        @BindObj
        ProgramIdAdapter adapter;

        @BindView(R.id.recyclerView)
        RecyclerView listView;

        /**
         * Sets drop duplicate ids, and the ids are split by what is missing. For example, ids [3,
         * 5, 3], with program 3 cached but no state for 3 or 5, give a program request for {5} and
         * a state request for {3, 5}. At most two queries run, and each refreshes the adapter on
         * success; nothing is sent when everything is cached.
         */
        private void loadPrograms() {
            if (category != null) {
                Set<Integer> requestProgramIds = new HashSet<>();
                Set<Integer> requestStateIds = new HashSet<>();

                List<Integer> ids = category.getProgramIds();
                for (Integer id : ids) {
                    if (ProgramManager.getInstance().getCachedProgram(id) == null) {
                        requestProgramIds.add(id);
                    }
                    if (ProgramManager.getInstance().getCachedProgramState(id) == null) {
                        requestStateIds.add(id);
                    }
                }
                if (requestProgramIds.size() > 0) {
                    ProgramManager.getInstance().queryPrograms(getContext(), requestProgramIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean resp) {
                            if (ResponseBean.isSuccess(resp)) {
                                adapter.refreshOnUiThread();
                            }
                        }
                    });
                }

                if (requestStateIds.size() > 0) {
                    ProgramManager.getInstance().queryProgramStates(getContext(), requestStateIds, new ActionTask.ResultCallback<ProgramStatsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatsResponseBean resp) {
                            if (ResponseBean.isSuccess(resp)) {
                                adapter.refreshOnUiThread();
                            }
                        }
                    });
                }
            }
        }

        @Override
        protected void init(Bundle savedInstanceState) {
            // Rebuilds the category from the JSON stored under KEY. If that gives null, the
            // adapter's ids are not set and loadPrograms does nothing.
            category = JsonUtil.fromJsonString(savedInstanceState.getString("KEY"), ProgramCategoryBean.class);
            if (category != null) {
                adapter.setProgramsIds(category.getProgramIds());
            }

            listView.setAdapter(adapter);

            // Called last, after the ids are set and the adapter is attached, so each successful
            // query's refresh redraws a list that is already on screen.
            loadPrograms();
        }

        @Override
        protected void reloadUi(ModelNotifier notifier) {
            // Redraws from the current cache without fetching again.
            adapter.notifyDataSetChanged();
        }

    }

}
