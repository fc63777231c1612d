/*
 * Lists program categories as rows: an optional essence row with one large card, then normal
 * categories two per row, then coach categories two per row, with a section header above the first
 * normal row and above the first coach row. Rows are rebuilt in reloadUi from ProgramManager's
 * cached category response. init shows that cache or a loading state, queries the server, and on
 * success asks for another reload. showCategories checks in the background whether any category
 * names a program missing from the program cache and, if so, asks ProgramManager to query
 * programs. Visible program ids per category are memoised in catProgramIds, keyed by category id,
 * and reused across binds.
 */
package com.valnovio.talrizo.module.train.cat;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramCategoryNormalActivity extends BaseActivityPh {

    CategoryAdapter categoryAdapter = new CategoryAdapter();

    /**
     * An entry is recomputed whenever it is missing or empty, so a category with no visible
     * programs is looked up again on every bind.
     */
    Map<Integer, List<Integer>> catProgramIds = new HashMap<>();

    /**
     * One list row holding up to two categories. Null arguments are dropped, so the pair (cat,
     * null) becomes a one-item row and a row built from a null essence category is empty.
     */
    class CategoryRow {
        List<ProgramCategoryBean> items = new ArrayList<>();

        CategoryRow(ProgramCategoryBean... items) {
            if (items != null) {
                for (ProgramCategoryBean cat : items) {
                    if (cat != null) {
                        this.items.add(cat);
                    }
                }
            }
        }
    }

    /**
     * Each row inflates program_cat_item, which holds both the large elite card and the two-cell
     * common row; binding picks which one is visible.
     */
    class CategoryViewHolder extends AdapterViewHolder {

        class EliteItemHolder {
            View root;
            LazyLoadingImageView itemBg;
            TextView itemTitle;
            TextView itemSubTitle;
        }

        class CommonRowHolder {
            View root;
            ItemHolder left = new ItemHolder();
            ItemPanelHolder right = new ItemPanelHolder();
        }

        class ItemHolder {
            View root;
            LazyLoadingImageView itemBg;
            TextView itemTitle;
            TextView itemSubTitle;
        }

        class ItemPanelHolder {
            View root;
            LazyLoadingImageView itemBg;
            TextView itemTitle;
            TextView itemSubTitle;
        }

        View borderTop;
        View sectionHeader;
        TextView sectionHeaderText;

        EliteItemHolder elite = new EliteItemHolder();
        CommonRowHolder common = new CommonRowHolder();

        /**
         * Resolves every child view once per holder; the ids must exist in program_cat_item or the
         * nested lookups fail on a null root.
         */
        public CategoryViewHolder(ViewGroup view, int layoutResId) {
            super(view, layoutResId);

            elite.root = findViewById(R.id.eliteItem);
            elite.itemBg = (LazyLoadingImageView) elite.root.findViewById(R.id.itemBg);
            elite.itemTitle = (TextView) elite.root.findViewById(R.id.itemTitle);
            elite.itemSubTitle = (TextView) elite.root.findViewById(R.id.itemSubTitle);

            common.root = findViewById(R.id.commonItem);
            common.left.root = common.root.findViewById(R.id.item0);
            common.left.itemBg = (LazyLoadingImageView) common.left.root.findViewById(R.id.itemBg0);
            common.left.itemTitle = (TextView) common.left.root.findViewById(R.id.itemTitle0);
            common.left.itemSubTitle = (TextView) common.left.root.findViewById(R.id.itemSubTitle0);

            common.right.root = common.root.findViewById(R.id.item1);
            common.right.itemBg = (LazyLoadingImageView) common.right.root.findViewById(R.id.itemBg1);
            common.right.itemTitle = (TextView) common.right.root.findViewById(R.id.itemTitle1);
            common.right.itemSubTitle = (TextView) common.right.root.findViewById(R.id.itemSubTitle1);

            borderTop = findViewById(R.id.borderTop);

            sectionHeader = findViewById(R.id.sectionHeader);
            sectionHeaderText = (TextView) sectionHeader.findViewById(R.id.sectionHeaderText);
        }
    }

    class CategoryAdapter extends ViewHolderAdapter<CategoryViewHolder> {

        /**
         * Concatenation in display order: essence row, normal rows, coach rows. getCount and
         * getItem read only this list.
         */
        List<CategoryRow> rows = new ArrayList<>();

        /**
         * Kept apart from rows so onBindViewHolder can compare row identity to choose the elite
         * layout and the section headers.
         */
        CategoryRow essenceRow;

        List<CategoryRow> normalRows = new ArrayList<>();

        List<CategoryRow> coachRows = new ArrayList<>();

        /**
         * Clears and rebuilds every list; null lists are skipped. Example: an essence row, two
         * normal rows and one coach row give rows of size 4 with the coach row at index 3.
         */
        public void setRows(List<CategoryRow> normalRows, List<CategoryRow> coachRows, CategoryRow essenceRow) {
            rows.clear();
            this.essenceRow = essenceRow;
            if (this.essenceRow != null) {
                rows.add(this.essenceRow);
            }

            this.normalRows.clear();
            if (normalRows != null) {
                this.normalRows.addAll(normalRows);
                rows.addAll(this.normalRows);
            }

            this.coachRows.clear();
            if (coachRows != null) {
                this.coachRows.addAll(coachRows);
                rows.addAll(this.coachRows);
            }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new CategoryViewHolder(parent, R.layout.program_cat_item);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            // Only the first row has no top border.
            holder.borderTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            final CategoryRow row = rows.get(position);

            // Section headers go on the first row of the normal and of the coach rows
            boolean showEssence = normalRows.size()>0&&row == normalRows.get(0);
            // Reference equality with the first element works because rows holds the same objects
            // as normalRows and coachRows. The normal header wins if a row matched both.
            boolean showCoach = coachRows.size()>0&&row == coachRows.get(0);


            if (showEssence) {
                holder.sectionHeader.setVisibility(View.VISIBLE);
                holder.sectionHeaderText.setText("视频课程");
            }else if (showCoach) {
                holder.sectionHeader.setVisibility(View.VISIBLE);
                holder.sectionHeaderText.setText("教练专区");
            }else {
                // Explicitly hidden because a recycled holder may still show a header from another
                // position.
                holder.sectionHeader.setVisibility(View.GONE);
            }

            List<ProgramCategoryBean> cats = row.items;
            // An empty row, such as the essence row built from a null category, hides both layouts
            // and releases the item's view memory.
            if (cats == null || cats.size() == 0) {
                holder.elite.root.setVisibility(View.GONE);
                holder.common.root.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(holder.itemView);
            } else if (cats.size() == 1) {
                final ProgramCategoryBean cat = cats.get(0);

                List<Integer> programIds = catProgramIds.get(cat.getId());
                if (programIds == null || programIds.size()==0) {
                    // Stores only the visible subset of the category's program ids; the count
                    // shown below is its size.
                    programIds = ProgramManager.getInstance().getProgramIdsVisible(cat.getProgramIds());
                    catProgramIds.put(cat.getId(), programIds);
                }

                // A single category becomes the large card only when its row is the essence row;
                // otherwise it fills the left cell of a common row.
                if (row == essenceRow) {
                    holder.elite.root.setVisibility(View.VISIBLE);
                    holder.common.root.setVisibility(View.GONE);
                    ViewUtil.clearViewMemory(holder.common.root);

                    holder.elite.itemBg.setImageIdLarge(cat.getImage());

                    holder.elite.itemTitle.setText(cat.getName());
                    // Subtitle is the visible program count followed by a fixed suffix, or 0 when
                    // the lookup returned null.
                    holder.elite.itemSubTitle.setText((programIds!=null?programIds.size():0) + "个训练");

                    holder.elite.root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The boolean passed to startPrograms is true only for the essence
                                // card; the common cells pass false.
                                FlowUtil.startPrograms(getBaseActivity(), cat, true);
                                EventLogger.logEvent("click_train_more_elite");
                        }
                    });
                } else {
                    holder.elite.root.setVisibility(View.GONE);
                    holder.common.root.setVisibility(View.VISIBLE);
                    ViewUtil.clearViewMemory(holder.elite.root);
                    holder.common.left.itemBg.setImageIdMedium(cat.getImage());
                    holder.common.left.itemTitle.setText(cat.getName());
                    holder.common.left.itemSubTitle.setText((programIds!=null?programIds.size():0) + "个训练");

                    holder.common.left.root.setVisibility(View.VISIBLE);
                    ViewUtil.clearViewMemory(holder.common.right.root);
                    // INVISIBLE keeps the right cell's space in the layout, unlike GONE, after its
                    // old content is cleared.
                    holder.common.right.root.setVisibility(View.INVISIBLE);

                    holder.common.left.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlowUtil.startPrograms(getBaseActivity(), cat, false);
                            EventLogger.logEvent("click_train_more_cat_item");
                        }
                    });
                }
            } else if (cats.size() >= 2) {
                holder.elite.root.setVisibility(View.GONE);
                holder.common.root.setVisibility(View.VISIBLE);
                ViewUtil.clearViewMemory(holder.elite.root);

                // Both cells are made visible again because a recycled holder may have its right
                // cell INVISIBLE from a one-item row.
                holder.common.left.root.setVisibility(View.VISIBLE);
                holder.common.right.root.setVisibility(View.VISIBLE);

                final ProgramCategoryBean cat = cats.get(0);

                List<Integer> programIds = catProgramIds.get(cat.getId());
                if (programIds == null || programIds.size()==0) {
                    programIds = ProgramManager.getInstance().getProgramIdsVisible(cat.getProgramIds());
                    catProgramIds.put(cat.getId(), programIds);
                }

                holder.common.left.itemBg.setImageIdMedium(cat.getImage());
                holder.common.left.itemTitle.setText(cat.getName());
                holder.common.left.itemSubTitle.setText((programIds!=null?programIds.size():0) + "个训练");

                final ProgramCategoryBean cat2 = cats.get(1);
                List<Integer> programIds2 = catProgramIds.get(cat2.getId());
                if (programIds2 == null || programIds2.size()==0) {
                    programIds2 = ProgramManager.getInstance().getProgramIdsVisible(cat2.getProgramIds());
                    catProgramIds.put(cat2.getId(), programIds2);
                }

                holder.common.right.itemBg.setImageIdMedium(cat2.getImage());
                holder.common.right.itemTitle.setText(cat2.getName());
                holder.common.right.itemSubTitle.setText((programIds2!=null?programIds2.size():0) + "个训练");

                // Listeners are reassigned on every bind so recycled views open the categories now
                // shown, not earlier ones.
                holder.common.left.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startPrograms(getBaseActivity(), cat, false);
                        EventLogger.logEvent("click_train_more_cat_item");
                    }
                });

                holder.common.right.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startPrograms(getBaseActivity(), cat2, false);
                        EventLogger.logEvent("click_train_more_cat_item");
                    }
                });
            }
        }
    }

    @Override
    protected void reloadUi(ModelNotifier taskFlag) {
        // With no cached response nothing changes, so the adapter keeps its previous rows.
        ProgramsCategoryResponseBean pcs = ProgramManager.getInstance().getProgramsCategory();
        if (pcs != null) {
            List<CategoryRow> normalRows = new ArrayList<>();
            List<CategoryRow> coachRows = new ArrayList<>();

            normalRows.addAll(buildRows(pcs.getCatsNormal()));
            coachRows.addAll(buildRows(pcs.getCatsCoach()));

            // The essence row is always passed as non-null, even when getCatEssence() is null,
            // which leaves an empty first row.
            categoryAdapter.setRows(normalRows, coachRows, new CategoryRow(pcs.getCatEssence()));
            categoryAdapter.notifyDataSetChanged();
        }
    }

    // Groups the categories into rows of two
    private List<CategoryRow> buildRows(List<ProgramCategoryBean> cats) {
        // Example: five categories give rows [0,1], [2,3] and [4], since the null partner of the
        // fifth is dropped by CategoryRow.
        List<CategoryRow> rows = new ArrayList<>();

        if (cats != null) {
            for (int i = 0; i < cats.size(); i = i + 2) {
                ProgramCategoryBean item1 = cats.get(i);
                ProgramCategoryBean item2 = i + 1 < cats.size() ? cats.get(i + 1) : null;

                rows.add(new CategoryRow(item1, item2));
            }
        }
        return rows;
    }

    @Override
    protected void init(Bundle data) {
        setContentView(R.layout.program_cat_normal);


        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(categoryAdapter);
        // Builds rows from whatever cache exists before the network result arrives.
        requestReloadUi();

        // Kept final so the callback can tell whether anything was already on screen.
        final ProgramsCategoryResponseBean cached = ProgramManager.getInstance().getProgramsCategory();
        if (cached == null) {
            showLoading();
        } else {
            showCategories(cached);
        }

        ProgramManager.getInstance().queryProgramCategory(this, new ActionTask.ResultCallback<ProgramsCategoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse status, final ProgramsCategoryResponseBean result) {
                // Called on every outcome, including when the loading state was never shown
                // because a cache existed.
                hideLoading();
                if (ResponseBean.isSuccess(result)) {
                    showCategories(result);
                    requestReloadUi();
                } else {
                    // A failure is only reported when there was no cache; otherwise the cached
                    // list stays up without an error.
                    if (cached == null) {
                        showNetworkError(result);
                    }
                }
            }
        });
    }


    // Loads the programs in the background if any category refers to a program that is not loaded yet
    private void showCategories(final ProgramsCategoryResponseBean r) {
        if (r != null) {
            // The check walks every program id of every category against the program cache, so it
            // runs off the calling thread.
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {

                @Override
                public void run() {
                    boolean needLoadPrograms = false;

                    if (r != null) {
                        ProgramCategoryBean catRecommeond = r.getCatRecommend();
                        ProgramCategoryBean catElite = r.getCatEssence();
                        List<ProgramCategoryBean> catsNormal = r.getCatsNormal();
                        List<ProgramCategoryBean> catsCoach = r.getCatsCoach();

                        // Short-circuits on the first category with a missing program; the
                        // recommend category is checked too, though it is never turned into a row.
                        needLoadPrograms = hasPrograms(catRecommeond)
                                || hasPrograms(catElite)
                            || hasProgramsInList(catsNormal)
                                || hasProgramsInList(catsCoach);
                    }

                    if (needLoadPrograms) {
                        // No callback is passed, so nothing here waits for or reacts to the
                        // program query.
                        ProgramManager.getInstance().queryPrograms(getContext(), null);
                    }
                }
            });
        }
    }

    /**
     * True as soon as one non-null category in the list has a program id missing from the cache; a
     * null or empty list gives false.
     */
    private boolean hasProgramsInList(List<ProgramCategoryBean> cats) {
        if (cats != null) {
            for (ProgramCategoryBean c : cats) {
                if (c != null && c.getProgramIds() != null && hasMissingPrograms(c.getProgramIds())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check over a varargs array, so a single null category arrives as an array holding null
     * and is skipped.
     */
    private boolean hasPrograms(ProgramCategoryBean... cats) {
        if (cats != null) {
            for (ProgramCategoryBean c : cats) {
                if (c != null && c.getProgramIds() != null && hasMissingPrograms(c.getProgramIds())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any id has no cached program; a null or empty list gives false.
     */
    private boolean hasMissingPrograms(List<Integer> pids) {
        if (pids != null) {
            for (Integer i : pids) {
                if (ProgramManager.getInstance().getCachedProgram(i) == null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Rebuilds rows from the current cache when the activity returns to the foreground;
        // non-empty catProgramIds entries are reused rather than recomputed.
        requestReloadUi();
    }
}
