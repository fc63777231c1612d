/*
 * Builds the training catalogue screen from the category response cached by ProgramManager.
 * reloadUi fills a looping header pager with the recommended category's visible programs, a
 * sectioned list of training and coach categories, and a footer with the video count and a new
 * badge. init wires these views, asks for a redraw, and then always queries fresh categories from
 * the server. Whenever a category response is shown, MissingProgramsQuery runs through
 * runOnAsyncThread and asks ProgramManager to fetch programs if any listed id is absent from its
 * cache. Successful category or video loads trigger another requestReloadUi.
 */
package com.valnovio.talrizo.module.train.cat;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.listview.pinnedheader.SectionItem;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.helper.ActivityNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramCategoryActivity extends BaseActivityPh {
    /**
     * Both adapters are built together with the activity, before init attaches them to the pager
     * and the list.
     */
    CategoryHeaderAdapter headerAdapter = new CategoryHeaderAdapter(this);
    CategoryListAdapter listAdapter = new CategoryListAdapter(this);

    Map<Integer, List<Integer>> programIdsByCategory = new HashMap<Integer, List<Integer>>();

    private void showCategories(final ProgramsCategoryResponseBean categories) {
        // A null response has nothing to check, so no background work is started.
        if (categories == null) {
            return;
        }

        // MissingProgramsQuery only triggers a fetch; it does not redraw the screen itself.
        runOnAsyncThread(new MissingProgramsQuery(this, categories));
    }

    /**
     * Static bridges through which the callback classes below reach private methods of this
     * activity.
     */
    static void callShowCategories(ProgramCategoryActivity activity, ProgramsCategoryResponseBean categories) {
        activity.showCategories(categories);
    }

    static boolean callHasMissingProgramsInCategories(ProgramCategoryActivity activity, List cats) {
        return activity.hasMissingProgramsInCategories(cats);
    }

    static boolean callHasMissingProgramsInCategory(ProgramCategoryActivity activity, ProgramCategoryBean[] cats) {
        return activity.hasMissingProgramsInCategory(cats);
    }

    /**
     * Returns true at the first category holding an id missing from the program cache. A null
     * list, null entries and categories without ids all count as having nothing missing.
     */
    private boolean hasMissingProgramsInCategories(List<ProgramCategoryBean> cats) {
        if (cats != null) {
            for (ProgramCategoryBean cat : cats) {
                if (cat != null && cat.getProgramIds() != null && hasMissingProgram(cat.getProgramIds())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test as above, but over an array, which lets a single category be checked by wrapping
     * it; null elements are skipped.
     */
    private boolean hasMissingProgramsInCategory(ProgramCategoryBean... cats) {
        if (cats != null) {
            for (ProgramCategoryBean cat : cats) {
                if (cat != null && cat.getProgramIds() != null && hasMissingProgram(cat.getProgramIds())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up each id in ProgramManager's cache and returns true on the first miss; a null or
     * empty list gives false.
     */
    private boolean hasMissingProgram(List<Integer> programIds) {
        if (programIds != null) {
            for (Integer programId : programIds) {
                if (ProgramManager.getInstance().getCachedProgram(programId) == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Packs categories two per list row, with the second slot null when the count is odd: five
     * categories give rows (0,1), (2,3) and (4, null). Callers pass only non-null lists, and an
     * empty list gives no rows.
     */
    private List<CategoryItem> toCategoryItems(List<ProgramCategoryBean> cats) {
        List<CategoryItem> items = new ArrayList<CategoryItem>();
        for (int i = 0; i < cats.size(); i+=2) {
            ProgramCategoryBean cat1 = cats.get(i);
            ProgramCategoryBean cat2 = i + 1 < cats.size() ? cats.get(i + 1) : null;
            CategoryItem item = new CategoryItem(ProgramCategoryActivity.this, cat1, cat2);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void reloadUi(ModelNotifier context) {
        // Works only from the cached response; while that is null, the screen is left as it was.
        ProgramsCategoryResponseBean categories = ProgramManager.getInstance().getProgramsCategory();
        if (categories != null) {
            View headerView = findViewById(R.id.headerView);
            View footerView = findViewById(R.id.footerView);
            ProgramCategoryBean catRecommend = categories.getCatRecommend();

            List<Integer> programIds = null;
            if (catRecommend != null) {
                // Only visible ids are shown. If the recommended category is absent or none of its
                // programs are visible, the header is hidden below.
                programIds = ProgramManager.getInstance().getProgramIdsVisible(catRecommend.getProgramIds());
            }
            if (programIds != null && programIds.size() != 0) {
                headerView.setVisibility(View.VISIBLE);
                headerAdapter.setProgramIds(programIds);
                headerAdapter.notifyDataSetChanged();
                ViewPager viewPager = (ViewPager) headerView.findViewById(R.id.headerViewPager);
                PageIndicator pageIndicator = (PageIndicator) headerView.findViewById(R.id.headerViewPagerIndicator);
                pageIndicator.setPageSize(programIds.size());
                // The indicator follows the pager's current item, so a redraw keeps the
                // highlighted dot where it was.
                pageIndicator.setCurrentItem(viewPager.getCurrentItem());
            } else {
                headerView.setVisibility(View.GONE);
            }

            SectionItem categorySection = new SectionItem<>();
            categorySection.setTitle("训练分类");
            // The essence category gets a row of its own at the top of the training section, ahead
            // of the paired normal categories.
            if (categories.getCatEssence() != null)
                categorySection.add(new CategoryItem(ProgramCategoryActivity.this, categories.getCatEssence()));
            if(categories.getCatsNormal()!=null) {
                categorySection.addItems(toCategoryItems(categories.getCatsNormal()));
            }

            SectionItem coachSection = new SectionItem<>();
            coachSection.setTitle("教练专区");
            if(categories.getCatsCoach()!=null) {
                coachSection.addItems(toCategoryItems(categories.getCatsCoach()));
            }

            // The adapter is cleared and only non-empty sections are added back, so a response
            // with no categories leaves an empty list rather than bare section titles.
            listAdapter.clear();
            if (categorySection.size() > 0) {
                listAdapter.addSection(categorySection);
            }
            if (coachSection.size() > 0) {
                listAdapter.addSection(coachSection);
            }
            listAdapter.setEssence(categories.getCatEssence());
            listAdapter.notifyDataSetChanged();

            PageIndicator pageIndicator = (PageIndicator) headerView.findViewById(R.id.headerViewPagerIndicator);
            // The page size is set again here from headerAdapter's own count, so this also runs on
            // passes that skipped the header branch above.
            pageIndicator.setPageSize(headerAdapter.getProgramCount());

            // 更新视频个数和NEW Badge
            int videoCount = VideoManager.getInstance().getVideoCount();
            TextView allVideoCountView = (TextView) footerView.findViewById(R.id.allVideoCount);
            allVideoCountView.setText(videoCount + "个");
            // A count of zero hides the label instead of showing "0个".
            allVideoCountView.setVisibility(videoCount > 0 ? View.VISIBLE : View.GONE);
            View newBadge = footerView.findViewById(R.id.newBadge);
            newBadge.setVisibility(ProgramManager.getInstance().hasNewestUnread() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.program_cat);
        View headerView = findViewById(R.id.headerView);

        View footerView = findViewById(R.id.footerView);

        PageIndicator pageIndicator = (PageIndicator) headerView.findViewById(R.id.headerViewPagerIndicator);
        LoopViewPager viewPager = (LoopViewPager) headerView.findViewById(R.id.headerViewPager);
        viewPager.setAdapter(headerAdapter);
        viewPager.setLoopOnPageChangeListener(new HeaderPageChangeListener(this, pageIndicator));

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(listAdapter);

        // The first redraw uses whatever is cached, before any server reply arrives.
        requestReloadUi();
        pageIndicator.setCurrentItem(0);

        ProgramsCategoryResponseBean categories = ProgramManager.getInstance().getProgramsCategory();
        // With no cached categories, a loading indicator stays up until CategoryLoadCallback hides
        // it. With a cache, the screen fills at once and the missing-program check starts.
        if (categories == null) {
            showLoading();
        } else {
            showCategories(categories);
        }
        // The callback receives the cached snapshot taken above, which may be null, and uses it to
        // decide whether a failure is reported.
        ProgramManager.getInstance().queryProgramCategory(this, new CategoryLoadCallback(this, categories));

        // Videos are queried only while the known count is zero, which also repeats the query
        // after an earlier one that returned none.
        if (VideoManager.getInstance().getVideoCount() == 0) {
            VideoManager.getInstance().queryAllVideo(this.getContext(), new VideoLoadCallback(this));
        }

        footerView.findViewById(R.id.allPrograms).setOnClickListener(new AllProgramsClickListener(this));
        footerView.findViewById(R.id.allVideos).setOnClickListener(new AllVideosClickListener(this));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws when the activity comes back to the foreground, so data cached while another
        // screen was on top is shown.
        requestReloadUi();
    }

    private static class HeaderPageChangeListener implements LoopViewPager.OnLoopPageChangeListener {
        final ProgramCategoryActivity activity;
        final PageIndicator pageIndicator;

        HeaderPageChangeListener(ProgramCategoryActivity programCategoryActivity, PageIndicator pageIndicator) {
            this.activity = programCategoryActivity;
            this.pageIndicator = pageIndicator;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position, int loopPosition) {
            // The indicator is moved to position; loopPosition is not used.
            this.pageIndicator.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, int fromPosition, float positionOffset, int positionOffsetPixels) {
        }
    }

    private static class CategoryLoadCallback implements ActionTask.ResultCallback<ProgramsCategoryResponseBean> {
        final ProgramCategoryActivity activity;
        final ProgramsCategoryResponseBean categories;

        CategoryLoadCallback(ProgramCategoryActivity programCategoryActivity, ProgramsCategoryResponseBean categories) {
            this.activity = programCategoryActivity;
            this.categories = categories;
        }

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, ProgramsCategoryResponseBean resp) {
            // Loading is hidden on every outcome, success or failure.
            this.activity.hideLoading();
            if (ResponseBean.isSuccess(resp)) {
                // showCategories starts the missing-program check on the new data, and the redraw
                // then reads the categories from ProgramManager's cache.
                ProgramCategoryActivity.callShowCategories(this.activity, resp);
                this.activity.requestReloadUi();
            } else if (this.categories == null) {
                this.activity.showNetworkError(resp);
            }
        }
    }

    private static class VideoLoadCallback implements ActionTask.ResultCallback<VideosResponseBean> {
        final ProgramCategoryActivity activity;

        VideoLoadCallback(ProgramCategoryActivity programCategoryActivity) {
            this.activity = programCategoryActivity;
        }

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean resp) {
            // Failures are ignored, leaving the footer count as it was.
            if (ResponseBean.isSuccess(resp)) {
                this.activity.requestReloadUi();
            }
        }
    }

    private static class AllProgramsClickListener implements View.OnClickListener {
        final ProgramCategoryActivity activity;

        AllProgramsClickListener(ProgramCategoryActivity programCategoryActivity) {
            this.activity = programCategoryActivity;
        }

        @Override
        public void onClick(View v) {
            ActivityNavigator.openAllPrograms(this.activity.getBaseActivity());
        }
    }

    private static class AllVideosClickListener implements View.OnClickListener {
        final ProgramCategoryActivity activity;

        AllVideosClickListener(ProgramCategoryActivity programCategoryActivity) {
            this.activity = programCategoryActivity;
        }

        @Override
        public void onClick(View v) {
            ActivityNavigator.openAllVideos(this.activity.getBaseActivity());
        }
    }

    private static class MissingProgramsQuery implements Runnable {
        final ProgramCategoryActivity activity;
        final ProgramsCategoryResponseBean categories;

        MissingProgramsQuery(ProgramCategoryActivity programCategoryActivity, ProgramsCategoryResponseBean categories) {
            this.activity = programCategoryActivity;
            this.categories = categories;
        }

        @Override
        public void run() {
            boolean requestServer = false;
            if (this.categories != null) {
                // The recommend and essence categories are each wrapped in a one-element array to
                // reuse the array check; if either is null, the wrapped null is skipped.
                ProgramCategoryBean catRecommend = this.categories.getCatRecommend();
                ProgramCategoryBean catEssence = this.categories.getCatEssence();
                List<ProgramCategoryBean> catNormal = this.categories.getCatsNormal();
                List<ProgramCategoryBean> catCoach = this.categories.getCatsCoach();
                // Fetch programs from the server when any category refers to a program not loaded yet
                if (ProgramCategoryActivity.callHasMissingProgramsInCategory(this.activity, new ProgramCategoryBean[]{catRecommend})
                        || ProgramCategoryActivity.callHasMissingProgramsInCategory(this.activity, new ProgramCategoryBean[]{catEssence})
                        || ProgramCategoryActivity.callHasMissingProgramsInCategories(this.activity, catNormal)
                        || ProgramCategoryActivity.callHasMissingProgramsInCategories(this.activity, catCoach)) {
                    requestServer = true;
                }
            }
            if (requestServer) {
                // The || chain stops at the first group with a miss. queryPrograms is given a null
                // callback, so no redraw here is tied to its completion.
                ProgramManager.getInstance().queryPrograms(this.activity.getContext(), null);
            }
        }
    }
}
