/*
 * Backs the category screen's looping photo pager with a list of program ids. The loop pager asks
 * getRealCount for the number of pages, and instantiateItem builds one image view per real index;
 * this adapter adds that view to the container and later removes it.
 */
package com.valnovio.talrizo.module.train.cat;

import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The looping header of the category screen: one page per recommended program, its photo; a tap
 * opens the program.
 */
class CategoryHeaderAdapter extends LoopViewPager.LoopAdapter {
    final ProgramCategoryActivity activity;
    List<Integer> programIds = new ArrayList<Integer>();

    CategoryHeaderAdapter(ProgramCategoryActivity activity) {
        this.activity = activity;
    }

    void setProgramIds(List<Integer> programIds) {
        // Keeps the caller's list itself, not a copy; null becomes an empty list, so both counts
        // read 0.
        this.programIds = programIds != null ? programIds : new ArrayList<Integer>();
    }

    int getProgramCount() {
        return programIds.size();
    }

    @Override
    public int getRealCount() {
        return programIds.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, int virtualPosition) {
        // position is the real index into programIds, from 0 to size minus 1, not the looped
        // virtualPosition.
        final int programId = programIds.get(position);
        LazyLoadingImageView view = new LazyLoadingImageView(container.getContext());
        ProgramBean program = ProgramManager.getInstance().getCachedProgram(programId);
        // A program not yet in the manager's cache gets a null image id.
        view.setImageIdLarge(program != null ? program.getPhoto() : null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startProgramDetail(activity, programId, null, null);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, int virtualPosition, View view) {
        container.removeView(view);
    }
}
