/*
 * Shows sticker groups as a row of tabs and the stickers of the chosen group as a row of items,
 * and sends the clicked sticker to a StickerPannel in the host activity. After the view exists,
 * onActivityCreated builds the tabs from the shared provider and clicks the first one, which fills
 * the item row. selectItem is the state shared between the item click handlers and the start and
 * stop callbacks. onStop clears the panel and onStart restores the selection to it.
 */
package com.talrizo.picture.filter.handle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.bean.StickerItem;
import com.talrizo.bean.StickerItemLocal;
import com.talrizo.picture.filter.IPictureFilterStickerProvider;
import com.talrizo.picture.filter.PictureFilter;
import com.talrizo.picture.filter.ui.StickerPannel;

import java.util.List;

import us.pinguo.edit.sdk.R;

public class StickerItemFragment extends Fragment {


    /**
     * Last sticker clicked; it is compared by identity to mark the selected item again after a tab
     * switch, and it is pushed to the panel on start.
     */
    StickerItem selectItem;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stickers, container, false);
    }

    /**
     * This is the shared wrapper, so it always includes the default group and sees later delegate
     * changes.
     */
    final IPictureFilterStickerProvider provider = PictureFilter.getStickerProvider();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateStickerTabs(provider.getExistStickers());
        LinearLayout tabs = (LinearLayout) getView().findViewById(R.id.tabs);
        // The merged list always contains the named default group, so child 0 exists; clicking it
        // fills the item row with that group.
        tabs.getChildAt(0).performClick();

    }

    /**
     * The panel is looked up in the activity's view tree, outside this fragment's layout; a null
     * item clears it, and nothing happens while the fragment is detached.
     */
    private void setStickerPannelItem(StickerItem item) {
        Activity activity = getActivity();
        StickerPannel pannel = activity != null ? (StickerPannel) activity.findViewById(R.id.stickerPannel) : null;
        if (pannel != null) {
            pannel.setStickerItem(item);
        }
    }

    /**
     * Existing child views are reused by index and a new one is inflated only when there is none,
     * so the row never shrinks. Example: with 3 old tabs and 2 groups, tabs 0 and 1 are rebound
     * and tab 2 is hidden by the loop at the end.
     */
    private void updateStickerTabs(List<StickerItem> stickerItems) {
        final LinearLayout tabsLayout = (LinearLayout) getView().findViewById(R.id.tabs);

        for (int tabIndex = 0; tabIndex < stickerItems.size(); tabIndex++) {
            final int index = tabIndex;
            final StickerItem stickerTab = stickerItems.get(tabIndex);

            View stickerTabView = index < tabsLayout.getChildCount() ? tabsLayout.getChildAt(index) : LayoutInflater.from(getContext()).inflate(R.layout.sticker_tab, tabsLayout, false);
            stickerTabView.setVisibility(View.VISIBLE);

            // A view inflated without attaching has no parent, so only newly inflated tabs are
            // added here.
            if (stickerTabView.getParent() == null) {
                tabsLayout.addView(stickerTabView);
            }

            TextView tabTextView = (TextView) stickerTabView.findViewById(R.id.text);
            tabTextView.setText(stickerTab.getName());
            // The left border is hidden on the first tab only, so borders appear only between
            // tabs.
            stickerTabView.findViewById(R.id.borderLeft).setVisibility(index == 0 ? View.GONE : View.VISIBLE);

            stickerTabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View tabView = tabsLayout.getChildAt(index);
                    updateItem(stickerTab);

                    // Marks only the clicked tab as selected and clears the others.
                    for (int i = 0; i < tabsLayout.getChildCount(); i++) {
                        tabsLayout.getChildAt(i).setSelected(i == index);
                    }
                }
            });
        }

        for (int index = stickerItems.size(); index < tabsLayout.getChildCount(); index++) {
            tabsLayout.getChildAt(index).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same reuse-and-hide scheme as the tabs and expects the group's sticker list to be
     * non-null.
     */
    private void updateItem(StickerItem stickerItem) {
        final LinearLayout itemsLayout = (LinearLayout) getView().findViewById(R.id.items);

        for (int itemIndex = 0; itemIndex < stickerItem.getStickers().size(); itemIndex++) {
            final int index = itemIndex;
            final StickerItem stickerItemLocal = stickerItem.getStickers().get(itemIndex);

            View itemView = index < itemsLayout.getChildCount() ? itemsLayout.getChildAt(index) : LayoutInflater.from(getContext()).inflate(R.layout.sticker_item, itemsLayout, false);
            itemView.setVisibility(View.VISIBLE);

            if (itemView.getParent() == null) {
                itemsLayout.addView(itemView);
            }
            // The opposite of the tabs: only the first item shows a left border.
            itemView.findViewById(R.id.borderLeft).setVisibility(index == 0 ? View.VISIBLE : View.GONE);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            // Local stickers use their drawable id; any other sticker asks the provider for a
            // bitmap, and without a delegate that bitmap is null and the image is cleared.
            if (stickerItemLocal instanceof StickerItemLocal) {
                imageView.setImageResource(((StickerItemLocal) stickerItemLocal).getResId());
            } else {
                imageView.setImageBitmap(provider.getFilterBitmap(stickerItemLocal));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem = stickerItemLocal;
                    for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                        itemsLayout.getChildAt(i).setSelected(i == index);
                    }
                    setStickerPannelItem(selectItem);
                }
            });
            // Re-applies the selection when a group is shown again, so returning to a tab marks
            // the earlier choice, and items from other groups appear unselected.
            itemView.setSelected(selectItem == stickerItemLocal);
        }

        for (int index = stickerItem.getStickers().size(); index < itemsLayout.getChildCount(); index++) {
            itemsLayout.getChildAt(index).setVisibility(View.GONE);
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // Clears the panel while the fragment is not visible; onStart puts the remembered sticker
        // back.
        setStickerPannelItem(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        setStickerPannelItem(selectItem);
    }
}
