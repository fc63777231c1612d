/*
 * Drop-down menu overlay: a mask view and an overscroll list are inflated into this frame, the
 * list is filled from an internal title list through the inner adapter, and the current choice is
 * kept as an index into that list. showMenu and hideMenu animate the mask and the list and switch
 * the frame's visibility; a hide completes only when its slide animation ends. Tapping a row
 * stores the index, redraws the rows, starts hiding and then reports the row's text to the
 * listener. Tapping the mask only hides.
 */
package com.valnovio.talrizo.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropDownOnTopMenu extends FrameLayout {

    OnMenuListener listener;

    View maskView;
    View listView;

    /**
     * Index into menus of the highlighted row. setMenus and setSelect(int) reset it to 0 whenever
     * it falls outside the list, while a row tap stores the row position directly.
     */
    int selectIndex;

    /**
     * The menu owns this copy of the titles, and it never holds null entries. The adapter reads it
     * directly, so every change must be followed by notifyDataSetChanged.
     */
    List<String> menus=new ArrayList<>();

    ViewAdapter adapter;

    public DropDownOnTopMenu(Context context) {
        super(context);
        // The adapter must exist before init, which attaches it to the list and may fill the menus
        // from XML.
        adapter = new ViewAdapter();
        init(context, null);
    }

    public DropDownOnTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ViewAdapter();
        init(context, attrs);
    }

    public DropDownOnTopMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new ViewAdapter();
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.drop_down_on_top_menus, this);

        maskView = findViewById(R.id.menuMaskView);
        listView = findViewById(R.id.menuListView);
        maskView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ((com.talrizo.core.ui.listview.overscroll.ListView)listView).setAdapter(adapter);

        if(attrs!=null) {
            // Attribute 0 of the styleable holds the titles as one comma-separated string, so
            // "All,Open,Closed" gives three rows. Any exception while reading it is swallowed and
            // the list stays empty.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.dropDownOnTopMenu, 0, 0);
            try {
                // 以逗号分隔的菜单项
                String menusCsv = a.getString(0);
                if(menusCsv.length()>0){
                    String[] menus = menusCsv.split(",");
                    setMenus(menus);
                }
            } catch (Exception e) {
            }
            a.recycle();
        }

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

    }

    /**
     * The listener is told before the visibility check, so onMenuHide fires even when the menu is
     * already hidden. The frame stays VISIBLE until the slide-up animation ends, so isMenuShowing
     * keeps returning true during that animation, and toggleMenu keeps choosing hide.
     */
    public void hideMenu(){
        if(listener!=null){
            listener.onMenuHide();
        }
        if(getVisibility()==View.GONE || getVisibility()==View.INVISIBLE) return ;
        maskView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
        a.setAnimationListener(new AnimationListenerAdapter(){
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
            }
        });
        listView.startAnimation(a);
    }

    public boolean isMenuShowing(){
        return getVisibility() == View.VISIBLE;
    }

    /**
     * onMenuShow likewise fires on every call. The frame is made visible before the fade-in and
     * slide-down animations start so that they can be seen.
     */
    public void showMenu(){
        if(listener!=null) {
            listener.onMenuShow();
        }
        if(getVisibility() == View.VISIBLE) return ;
        setVisibility(View.VISIBLE);
        maskView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_in);
        a.setAnimationListener(new AnimationListenerAdapter());
        listView.startAnimation(a);
    }

    public void toggleMenu(){
        if(isMenuShowing()){
            hideMenu();
        }else{
            showMenu();
        }
    }

    public String getSelect(){
        // Returns null for an empty list, because selectIndex 0 is then out of range.
        return selectIndex>=0&&selectIndex<menus.size() ? menus.get(selectIndex) : null;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setListener(OnMenuListener listener) {
        this.listener = listener;
    }

    public void setMenus(String ...menus) {
        setMenus(Arrays.asList(menus));
    }

    /**
     * A title that is not found leaves i equal to menus.size(), which setSelect(int) turns into 0.
     * With menus [A, B], setSelect("C") selects A. Matching uses equals, so the first duplicate
     * wins.
     */
    public void setSelect(String menu){
        int i=0;
        for(i=0;i<menus.size();i++){
            if(menus.get(i).equals(menu)){
                break;
            }
        }
        setSelect(i);
    }

    public void setMenus(List<String> menus) {
        this.menus.clear();
        if(menus!=null){
            for(String menu : menus){
                if(menu == null) continue;
                this.menus.add(menu);
            }
        }
        // A kept index survives only if it is still in range: index 3 with a new two-item list
        // becomes 0. An empty list also gives 0, and getSelect then returns null.
        if(this.selectIndex<0||this.selectIndex>=this.menus.size()) this.selectIndex = 0;
        this.adapter.notifyDataSetChanged();
    }

    public void setSelect(int index){
        this.selectIndex= index<0 || index >= menus.size() ? 0 :index;
        this.adapter.notifyDataSetChanged();
    }

    class ViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public String getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            if(convertView!=null){
                view = convertView;
            }else{
                // Rows are reused through convertView, so the code below must set every visual
                // state for both the selected and the unselected case.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drop_down_on_top_menu_item, parent, false);
            }

            final String item = getItem(position);

            boolean selected = position == selectIndex;

            TextView titleTextView = (TextView) view.findViewById(R.id.menuTitle);
            titleTextView.setText(item);
            titleTextView.setTextColor((selected ?
                    view.getResources().getColor(R.color.common_green) :
                    view.getResources().getColor(R.color.common_dark)
            ));
            view.findViewById(R.id.menuIndicator).setVisibility(selected ? View.VISIBLE : View.GONE);
            // The bottom border is hidden only on the last row.
            view.findViewById(R.id.menuBorderBottom).setVisibility(position == getCount()-1 ? View.GONE : View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new index is stored and the rows are redrawn before hiding. As a result
                    // onMenuHide runs before the select callback, which then receives the tapped
                    // row's text.
                    selectIndex = position;
                    notifyDataSetChanged();
                    hideMenu();
                    if(listener!=null){
                        listener.onDropDownOnTopMenuOnSelectChange(item);
                    }
                }
            });

            return view;
        }

    }

    /**
     * onDropDownOnTopMenuOnSelectChange receives the title text, not its index.
     */
    public interface OnMenuListener{
        public void onMenuShow();
        public void onMenuHide();
        public void onDropDownOnTopMenuOnSelectChange(String title);
    }

}
