/*
 * Shows the stored custom training names from FeedManager in a three-column grid, followed by an
 * add cell and blank cells that fill out the last row. Tapping a name or the add cell writes the
 * choice into the shared feed of FeedEditActivity2 and opens FeedAddCustomTrianTitileFragment.
 * Back returns to FeedEditTrainOrLifeFragment. init must fill the adapter's list before attaching
 * it, because getItemCount reads that list.
 */
package com.valnovio.talrizo.module.feed.feededit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.ui.listview.GridAdapter;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.ArrayList;
import java.util.List;

/**
 * 日常训练分享界面。
 *
 */
public class FeedTrainTitleChooseFragment extends BaseFragmentPh {

    /**
     * Three columns; getItemCount also assumes three.
     */
    private FeedTrainTitleGridAdapter viewAdapter = new FeedTrainTitleGridAdapter(3);
    /**
     * Left package-private and set in init; the adapter's click handlers write the chosen name
     * into it.
     */
    FeedBean newFeed;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_edit_train_title, container, false);
    }

    @Override
    protected void init(Bundle args) {

        newFeed = ((FeedEditActivity2) getActivity()).feed;

        ((TextView) findViewById(R.id.actionBarTitle)).setText("今天完成的训练");

        findViewById(R.id.nextStep).setVisibility(View.GONE);

        // Must come before setAdapter, because getItemCount and getItemView read the list this
        // call creates.
        viewAdapter.setCustomFeedContentTitle();

        ((ListView) findViewById(R.id.commonTrainTitles)).setAdapter(viewAdapter);

        findViewById(R.id.menuBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr).replace(R.id.content, new FeedEditTrainOrLifeFragment()).commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }


    /**
     * Lays the cells out by position: indexes below the list size are names, the index equal to
     * the size is the add cell, and higher indexes are blank padding.
     */
    class FeedTrainTitleGridAdapter extends GridAdapter {

        private int colCunt = 3;
        private List<String> customTrainContentTitle;

        public FeedTrainTitleGridAdapter(int colCount) {
            super(colCount);
        }

        public void setCustomFeedContentTitle() {
            // Takes a fresh snapshot of the map's keys, in whatever order its key set iterates;
            // later changes to the stored names appear only after another call.
            customTrainContentTitle = new ArrayList<>(FeedManager.getInstance().getCustomTrains().keySet());
        }

        @Override
        public int getItemCount() {
            // Always returns a multiple of three that is larger than the list size, so the add
            // cell always exists. Example: 4 names give 4 + (3 − 1) = 6 cells, and 3 names give 3
            // + 3 = 6, where cell 3 is the add cell and cells 4 and 5 are blank.
            return customTrainContentTitle.size() % 3 == 0 ? customTrainContentTitle.size() + 3 : customTrainContentTitle.size() + (3 - customTrainContentTitle.size() % 3);
        }

        public View getItemView(ViewGroup parent, final int position, View convert)  {

            // Reuses the recycled view when one is given, so every branch below resets visibility
            // and the click listener instead of relying on an earlier state.
            View view = convert != null ? convert : LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_training_type_item, parent, false);

            TextView trainType = (TextView) view.findViewById(R.id.trainType);
            View rightDivider = view.findViewById(R.id.rightDivider);

            ImageView trainTypeAdd = (ImageView) view.findViewById(R.id.trainTypeAdd);

            // Hides the right divider on the last column, which is positions 2, 5, 8 and so on.
            rightDivider.setVisibility((position + 1) % 3 == 0 ? View.GONE : View.VISIBLE);
            final int index = position;
            if (position == customTrainContentTitle.size()) {// 增加训练
                trainTypeAdd.setVisibility(View.VISIBLE);
                trainType.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Clears both values so the add screen opens with empty fields and its
                        // placeholder hints.
                        newFeed.setTrainingType(null);
                        newFeed.setTrainingVolume(null);
                        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl).replace(R.id.content, new FeedAddCustomTrianTitileFragment()).commitAllowingStateLoss();
                    }
                });
            } else if (position > customTrainContentTitle.size()) {// 占位布局
                trainTypeAdd.setVisibility(View.GONE);
                // INVISIBLE keeps the cell's size so the row stays aligned. The empty listener
                // replaces any listener left on a recycled view.
                trainType.setVisibility(View.INVISIBLE);
                trainType.setText(null);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 什么都不干
                    }
                });
            } else {// 训练
                trainTypeAdd.setVisibility(View.GONE);
                trainType.setVisibility(View.VISIBLE);
                trainType.setText(customTrainContentTitle.get(position));

                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        newFeed.setTrainingType(customTrainContentTitle.get(index));
                        // Clears the volume so the add screen can show the stored reference volume
                        // for this name, which it does only while the volume is empty.
                        newFeed.setTrainingVolume(  null);
                        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl).replace(R.id.content, new FeedAddCustomTrianTitileFragment()).commitAllowingStateLoss();
                    }
                });
            }

            return view;
        }

    }
}
