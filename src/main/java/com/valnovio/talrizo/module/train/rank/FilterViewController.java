/*
 * Drives a drop-down filter of unions laid over a mask inside a container view. update builds the
 * rows, with a leading null row for the friends ranking, restores the current selection by id and
 * reports it. show and hide animate the mask and the list, and the listener hears about selection,
 * shown and hidden. The listener is a package field that the host sets directly, and it must be
 * set before update so that the first report reaches it.
 */
package com.valnovio.talrizo.module.train.rank;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.valnovio.talrizo.R;

import java.util.List;

public class FilterViewController {
    View containerView;
    FilterListener listener;
    List<UnionBean> unions;

    /**
     * Stays null while the friends row is chosen or no match was found, so null means the friends
     * ranking.
     */
    UnionBean selectedUnion;


    public FilterViewController(View containerView) {
        this.containerView = containerView;
    }

    /**
     * The container turns INVISIBLE only when the slide-out ends, so isVisible keeps returning
     * true while the list is still sliding away.
     */
    public void hide() {
        final View maskView = containerView.findViewById(R.id.maskView);
        final ListView listView = containerView.findViewById(R.id.filterListView);

        maskView.startAnimation(AnimationUtils.loadAnimation(containerView.getContext(), R.anim.fade_out));

        Animation a = AnimationUtils.loadAnimation(containerView.getContext(), R.anim.slide_up_out);
        a.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                containerView.setVisibility(View.INVISIBLE);
                if (listener!=null) {
                    listener.onHidden();
                }
            }
        });
        listView.setAnimation(a);
    }

    public boolean isVisible() {
        return containerView.getVisibility()==View.VISIBLE;
    }

    /**
     * The container becomes visible at once, before the slide-in runs, so isVisible is true as
     * soon as show returns. The mask click listener is set again on each call.
     */
    public void show() {
        final View maskView = containerView.findViewById(R.id.maskView);
        final ListView listView = containerView.findViewById(R.id.filterListView);

        maskView.startAnimation(AnimationUtils.loadAnimation(containerView.getContext(), R.anim.fade_in));

        Animation a = AnimationUtils.loadAnimation(containerView.getContext(), R.anim.slide_down_in);
        a.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener!=null) {
                    listener.onShown();
                }
            }
        });
        listView.setAnimation(a);
        containerView.setVisibility(View.VISIBLE);

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Builds a new adapter on every call, so the rows always match the latest list passed in.
     */
    public void update(final List<UnionBean> unionList, UnionBean selected) {
        ListView listView = containerView.findViewById(R.id.filterListView);

        listView.setAdapter(new BaseAdapter(){
            @Override
            public int getCount() {
                // One extra row for the friends entry. With 3 unions the count is 4, and a null
                // list still gives the single friends row.
                return unionList != null ? unionList.size()+1 : 1;
            }

            @Override
            public UnionBean getItem(int position) {
                if (position == 0) {
                    return null;
                }
                // Rows after the first are shifted by one. Row 2 maps to unionList index 1.
                return unionList.get(position-1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView==null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.train_rank_filter_item, parent, false);
                }
                final UnionBean item = getItem(position);

                TextView title = (TextView)convertView.findViewById(R.id.title);

                // the first row (null item) stands for the friends ranking
                title.setText(item==null ? "好友排名" : item.getName());
                // Highlighting compares by reference, so when selectedUnion is null the null
                // friends row is the one drawn as selected.
                title.setTextColor(parent.getContext().getResources().getColorStateList( item==selectedUnion ? R.color.button_text_green : R.color.button_text_dark));
                convertView.findViewById(R.id.selectIndicator).setVisibility(item==selectedUnion ? View.VISIBLE : View.GONE);

                convertView.findViewById(R.id.borderTop).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                final BaseAdapter adapter = this;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tapped row (null for friends), redraws to move the highlight,
                        // then reports the choice.
                        selectedUnion = item;
                        adapter.notifyDataSetChanged();

                        if (listener!=null) {
                            listener.onFilterSelect(selectedUnion);
                        }
                    }
                });

                return convertView;
            }
        });

        // The selection is matched by id, not by reference. A match at index i scrolls to row i+1
        // to skip the friends row, and with no match selectedUnion keeps its earlier value.
        this.unions = unionList;
        if (unionList!=null && selected!=null) {
            for(int i=0; i<unionList.size(); i++) {
                if (unionList.get(i).getId() ==selected.getId()) {
                    listView.setSelection(i+1);
                    this.selectedUnion = selected;
                    break;
                }
            }
        }

        // The listener is called at the end of every update, even when the selection is null, so
        // the host can show the initial filter at once.
        if (listener!=null) {
            listener.onFilterSelect(this.selectedUnion);
        }
    }

    public interface FilterListener {
        void onFilterSelect(UnionBean union);
        void onShown();
        void onHidden();
    }
}
