/*
 * Drives one drop-down list that switches between two filters, time and body part, each backed by
 * its own adapter that remembers the selected name. The list's tag records which adapter is open,
 * and the toggle methods use it to decide whether to close the list or open it. The show methods
 * swap in their adapter and animate in the list and the optional mask. They also install a click
 * handler that stores the pick, then posts hiding the list and notifying the listener. Selections
 * are compared by reference against the VideoLibrary name arrays, so only String instances taken
 * from those arrays match.
 */
package com.valnovio.talrizo.module.train.library;

import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.model.video.VideoLibrary;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;

class FilterViewController {

    interface IFilterViewValueChangeListener {
        void onValueChange();
    }


    /**
     * Called after each pick, once the list has been hidden; may be null.
     */
    IFilterViewValueChangeListener listener;

    private ListView listView;
    private View maskView;

    public FilterViewController(ListView listView, @Nullable View maskView) {
        this.listView = listView;
        this.maskView = maskView;
        // The list and mask start hidden until a show method is called.
        this.listView.setVisibility(View.GONE);
        if (this.maskView != null) {
            this.maskView.setVisibility(View.GONE);
        }

        // Each adapter defaults to the first entry of its VideoLibrary array, so an empty array
        // would throw here.
        initFilterTime();
        initFilterPart();
    }

    public void setListener(IFilterViewValueChangeListener listener) {
        this.listener = listener;
    }

    ViewAdapter timeAdapter = new ViewAdapter();
    ViewAdapter partAdapter = new ViewAdapter();

    private void initFilterTime() {
        timeAdapter.filterNames = VideoLibrary.filterTimeNames;
        timeAdapter.select = timeAdapter.filterNames[0];
    }

    private void initFilterPart() {
        partAdapter.filterNames = VideoLibrary.filterParts;
        partAdapter.select = partAdapter.filterNames[0];
    }


    public String getFilterTime() {
        return timeAdapter.select;
    }
    /**
     * Maps the selected name to the parallel value array by index, e.g. a selection equal to
     * filterTimeNames[2] returns filterTimeValues[2]. The == test matches only the same String
     * instance, and the first value is returned when nothing matches.
     */
    public VideoLibrary.TIME_FILTER getFilterTimeValue() {
        for(int i=0;i<VideoLibrary.filterTimeNames.length;i++)
        {
            String title = VideoLibrary.filterTimeNames[i];
            if(title==timeAdapter.select)
                return VideoLibrary.filterTimeValues[i];
        }
        return VideoLibrary.filterTimeValues[0];
    }

    public String getFilterPart() {
        return partAdapter.select;
    }

    /**
     * Clears the tag, so both isShow checks then report false. The mask's fade is started but the
     * mask is set GONE at once, and the list is set GONE right after its slide-out animation
     * starts.
     */
    public void hide() {
        if (maskView != null) {
            maskView.animate().alpha(0f).start();
            maskView.setVisibility(View.GONE);
        }
        listView.setTag(null);
        listView.startAnimation(AnimationUtils.loadAnimation(listView.getContext(), R.anim.slide_up_out));
        listView.setVisibility(View.GONE);
    }

    public void toggleFilterTime() {
        // Closes only when the time adapter is the one showing and the list is visible; if the
        // part list is open, the list switches to time instead.
        if (listView.getTag() == timeAdapter && listView.getVisibility() == View.VISIBLE) {
            listView.setTag(null);
            hide();
        } else {
            listView.setTag(timeAdapter);
            showFilterTime();
            // Logs an analytics event each time the time list is opened.
            LogUtil.logEvent(listView.getContext(),"23_5");
        }
    }

    public void toggleFilterPart() {
        if (listView.getTag() == partAdapter && listView.getVisibility() == View.VISIBLE) {
            listView.setTag(null);
            hide();
        } else {
            listView.setTag(partAdapter);
            showFilterPart();
            LogUtil.logEvent(listView.getContext(),"23_4");
        }
    }

    /**
     * Depends on the tag, which only the toggle methods set; calling showFilterTime directly
     * leaves this false.
     */
    public boolean isShowFilterTime(){

        return listView.getTag() == timeAdapter;
    }
    public boolean isShowFilterPart(){

        return  listView.getTag() == partAdapter;
    }

    /**
     * When the list is already visible, only the adapter and click handler are swapped; the mask
     * and slide-in run only when the list starts out GONE.
     */
    public void showFilterTime() {
        listView.setAdapter(timeAdapter);
        if (listView.getVisibility() == View.GONE) {
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
                maskView.animate().alpha(1f).start();
            }
            listView.setVisibility(View.VISIBLE);
            listView.startAnimation(AnimationUtils.loadAnimation(listView.getContext(), R.anim.slide_down_in));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // A failed cast is swallowed: the selection stays unchanged, but the list
                    // still closes and the listener is still called.
                    timeAdapter.select = (String) adapterView.getItemAtPosition(i);
                    timeAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                }
                // Hiding and notifying are posted to run after this click handler returns.
                adapterView.post(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                        if (listener != null) {
                            listener.onValueChange();
                        }
                    }
                });
            }
        });
    }


    /**
     * Same as showFilterTime, but for the part adapter.
     */
    public void showFilterPart() {
        listView.setAdapter(partAdapter);
        if (listView.getVisibility() == View.GONE) {
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
                maskView.animate().alpha(1f).start();
            }
            listView.setVisibility(View.VISIBLE);
            listView.startAnimation(AnimationUtils.loadAnimation(listView.getContext(), R.anim.slide_down_in));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    partAdapter.select = (String) adapterView.getItemAtPosition(i);
                    partAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                }
                adapterView.post(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                        if (listener != null) {
                            listener.onValueChange();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true when it consumed the back press by hiding the visible list.
     */
    public boolean handleBack() {
        if (listView.getVisibility() == View.VISIBLE) {
            hide();
            return true;
        } else {
            return false;
        }
    }


    static class ViewAdapter extends BaseAdapter {

        private String select;
        private String[] filterNames;

        @Override
        public int getCount() {
            return filterNames == null ? 0 : filterNames.length;
        }

        @Override
        public String getItem(int position) {
            return filterNames[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.train_single_filter_item, parent, false);
            String item = getItem(position);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(item);
            // Highlights the row whose name is the same String instance as the selection.
            view.findViewById(R.id.selectBg).setVisibility(item == select ? View.VISIBLE : View.GONE);
            // Every row except the last shows a bottom border.
            view.findViewById(R.id.borderBottom).setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
            return view;
        }
    }

}
