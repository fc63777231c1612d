/*
 * Binds structured training beans to list rows, showing each one's title, a summary of its action
 * count and repeat setting, and its total training time. The adapter keeps its own list, which
 * setItems refills; setItems doesn't notify, so callers must call notifyDataSetChanged afterwards.
 * In sort mode each row shows a drag handle instead of the time. Touching the handle asks the
 * enclosing list to start drag sorting, and moves come back through onDragSortChange, which swaps
 * the two entries and refreshes.
 */
package com.valnovio.talrizo.module.movement;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class StructAdapter extends ViewHolderAdapter<StructAdapter.ItemHolder>{

    static class ItemHolder extends AdapterViewHolder {


        TextView titleView, subTitleView;
        TextView descView;

        View dragView;
        View borderBottomView;

        public ItemHolder(ViewGroup parent, int layoutID) {
            super(parent, layoutID);
            this.titleView = (TextView) this.findViewById(R.id.itemTitle);
            this.subTitleView = (TextView)findViewById(R.id.itemSubTitle);
            this.descView = (TextView) findViewById(R.id.itemDesc);

            this.dragView = findViewById(R.id.dragView);
            this.borderBottomView = findViewById(R.id.borderBottom);

        }

    }

    /**
     * When true, rows show the drag handle and hide the duration; it takes effect only on the next
     * bind.
     */
    boolean sortMode;

    List<StructuredTrainingBean> items = new ArrayList<StructuredTrainingBean>();

    public StructAdapter() {
        this.setUseDecor(true);
        this.setCustomDragView(true);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the adapter's own list, so changes made through it alter what is displayed.
     */
    public List<StructuredTrainingBean> getItems() {
        return this.items;
    }

    @Override
    public void onDragSortChange(int fromPosition, int toPosition) {
        CommonUtils.swap(items, fromPosition, toPosition);
        this.notifyDataSetChanged();
    }

    /**
     * Copies the entries into the internal list rather than keeping the caller's list; null leaves
     * the adapter empty.
     */
    public void setItems(List<StructuredTrainingBean> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public StructuredTrainingBean getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public void onBindViewHolder(ItemHolder viewHolder, int position) {

        StructuredTrainingBean user = items.get(position);

        viewHolder.titleView.setText(user.getTitle());

        // The subtitle joins an optional action count with the repeat setting, e.g. 3 actions and
        // repeat 2 give "共3个动作，循环2次", while no actions and repeat 1 give just "不循环".
        int texesCount = user.getContentObj() != null ? user.getContentObj().size() : 0;
        String subTitle = texesCount > 0 ? ("共"+ texesCount+"个动作") : "";
        subTitle += (subTitle.length()>0 ? "，" : "") + (user.getRepeat()>1? ("循环"+user.getRepeat()+"次"):"不循环");
        viewHolder.subTitleView.setText(subTitle);

        viewHolder.descView.setText(TimeUtils.timeDuration5(MovementManager.getInstance().getTrainTotalTime(user, true, true)));

        viewHolder.descView.setVisibility(this.sortMode ? View.GONE : View.VISIBLE);
        viewHolder.dragView.setVisibility(this.sortMode ? View.VISIBLE : View.GONE);

        // The bottom separator is hidden on the last row and on a row being dragged.
        viewHolder.borderBottomView.setVisibility(viewHolder.dragging || position==getCount()-1 ? View.GONE : View.VISIBLE);


        // The handle consumes every touch event and starts a drag sort on the enclosing list;
        // failures to find the list are ignored.
        viewHolder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    ViewHolderAdapter.findParentListView(v).startDragSort();
                } catch(Exception e) {

                }
                return true;
            }
        });

        // A row in the dragging state gets a click listener that does nothing.
        if (viewHolder.dragging) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(parent, R.layout.structed_item);
    }


}
