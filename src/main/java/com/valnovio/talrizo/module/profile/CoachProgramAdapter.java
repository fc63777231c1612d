/*
 * A pager adapter that inflates one view per program when the pager asks for it and adds that view
 * to the container. The view itself is the page key, so isViewFromObject compares identity and
 * destroyItem removes the same view. Each page captures its program for the click handler, and a
 * null entry gets empty texts and a click that does nothing.
 */
package com.valnovio.talrizo.module.profile;

import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.List;

/**
 * Pages a coach's programs on the older profile screen, one program a page; a tap opens the
 * program. The screen sets programs and then calls notifyDataSetChanged.
 */
class CoachProgramAdapter extends PagerAdapter {
    final ProfileOtherActivity2 activity;
    /**
     * Null until the screen sets it; getCount reads null as zero pages.
     */
    List<ProgramBean> programs;

    CoachProgramAdapter(ProfileOtherActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return programs == null ? 0 : programs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, because the view is added to the container below and
        // returned as the page key.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.profile_coach_program_item_content, container, false);
        // Captured as final for the click listener; a null element is allowed and checked at each
        // use below.
        final ProgramBean program = programs.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program != null) {
                    FlowUtil.startProgramDetail(activity, program.getId(), null, null);
                }
            }
        });
        ((LazyLoadingImageView) view.findViewById(R.id.itemImage)).setImageIdLarge(program == null ? null : program.getPhoto());
        ((TextView) view.findViewById(R.id.itemTitle)).setText(program == null ? null : program.getTitle());
        ((TextView) view.findViewById(R.id.itemDesc)).setText(program == null ? null : program.getSubtitle());
        // This adapter always hides the new marker.
        view.findViewById(R.id.indicatorNew).setVisibility(View.GONE);
        // The fee marker shows unless ProgramBean.isFree reports the program as free.
        view.findViewById(R.id.indicatorFee).setVisibility(ProgramBean.isFree(program) ? View.GONE : View.VISIBLE);
        // The page must be added to the container before it is returned, or the pager has nothing
        // to display.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the very view that instantiateItem returned for the page.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Every page is rebuilt on notifyDataSetChanged, since the screen replaces the whole list. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
