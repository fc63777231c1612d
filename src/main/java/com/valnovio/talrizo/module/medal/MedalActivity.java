/*
 * Lists one user's medals in sections by group name. init reads the user id, registers for
 * medal-read notifications, attaches the adapter and draws any medals already held by UserManager.
 * It then queries the server and redraws when the query succeeds. reloadUi rebuilds the groups
 * from UserManager's list each time it runs. Tapping a medal shows MedalDetailFragment in the
 * foreground container, and Back removes that fragment before it leaves the screen.
 */
package com.valnovio.talrizo.module.medal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.response.MedalsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.medal)
public class MedalActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Whose medals are shown. It is compared with the current user's id to decide between the
     * own-profile view and the view for other users.
     */
    long userId;

    /**
     * One section of the list: the group name, its medals in the order they were met, and how many
     * of them have a positive got time.
     */
    static class MedalGroup {
        String title;
        List<MedalBean> medals = new ArrayList<MedalBean>();
        int gotCount;
    }

    static class MedalItemHolder extends BaseViewHolder {
        @BindView(R.id.itemTitle)
        TextView itemTitle;
        @BindView(R.id.itemSubTitle)
        TextView itemSubTitle;
        @BindView(R.id.medalContainer)
        ViewGroup medalContainer;

        public MedalItemHolder(ViewGroup parent) {
            super(parent, R.layout.medal_item);
        }
    }

    /**
     * Each row holds one MedalGroup, and the row's container keeps one child view per medal.
     */
    class MedalAdapter extends ItemAdapter<MedalItemHolder> {
        List<MedalGroup> items;

        @Override
        public int getRowCount() {
            // Before setItems runs, items is null, so the list counts zero rows and does not
            // throw.
            return items != null ? items.size() : 0;
        }

        public void setItems(List<MedalGroup> items) {
            this.items = items;
        }

        @Override
        public MedalGroup getItem(int row) {
            return this.items.get(row);
        }

        @Override
        public void onBindViewHolder(MedalItemHolder holder, final int position) {
            MedalGroup item = items.get(position);
            holder.itemTitle.setText(item.title);
            // The subtitle shows the earned count when it is positive, and the not-yet-earned text
            // otherwise.
            holder.itemSubTitle.setText(item.gotCount > 0 ? "已获得" + item.gotCount + "枚" : "暂未获得");

            // This is worked out again on every bind, so a change of current user shows up on the
            // next redraw.
            final boolean isSelf = userId == ContextManager.getInstance().getCurrentUser().getId();

            // Reuse existing child views where possible, inflating more as needed
            for (int i = 0; i < item.medals.size(); i++) {
                View medalView;
                // Children left from an earlier bind of this holder are reused, and new ones are
                // inflated only past the current child count. For example, 3 children and 5 medals
                // reuse 3 views and inflate 2.
                if (i < holder.medalContainer.getChildCount()) {
                    medalView = holder.medalContainer.getChildAt(i);
                } else {
                    // Inflating with attachToRoot false leaves the view without a parent, so the
                    // check below adds it exactly once.
                    medalView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.medal_sub_item, holder.medalContainer, false);
                }

                if (medalView.getParent() == null) {
                    holder.medalContainer.addView(medalView);
                }
                // A reused child may have been hidden by an earlier bind that had fewer medals.
                medalView.setVisibility(View.VISIBLE);
                final MedalBean medal = item.medals.get(i);

                // The got flag comes from MedalBean.isGot, but the image choice below tests
                // getGotTime() > 0.
                boolean got = MedalBean.isGot(medal);

                LazyLoadingImageView medalImage = (LazyLoadingImageView) medalView.findViewById(R.id.medalImage);
                TextView medalTitle = ((TextView) medalView.findViewById(R.id.medalTitle));

                medalImage.setImageIdOrig(medal.getGotTime() > 0 ? medal.getThumbnail() : medal.getThumbnailNotOwn());
                medalTitle.setText(medal.getTitle());
                ((ImageView) medalView.findViewById(R.id.medalUnreadFlag)).setVisibility(isSelf && got && ContextManager.getInstance().isMedalNew(medal) ? View.VISIBLE : View.GONE);

                // The listener is set again on each bind so that a reused view opens the medal it
                // now shows.
                medalImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MedalActivity.this.showMedalDetail(medal);
                    }
                });
            }
            // Hide leftover child views from a previous, larger group
            for (int i = item.medals.size(); i < holder.medalContainer.getChildCount(); i++) {
                View medalView = holder.medalContainer.getChildAt(i);
                medalView.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(medalView);
            }
        }

        @Override
        public MedalItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MedalItemHolder(parent);
        }
    }

    MedalAdapter adapter = new MedalAdapter();

    @Override
    protected void init(Bundle savedInstanceState) {
        // If the key is missing this reads 0, and the list then shows no medals for that id.
        this.userId = savedInstanceState.getLong("KEY_L_USER_ID");
        // Marking a medal as read elsewhere redraws this list, which updates the unread flags.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MEDAL_READ");
        listView.setAdapter(adapter);
        // Draws any medals already held by UserManager before the network query returns.
        reloadUiNow();

        showLoading(false);

        UserManager.getInstance().queryMedals(this,userId, new ActionTask.ResultCallback<MedalsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, MedalsResponseBean result) {
                dismissLoading();
                // On success the redraw reads the refreshed medals back from UserManager, since
                // this callback does not use the result's contents directly.
                if (ResponseBean.isSuccess(result)) {
                    reloadUiNow();
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        boolean isSelf = userId == ContextManager.getInstance().getCurrentUser().getId();
        List<MedalGroup> gs = new ArrayList<MedalGroup>();
        // The map finds a group by name, while the list keeps the order in which groups first
        // appear. For example, medals in groups A, B, A give two sections: A with 2 medals, then B
        // with 1.
        Map<String, MedalGroup> ms = new HashMap<String, MedalGroup>();
        List<MedalBean> medals = UserManager.getInstance().getUserMedals(userId);
        if (medals != null) {
            // Own profile lists every medal; other users only show earned ones
            if (isSelf) {
                for (MedalBean medal : medals) {
                    MedalGroup g = ms.get(medal.getGroup());
                    if (g == null) {
                        g = new MedalGroup();
                        g.title = medal.getGroup();
                        gs.add(g);
                        ms.put(g.title, g);
                    }
                    g.medals.add(medal);
                    if (medal.getGotTime() > 0) {
                        g.gotCount++;
                    }
                }
            } else {
                for (MedalBean medal : medals) {
                    // For other users only medals with a positive got time are grouped, so a
                    // group's gotCount equals its medal count, and groups with no such medal do
                    // not appear.
                    if (medal.getGotTime() > 0) {
                        MedalGroup g = ms.get(medal.getGroup());
                        if (g == null) {
                            g = new MedalGroup();
                            g.title = medal.getGroup();
                            gs.add(g);
                            ms.put(g.title, g);
                        }
                        g.medals.add(medal);
                        g.gotCount++;
                    }
                }
            }
        }
        adapter.setItems(gs);
        // A full data-set change is signalled because the group list is replaced wholesale.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.foreground);
        // Back first closes a visible medal detail, and only leaves the screen when no detail is
        // showing.
        if (f != null && f.isVisible()) {
            removeForegroundFragment();
        } else {
            super.onBackPressed();
        }
    }

    private void removeForegroundFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.foreground);
        if (f != null) {
            // Committing with state loss allowed lets the removal go ahead even after the activity
            // state has been saved.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).remove(f).commitAllowingStateLoss();
        }
    }

    @Override
    public void onNotification(String name, Object object) {
        if ("NOTIFICATION_MEDAL_READ".equals(name)) {
            reloadUiNow();
        }
    }

    private void showMedalDetail(MedalBean medal) {
        // The detail is built with this screen's user id, not the current user's id, so it matches
        // whose medals are listed.
        Fragment f = MedalDetailFragment.build(medal, this.userId);
        // replace puts at most one detail fragment in the foreground container, so tapping again
        // swaps it out.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.foreground, f).commitAllowingStateLoss();
    }

}
