/*
 * Shows the movements of one catalog category, with a row of tabs that picks which movement list
 * inside that category is shown. reloadUi is the central refresh. It checks the selected tab key,
 * rebuilds the category selector and both tab rows, hands the chosen list to the adapter and
 * refreshes the save badge. init loads the catalog and, if the requested category is not there,
 * queries the network and reloads once the query succeeds. When the activity is started for a
 * result, the save button returns the picked movements as JSON. The back button closes any open
 * overlay selector before leaving.
 */
package com.valnovio.talrizo.module.movement;

import android.app.Activity;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.movement.MovementCatalog;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MovementPartActivity extends BaseActivityPh {

    /**
     * Owns the shown movements and the per-movement selection counts; the list view, the save
     * badge and the save button all read from this one instance.
     */
    MovementItemAdapter adapter = new MovementItemAdapter();
    /**
     * Stays null until the catalog provides the requested category; while null the title falls
     * back to the default part string and no movements are listed.
     */
    MovementCatalog.MovementCat currentCat;
    MovementCatalog catalog;
    /**
     * Key into currentCat.getMovs(); reloadUi resets it to the default key whenever the current
     * category has no such key.
     */
    String selectedPart = "全部";


    /**
     * Fills two parallel rows from the same filtered key list: the horizontal tab strip and the
     * expanded selector grid. Each row reuses existing children by index, inflates only the extra
     * views it needs and hides any leftovers. A click in either row sets selectedPart and reloads.
     */
    private void populateMovementTabs(){
        final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.insScrollView);
        final ViewGroup group = (ViewGroup) scrollView.findViewById(R.id.insContainer);


        // Tab order follows the iteration order of the category's map key set; with no category
        // the list is empty and both rows end up fully hidden.
        List<String> parts = null;
        if(currentCat!=null){
            parts = new ArrayList<String>(currentCat.getMovs().keySet());
        }
        if(parts==null)parts = new ArrayList<String>();

        // drop tabs that have no visible movements
        try {
            int cc = parts.size();
            // Walks backwards so that removing index ii does not shift entries still to be
            // checked; with three keys, removing index 1 leaves index 0 in place. If anything
            // throws here, the remaining keys stay unfiltered.
            for(int ii=cc-1;ii>=0;ii--){
                String part = parts.get(ii);
                if(countVisibleMovements(currentCat.getMovs().get(part))==0){
                    parts.remove(ii);
               }
            }
        }catch(Exception e){

        }



        for(int i=0;i<parts.size();i++){
            final String part = parts.get(i);

            View itemView = null;
            // Reuses the child already at this index when there is one; otherwise inflates without
            // attaching it, so the check below adds it exactly once.
            if(i<group.getChildCount()){
                itemView = group.getChildAt(i);
            }else{
                itemView = getLayoutInflater().inflate(R.layout.movement_list_of_part_selector_item, group, false);
            }

            // Only a freshly inflated view has no parent; a reused child is already in the group
            // and adding it again would throw.
            if(itemView.getParent()==null){
                group.addView(itemView);
            }

            itemView.setVisibility(View.VISIBLE);

            boolean selected = false;
            // A blank selectedPart selects the first tab, otherwise only an exact match is
            // selected; if the selected key was filtered out above, no tab is marked.
            if((selectedPart ==null || selectedPart.trim().length()==0) && i==0 ){
                selected = true;
            }else if(selectedPart !=null && selectedPart.equals(part)) {
                selected = true;
            }

            final View fitemView = itemView;

            TextView radioButton = (TextView) itemView.findViewById(R.id.radioButton);
            radioButton.setText(part);
            radioButton.setSelected(selected);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPart = part;
                    requestReloadUi();
                }
            });

            if(selected) {
                // scroll the selected tab into view
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after layout so the edges are measured. Example: a tab at left 400
                        // and right 500 in a 360px wide strip scrolls to x=400. A tab left of the
                        // current scroll position scrolls to its left edge minus 10dp.
                        if(fitemView.getRight()>scrollView.getWidth()){
                            scrollView.smoothScrollTo(fitemView.getRight() - fitemView.getWidth(), 0);
                        }else if(fitemView.getLeft()<scrollView.getScrollX()){
                            scrollView.smoothScrollTo(fitemView.getLeft() - ViewUtil.dipToPx(getContext(), 10.0F),0);
                        }
                    }
                });

            }
        }

        // Posted so widths are final; the menu container is shown only while the tab row is wider
        // than the screen in pixels, i.e. when the tabs overflow.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View menuContainer = findViewById(R.id.menuContainer);
                if(group.getWidth()> getContext().getResources().getDisplayMetrics().widthPixels){
                    if(menuContainer.getVisibility()!=View.VISIBLE){
                        menuContainer.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(menuContainer.getVisibility()!=View.GONE){
                        menuContainer.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Surplus children from an earlier, longer list are hidden rather than removed, so a later
        // refresh can reuse them.
        for(int i=parts.size(); i<group.getChildCount(); i++){
            group.getChildAt(i).setVisibility(View.GONE);
        }



        // The expanded selector grid follows the same reuse and selection rules, but a click here
        // also closes the grid, and no scrolling is done.
        final ViewGroup container = (ViewGroup) findViewById(R.id.insSelectorContainer);
        final ViewGroup group1 = (ViewGroup) container.findViewById(R.id.insSelector);
        for(int i=0;i<parts.size();i++){
            final String part = parts.get(i);

            View itemView = null;
            if(i<group1.getChildCount()){
                itemView = group1.getChildAt(i);
            }else{
                itemView = getLayoutInflater().inflate(R.layout.movement_list_of_part_selector_item, group1, false);
            }

            if(itemView.getParent()==null){
                group1.addView(itemView);
            }

            itemView.setVisibility(View.VISIBLE);

            boolean selected = false;
            if((selectedPart ==null || selectedPart.trim().length()==0) && i==0 ){
                selected = true;
            }else if(selectedPart !=null && selectedPart.equals(part)) {
                selected = true;
            }

            TextView radioButton = (TextView) itemView.findViewById(R.id.radioButton);
            radioButton.setText(part);
            radioButton.setSelected(selected);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPart = part;
                    requestReloadUi();
                    hideInsSelector();
                }
            });
        }
        for(int i=parts.size(); i<group1.getChildCount(); i++){
            group1.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is set right away so the fade-in plays on a shown view.
     */
    private void showInsSelector(){
        final ViewGroup container = (ViewGroup) findViewById(R.id.insSelectorContainer);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animation.setAnimationListener(new AnimationListenerAdapter());
        container.startAnimation(animation);
        container.setVisibility(View.VISIBLE);

    }

    /**
     * The container stays VISIBLE until the fade-out ends, so isInsSelectorVisible still reports
     * true during the fade.
     */
    private void hideInsSelector(){
        final ViewGroup container = (ViewGroup) findViewById(R.id.insSelectorContainer);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        animation.setAnimationListener(new AnimationListenerAdapter(){
            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }
        });
        container.startAnimation(animation);

    }

    private boolean isInsSelectorVisible(){
        final ViewGroup container = (ViewGroup) findViewById(R.id.insSelectorContainer);
        return container.getVisibility()==View.VISIBLE;
    }

    /**
     * The badge shows the adapter's total selection count; at zero it is hidden and the save
     * button is disabled.
     */
    private void updateSaveBadge(){
        View menuSave = findViewById(R.id.menuSave);
        TextView menuSaveBadge = (TextView)menuSave.findViewById(R.id.menuSaveBadge);
        int c = adapter.getTotalSelectCount();
        menuSaveBadge.setText("" + c);
        menuSaveBadge.setVisibility(c>0?View.VISIBLE:View.GONE);
        menuSave.setEnabled(c>0);
    }

    /**
     * A null list counts as 0; only entries that MovementBean.isHidden reports as not hidden are
     * counted.
     */
    private int countVisibleMovements(List<MovementBean> movements) {
        int c = 0;
        if(movements!=null){
            for(MovementBean m : movements){
                if(!MovementBean.isHidden(m)){
                    c++;
                }
            }
        }
        return c;
    }

    /**
     * Lists catalog.getPartCats() with the same view reuse as the tab rows, marking the entry
     * equal to currentCat.getPart(). A click swaps currentCat through catalog.getCat and reloads.
     * selectedPart is left alone here; reloadUi resets it if the new category lacks that key.
     */
    private void populatePartSelector(){

        final ViewGroup container = (ViewGroup) findViewById(R.id.partSelectorContainer);
        final ViewGroup group = (ViewGroup) container.findViewById(R.id.partSelector);

        List<String> partNames = new ArrayList<String>();
        List<String> tmp = catalog != null ? catalog.getPartCats() : null;
        if(tmp!=null)partNames.addAll(tmp);

        for(int i=0;i<partNames.size();i++){
            final String part = partNames.get(i);

            View itemView = null;
            if(i<group.getChildCount()){
                itemView = group.getChildAt(i);
            }else{
                itemView = getLayoutInflater().inflate(R.layout.movement_list_of_part_selector_item, group, false);
            }

            if(itemView.getParent()==null){
                group.addView(itemView);
            }

            itemView.setVisibility(View.VISIBLE);

            boolean selected = false;
            if(currentCat !=null && currentCat.getPart().equals(part)){
                selected = true;
            }

            TextView radioButton = (TextView) itemView.findViewById(R.id.radioButton);
            radioButton.setText(part);
            radioButton.setSelected(selected);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentCat = catalog.getCat(part);
                    requestReloadUi();
                    hidePartSelector();
                }
            });
        }
        for(int i=partNames.size(); i<group.getChildCount(); i++){
            group.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * The content gets its slide-down through setAnimation, which starts when the view is next
     * drawn, while the mask fades in on its own.
     */
    private void showPartSelector(){
        final ViewGroup container = (ViewGroup) findViewById(R.id.partSelectorContainer);
        final View content = container.findViewById(R.id.partSelectorContent);
        final View mask = container.findViewById(R.id.partSelectorMask);

        Animation a1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_in);
        a1.setAnimationListener(new AnimationListenerAdapter(){
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        content.setAnimation(a1);
        mask.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));

        container.setVisibility(View.VISIBLE);

    }

    /**
     * The container is hidden only after the slide-up ends, and the mask fades out at the same
     * time.
     */
    private void hidePartSelector(){
        final ViewGroup container = (ViewGroup) findViewById(R.id.partSelectorContainer);
        final View content = container.findViewById(R.id.partSelectorContent);
        final View mask = container.findViewById(R.id.partSelectorMask);

        Animation a1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
        a1.setAnimationListener(new AnimationListenerAdapter(){
            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }
        });
        content.setAnimation(a1);

        mask.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
    }

    private boolean isPartSelectorVisible(){
        final ViewGroup container = (ViewGroup) findViewById(R.id.partSelectorContainer);

        return container.getVisibility()==View.VISIBLE;
    }

    /**
     * Order matters: selectedPart is checked before the rows are built and the list is picked, so
     * the highlighted tab and the adapter's list use the same key.
     */
    @Override
    protected void reloadUi(ModelNotifier loadEvent) {
        setTitle(currentCat ==null?"全部": currentCat.getPart());

        // Example: after switching category while the key "X" was selected, if the new category
        // has no "X", both the tabs and the list fall back to the default key.
        if(currentCat !=null && currentCat.getMovs()!=null && selectedPart != null){
            if(!currentCat.getMovs().containsKey(selectedPart)) {
                selectedPart = "全部";
            }
        }

        populatePartSelector();
        populateMovementTabs();


        List<MovementBean> movs = null;
        if(currentCat !=null) {
            // The lookup may return null when the key is missing from the map; the adapter then
            // receives null.
            movs = currentCat.getMovs().get(selectedPart != null ? selectedPart : "全部");
        }
        adapter.setMovements(movs, false);
        adapter.notifyDataSetChanged();

        updateSaveBadge();
    }

    /**
     * Reads its launch values from savedInstanceState, so the bundle must be non-null here. The
     * list adapter is attached before any data arrives, and the first reload happens at the end.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        this.setContentView(R.layout.movement_list_of_part);

        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);

        catalog = MovementManager.getInstance().getCatalog();

        String part = savedInstanceState.getString("KEY_S_MOVEMENT_PART");
        // A missing or blank category key falls back to the default part string.
        if(part==null || part.trim().length()==0) {
            part = "全部";
        }

        currentCat = catalog != null ? catalog.getCat(part) : null;
        // When the catalog is absent or lacks this category, a loading state is shown and the
        // movements are queried. On success the catalog is read again and the same key is retried,
        // which can still give null; on failure a network error is shown instead.
        if(currentCat ==null) {
            showLoading();
            final String ppart = part;
            MovementManager.getInstance().queryMovements(getContext(), new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                @Override
                public void actionFinished(ActionRequest requestContext, ActionResponse responseInfo, GetMovementsResponsebean response) {
                    hideLoading();
                    if(ResponseBean.isSuccess(response)){
                        catalog = MovementManager.getInstance().getCatalog();
                        currentCat = catalog !=null ? catalog.getCat(ppart) : null;
                        requestReloadUi();
                    }else{
                        showNetworkError(response);
                    }
                }
            });
        }

        View btn_search = findViewById(R.id.menuSearch);
        View btn_ok = findViewById(R.id.menuSave);

        // started for result means the user is picking movements
        boolean isSelectMode = getCallingActivity()!=null;
        btn_search.setVisibility(!isSelectMode ? View.VISIBLE : View.GONE);
        btn_ok.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);

        adapter.setShowSelect(isSelectMode, savedInstanceState.getInt("KEY_I_NON_SELECT_COUNT", 0));

        // Keeps the badge and the save button's enabled state in step with every selection change
        // in the list.
        adapter.setListener(new MovementItemAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                updateSaveBadge();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_st_lib_search");
                FlowUtil.startMovementSearch(getBaseActivity());
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<MovementBean> ms = new ArrayList<MovementBean>();


                // Maps a movement id to its picked count. Null or non-positive counts are skipped,
                // and each id is added once per count, so {7→2} adds cached movement 7 twice. The
                // list is sent as JSON under the "movement" extra.
                final Map<Long, Integer> selections = adapter.getSelects();
                for(Map.Entry<Long, Integer> entry : selections.entrySet()) {
                    if(entry.getValue()==null || entry.getValue()<=0 ){
                        continue;
                    }
                    for(int i=0;i<entry.getValue();i++){
                        ms.add(MovementManager.getInstance().getCachedMovement(entry.getKey()));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("movement", JsonUtil.toJson(ms));
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });

        // Runs even while a query is pending, so the screen first shows the default title and
        // empty rows until the callback reloads again.
        requestReloadUi();
    }

    /**
     * Closes the category selector first, then the tab grid, and only leaves the screen when
     * neither is visible.
     */
    @Override
    public void onBackPressed() {
        if(isPartSelectorVisible()){
            hidePartSelector();
        }else if(isInsSelectorVisible()){
            hideInsSelector();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the expanded tab grid; the click target is given only as the View argument, which this
     * method does not use.
     */
    public void onSelectorMoreClicked(View view){
        showInsSelector();
    }

    @Override
    public void onTitleClicked(View v) {
        if(isPartSelectorVisible()){
            hidePartSelector();
        }else {
            hideInsSelector();
            showPartSelector();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        final TextView tv = (TextView) findViewById(R.id.fixedTitle);
        tv.setText(title);
    }
}
