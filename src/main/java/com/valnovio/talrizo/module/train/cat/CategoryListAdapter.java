/*
 * Drives the category screen's pinned-header list. The activity fills it with titled SectionItems
 * whose items are CategoryItems, and each item binds into one shared row layout by showing either
 * its wide part or its two-slot part. Counts of visible programs are cached per category id in the
 * activity's programIdsByCategory map, which this adapter both reads and fills. The essence
 * category set here decides the flag passed to startPrograms on a tap.
 */
package com.valnovio.talrizo.module.train.cat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.pinnedheader.SectionItem;
import com.talrizo.core.ui.listview.pinnedheader.ViewHolderSectionAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.List;

/**
 * The titled sections of the category screen. A wide row shows the essence category large; a pair
 * row shows two categories side by side. Each shows its name and how many of its programs can be
 * shown; a tap lists the category's programs.
 */
class CategoryListAdapter extends ViewHolderSectionAdapter<AdapterViewHolder, AdapterViewHolder> {
    final ProgramCategoryActivity activity;
    /**
     * Compared by reference in the click handler, so only the very object passed to setEssence
     * counts as the essence category.
     */
    ProgramCategoryBean essence;

    CategoryListAdapter(ProgramCategoryActivity activity) {
        this.activity = activity;
    }

    synchronized void clear() {
        sections.clear();
    }

    void addSection(SectionItem section) {
        addSections(section);
    }

    void setEssence(ProgramCategoryBean essence) {
        this.essence = essence;
    }

    @Override
    public AdapterViewHolder onHeaderCreateViewHolder(ViewGroup parent, int section) {
        return new AdapterViewHolder(parent, R.layout.program_cat_section);
    }

    @Override
    public void onHeaderBindViewHolder(AdapterViewHolder holder, int section, boolean expanded) {
        SectionItem item = getSectionItem(section);
        ((TextView) holder.findViewById(R.id.sectionHeaderText)).setText(item != null ? item.getTitle() : null);
    }

    @Override
    public AdapterViewHolder onItemCreateViewHolder(ViewGroup parent, int section, int index) {
        return new AdapterViewHolder(parent, R.layout.program_cat_item);
    }

    @Override
    public void onItemBindViewHolder(AdapterViewHolder holder, int section, int index) {
        CategoryItem item = (CategoryItem) getItem(section, index);
        // The first row of each section has no top border, so the line only falls between rows.
        holder.findViewById(R.id.borderTop).setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        // The row layout carries its own header view; it is always hidden here because section
        // titles are bound separately in onHeaderBindViewHolder.
        holder.findViewById(R.id.sectionHeader).setVisibility(View.GONE);
        View elite = holder.findViewById(R.id.eliteItem);
        View common = holder.findViewById(R.id.commonItem);
        elite.setVisibility(item.wide ? View.VISIBLE : View.GONE);
        common.setVisibility(item.wide ? View.GONE : View.VISIBLE);
        if (item.wide) {
            bind(elite, R.id.itemBg, R.id.itemTitle, R.id.itemSubTitle, item.left, true);
        } else {
            bind(common.findViewById(R.id.item0), R.id.itemBg0, R.id.itemTitle0, R.id.itemSubTitle0, item.left, false);
            // item.right may be null, and bind then blanks that slot.
            bind(common.findViewById(R.id.item1), R.id.itemBg1, R.id.itemTitle1, R.id.itemSubTitle1, item.right, false);
        }
    }

    private void bind(View root, int bgId, int titleId, int subTitleId, final ProgramCategoryBean cat, boolean large) {
        // A pair row without its second category keeps the empty slot's width.
        root.setVisibility(cat != null ? View.VISIBLE : View.INVISIBLE);
        if (cat == null) {
            return;
        }
        List<Integer> programIds = activity.programIdsByCategory.get(cat.getId());
        // A missing or empty cached list is recomputed on every bind, so a category with no
        // visible programs queries the manager each time it is shown, while a non-empty one is
        // computed once per category id.
        if (programIds == null || programIds.isEmpty()) {
            programIds = ProgramManager.getInstance().getProgramIdsVisible(cat.getProgramIds());
            activity.programIdsByCategory.put(cat.getId(), programIds);
        }
        LazyLoadingImageView bg = (LazyLoadingImageView) root.findViewById(bgId);
        if (large) {
            bg.setImageIdLarge(cat.getImage());
        } else {
            bg.setImageIdMedium(cat.getImage());
        }
        ((TextView) root.findViewById(titleId)).setText(cat.getName());
        ((TextView) root.findViewById(subTitleId)).setText(programIds.size() + "个训练");
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startPrograms(activity, cat, cat == essence);
            }
        });
    }
}
