/*
 * Shows the male movement library as body-part tiles, three per list row, each labelled with its
 * part and, where known, how many movements are cached for it, plus a final "全部" tile for the
 * whole library. init fills the list from the cache at once, then asks MovementManager to query
 * movements and, on success, rebuilds the rows through reloadUi. Right after init and again when
 * the query finishes, showUpdatePrompt checks the manager's new-movement counter and briefly fades
 * in a banner. Tapping a tile opens the part detail flow; the nav-bar menu opens search.
 */
package com.valnovio.talrizo.module.movement;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovementHomeActivity extends BaseActivityPh {

    @BindView(R.id.newPrompt)
    TextView newPrompt;


    /**
     * One list row: up to three part names, in the order they fill the three sub-items of a
     * MovementPartHolder.
     */
    class PartRow {
        List<String> parts = new ArrayList<String>();
    }

    class ViewApdapter extends ViewHolderAdapter<MovementPartHolder> {
        List<PartRow> rows = new ArrayList<PartRow>();
        /**
         * Movement count per part name, filled by setParts and read when binding; the "全部" key
         * holds the size of the male cache's full movement id list.
         */
        Map<String, Integer> partCounts = new HashMap<String, Integer>();

        @Override
        public int getCount() {
            return this.rows.size();
        }

        @Override
        public Object getItem(int i) {
            return this.rows.get(i);
        }

        /**
         * Rebuilds rows from the given part names; a null or empty list leaves zero rows, which is
         * what makes init show the loading view. Example: four parts plus "全部" make five entries,
         * grouped as rows of indices 0–2 and 3–4, and the second row's third sub-item is later
         * bound as invisible.
         */
        public void setParts(List<String> parts) {
            this.rows.clear();
            if (parts != null && parts.size() > 0) {
                // Parts are shown three per row, with "全部" appended as the last entry
                UniqueList<String> uniqueParts = new UniqueList(parts);
                uniqueParts.add("全部");
                // Steps by three so each PartRow takes one slice; the two bounds checks stop the
                // last row reading past the end when the size is not a multiple of three.
                for (int i = 0; i < uniqueParts.size(); i += 3) {
                    PartRow row = new PartRow();
                    row.parts.add(uniqueParts.get(i));
                    if (i + 1 < uniqueParts.size()) {
                        row.parts.add(uniqueParts.get(i + 1));
                    }
                    if (i + 2 < uniqueParts.size()) {
                        row.parts.add(uniqueParts.get(i + 2));
                    }
                    this.rows.add(row);
                }

                // Counts come from the male cache's part-to-movement-id map; a part with no entry
                // there gets no count.
                for (String part : uniqueParts) {
                    UniqueList<Long> movementIds = MovementManager.getInstance().getMovementCache().getMale().getPartMovements().get(part);
                    if (movementIds != null) {
                        this.partCounts.put(part, movementIds.size());
                    }
                }
                this.partCounts.put("全部", MovementManager.getInstance().getMovementCache().getMale().getMovIds().size());

            }
        }

        /**
         * Binds all three sub-items, including those past the row's part count, so a reused holder
         * does not keep a tile, text or click target from an earlier row.
         */
        @Override
        public void onBindViewHolder(MovementPartHolder viewHolder, int i) {
            PartRow row = this.rows.get(i);
            for (int j = 0; j < viewHolder.subItems.size(); j++) {
                MovementPartHolder.SubItemHolder holder = viewHolder.subItems.get(j);

                String part = null;
                if (j < row.parts.size()) {
                    part = row.parts.get(j);
                }
                UniqueList<Long> movementIds = MovementManager.getInstance().getMovementCache().getMale().getPartMovements().get(part);

                // INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
                holder.container.setVisibility(part == null ? View.INVISIBLE : View.VISIBLE);
                holder.title.setText(part != null ? part : null);

                // The description is set only when the part has a non-empty id list in
                // getPartMovements; then the stored count is used, falling back to that list's
                // size if partCounts has no entry. E.g. a part with 12 ids shows "12个动作".
                Integer count = part == null || movementIds == null ? Integer.valueOf(0) : this.partCounts.get(part);
                holder.desc.setText(part == null || movementIds == null || movementIds.size() == 0 ? null : (count != null ? count.intValue() : movementIds.size()) + "个动作");

                // Copied to a final local for the anonymous listener; a null part makes the click
                // do nothing.
                final String clickPart = part;
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickPart != null) {
                            FlowUtil.startMovementsPartDetail(MovementHomeActivity.this.getHostInterface(), clickPart);
                        }
                    }
                });
            }
        }

        @Override
        public MovementPartHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            MovementPartHolder holder = new MovementPartHolder(viewGroup, R.layout.movement_home_item);
            return holder;
        }
    }

    class MovementPartHolder extends AdapterViewHolder {
        class SubItemHolder {
            View container;
            TextView title;
            TextView desc;
        }

        List<SubItemHolder> subItems = new ArrayList<SubItemHolder>();

        public MovementPartHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);

            SubItemHolder holder0 = new SubItemHolder();
            holder0.container = this.findViewById(R.id.sub0);
            holder0.title = (TextView) holder0.container.findViewById(R.id.sub0Title);
            holder0.desc = (TextView) holder0.container.findViewById(R.id.sub0Desc);
            this.subItems.add(holder0);

            SubItemHolder holder1 = new SubItemHolder();
            holder1.container = this.findViewById(R.id.sub1);
            holder1.title = (TextView) holder1.container.findViewById(R.id.sub1Title);
            holder1.desc = (TextView) holder1.container.findViewById(R.id.sub1Desc);
            this.subItems.add(holder1);

            SubItemHolder holder2 = new SubItemHolder();
            holder2.container = this.findViewById(R.id.sub2);
            holder2.title = (TextView) holder2.container.findViewById(R.id.sub2Title);
            holder2.desc = (TextView) holder2.container.findViewById(R.id.sub2Desc);
            this.subItems.add(holder2);
        }
    }

    ViewApdapter adapter = new ViewApdapter();

    @Override
    protected void init(Bundle savedInstanceState) {
        this.setContentView(R.layout.movement_home);
        ListView listView = (ListView) this.findViewById(R.id.listView);
        listView.setAdapter(this.adapter);

        this.getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_st_lib_search");
                FlowUtil.startMovementSearch(getHostInterface());
            }
        });

        // Fills from whatever is already cached before the network query, so a warm cache shows
        // tiles at once and the loading view stays hidden.
        this.reloadUiNow();
        if (adapter.getCount() == 0) {
            this.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        }
        // The callback runs showUpdatePrompt and hides the loading view on every outcome; rows are
        // rebuilt only when the response is a success.
        MovementManager.getInstance().queryMovements(getContext(), new ActionTask.ResultCallback<GetMovementsResponsebean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean localResponse) {
                if (ResponseBean.isSuccess(localResponse)) {
                    reloadUiNow();
                }
                showUpdatePrompt();
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                    }
                });
            }
        });

        this.showUpdatePrompt();
    }

    /**
     * Runs on the UI thread and returns early once the activity is finishing. The counter is reset
     * as soon as it is read, so the second call, after the query, shows the banner only if more
     * new movements arrived in between.
     */
    private void showUpdatePrompt() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                int newCount = MovementManager.getInstance().getCounter();
                if (newCount > 0) {
                    MovementManager.getInstance().resetCounter();
                    newPrompt.setText("动作库已更新" + newCount + "个新动作");
                    newPrompt.setVisibility(View.VISIBLE);
                    newPrompt.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
                    // After 5000 ms the fade-out animation is attached; its end listener hides the
                    // banner, swallowing any exception from that call.
                    newPrompt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || newPrompt == null) {
                                return;
                            }
                            Animation animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                            animationOut.setAnimationListener(new AnimationListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    try {
                                        newPrompt.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                    }

                                }
                            });
                            newPrompt.setAnimation(animationOut);
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * The notifier argument is ignored; each reload reads the male cache's part categories again
     * and then redraws the list.
     */
    @Override
    protected void reloadUi(ModelNotifier notenum) {
        this.adapter.setParts(MovementManager.getInstance().getMovementCache().getMale().getPartCats());
        this.adapter.notifyDataSetChanged();
    }

}
