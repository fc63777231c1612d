/*
 * Lists movement beans with photo, title and instrument, and can add per-movement selection counts
 * and a delete button for downloaded files. setMovements copies the given beans into its own list,
 * skipping hidden ones unless asked; setShowSelect, setShowDelete and setHideLastDivider switch
 * row features before binding. In select mode the plus and minus buttons change the count kept in
 * selects, refresh the list and notify the OnSelectionChangedListener, whose owner then reads
 * getSelects or getTotalSelectCount. Tapping the row or its photo opens the movement detail flow.
 */
package com.valnovio.talrizo.module.movement;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class MovementItemAdapter  extends ViewHolderAdapter<MovementItemAdapter.ItemHolder> {


    public static interface OnSelectionChangedListener {
        public void onSelectionChanged();
    }

    List<MovementBean> movements = new ArrayList<MovementBean>();
    boolean showSelect;
    /**
     * Number of items the caller already holds outside this adapter; it counts toward the limit
     * checked before each add.
     */
    int nonSelectCount = 0;
    OnSelectionChangedListener listener;

    boolean showDelete = false;
    boolean hideLastDivider = false;
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public void setHideLastDivider(boolean hideLastDivider) {
        this.hideLastDivider = hideLastDivider;
    }
    @Override
    public int getCount() {
        return this.movements.size();
    }

    @Override
    public Object getItem(int i) {
        return this.movements.get(i);
    }

    static class ItemHolder extends AdapterViewHolder {
        LazyLoadingImageView photo;
        TextView title;
        TextView desc;

        View selectContainer;
        TextView selectText;
        View selectAdd;
        View selectMinus;

        View downloadDelete;

        View dividerBottom;

        public ItemHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
            this.photo = (LazyLoadingImageView)this.findViewById(R.id.photo);
            this.title = (TextView)this.findViewById(R.id.title);
            this.desc = (TextView)this.findViewById(R.id.desc);
            this.selectContainer = this.findViewById(R.id.selectContainer);
            this.selectText = (TextView)this.findViewById(R.id.selectText);
            this.selectAdd = this.findViewById(R.id.selectAdd);
            this.selectMinus = this.findViewById(R.id.selectMinus);

            this.downloadDelete = this.findViewById(R.id.downloadDelete);

            this.dividerBottom = this.findViewById(R.id.dividerBottom);
        }
    }

    public void setShowSelect(boolean showSelect, int nonSelectCount) {
        this.showSelect = showSelect;
        this.nonSelectCount = nonSelectCount;
    }
    /**
     * Clears first, so each call replaces the whole list; a null collection leaves it empty. Beans
     * for which MovementBean.isHidden is true are dropped unless includeHidden is set.
     */
    public void setMovements(Collection<MovementBean> movements, boolean includeHidden) {
        this.movements.clear();
        if (movements != null) {
            for(MovementBean movementBean : movements) {
                if (includeHidden || !MovementBean.isHidden(movementBean)) {
                    this.movements.add(movementBean);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder viewHolder, final int k) {
        // With hideLastDivider set, only the row at index getCount() - 1 loses its bottom divider.
        viewHolder.dividerBottom.setVisibility(hideLastDivider && k == this.getCount() -1 ?  View.GONE : View.VISIBLE);
        final MovementBean a = this.movements.get(k);
        viewHolder.photo.setImageIdMedium(a.getPhoto());
        viewHolder.title.setText(a.getTitle());
        viewHolder.desc.setText(a.getInstrument());
        viewHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startMovementDetail(AppUtil.getIContext(v.getContext()), a);
            }
        });

        // Listeners are set on every bind because holders are reused across positions; each
        // captures this row's bean a.
        if (this.showSelect) {
            viewHolder.selectContainer.setVisibility(View.VISIBLE);
            viewHolder.selectAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int limitCount0 = SystemConfigManager.getInstance().getStItemMax();
                    int selectedCount0 = getTotalSelectCount();
                    // Adding is blocked once this adapter's total plus nonSelectCount reaches the
                    // configured maximum. Example: maximum 10, nonSelectCount 3 and 7 already
                    // selected gives 10 >= 10, so a toast is shown and nothing changes.
                    if (selectedCount0 + nonSelectCount >= limitCount0) {
                        ViewUtil.showToast(v.getContext(), "已达到数量上限，无法添加更多训练动作");
                        return;
                    }
                    // The same movement can be added repeatedly; each tap adds one more group for
                    // its id.
                    selects.put(a.getId(), getSelectCount(a.getId()) + 1);

                    MovementItemAdapter.this.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                }
            });
            // The minus button is visible only while the count is above zero (set below), so a tap
            // lowers a positive count.
            viewHolder.selectMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selects.put(a.getId(), getSelectCount(a.getId()) - 1);

                    MovementItemAdapter.this.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                }
            });
            viewHolder.selectContainer.setVisibility(View.VISIBLE);

            // A count of 0 hides both the "组" label and the minus button, leaving only the add
            // button.
            int selectCount = getSelectCount(a.getId());
            viewHolder.selectText.setText(selectCount + "组");
            viewHolder.selectText.setVisibility(selectCount > 0 ? View.VISIBLE : View.GONE);
            viewHolder.selectMinus.setVisibility(selectCount > 0 ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.selectContainer.setVisibility(View.GONE);
        }

        // The delete button appears only when deletion is enabled and the movement's file has
        // finished downloading; its tap deletes the file and removes the item at position k from
        // the list.
        viewHolder.downloadDelete.setVisibility(this.showDelete && DownloadManager.getInstance().isMovementDownloadFinished(a) ? View.VISIBLE : View.GONE);
        viewHolder.downloadDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().deleteMovementFile(a);
                movements.remove(k);
                notifyDataSetChanged();
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startMovementDetail(AppUtil.getIContext(v.getContext()), a);
            }
        });

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemHolder(viewGroup, R.layout.movement_list_of_part_item);
    }

    /**
     * Selection counts keyed by movement id, in order of first insertion; entries fall to zero
     * instead of being removed, so readers must skip values of zero or below.
     */
    LinkedHashMap<Long, Integer> selects = new LinkedHashMap<Long, Integer>();

    public int getSelectCount(long movementId) {
        Integer cc = this.selects.get(movementId);
        return cc != null ? cc.intValue() : 0;
    }

    /**
     * Sums only positive values, so null or zero entries add nothing. Example: {5→2, 9→0, 7→1}
     * gives 3.
     */
    public int getTotalSelectCount() {
        int c = 0;
        for(Integer v : this.selects.values()) {
            if (v != null && v.intValue() >0) {
                c += v.intValue();
            }
        }
        return c;

    }

    /**
     * Returns the live map, so the caller sees later changes.
     */
    public LinkedHashMap<Long, Integer> getSelects() {
        return selects;
    }
}
