/*
 * Topic screen with three radio tabs, each showing a child fragment in the subContent container,
 * plus a publish button. The tab listeners call changeTab, which creates a child fragment on first
 * use and swaps it in. Publishing needs the group list cached, so when the cache is empty the
 * groups are queried first and the editor opens only after that query succeeds. Every onStart also
 * asks GroupManager to query all groups again.
 */
package com.valnovio.talrizo.module.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.GroupsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

public class TopicFragment extends BaseFragmentPh {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment machinery adds the returned view to the
        // container.
        return inflater.inflate(R.layout.topics, container, false);
    }

    /**
     * Nothing to redraw here; the child fragments manage their own lists.
     */
    @Override
    protected void reloadUi(ModelNotifier model) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((RadioButton) findViewById(R.id.tabHot)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean tab) {
                // Acts only on the tab becoming checked, because unchecking the previous tab fires
                // this listener too.
                if (tab) {
                    changeTab(0);
                }
            }
        });
        ((RadioButton) findViewById(R.id.tabComment)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean tab) {
                if (tab) {
                    changeTab(1);
                }

            }
        });
        ((RadioButton) findViewById(R.id.tabMy)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean tab) {
                if (tab) {
                    changeTab(2);
                }
            }
        });
        // Shows the hot tab at start, whichever radio button the layout marks as checked.
        changeTab(0);

        findViewById(R.id.topicPublishButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty group cache makes the editor wait for a fresh group query; otherwise it
                // opens at once.
                if (GroupManager.getInstance().getAllCachedGroupCopy().size()==0) {
                    showLoading();
                    GroupManager.getInstance().queryAllGroups(getContext(), new ActionTask.ResultCallback<GroupsResponseBean>() {
                        @Override public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, GroupsResponseBean responseBean) {
                            // The loading indicator is hidden before branching, so it clears on
                            // both outcomes.
                            hideLoading();
                            if (ResponseBean.isSuccess(responseBean)) {
                                FlowUtil.startGroupTopicEdit(getActivityContext(), null);
                            }
                            else {
                                showNetworkError(responseBean);
                            }
                        }
                    });
                }
                else {
                    FlowUtil.startGroupTopicEdit(getActivityContext(), null);
                }
            }
        });
    }

    /**
     * Filled in lazily by changeTab so a tab's fragment object is reused when the user switches
     * back.
     */
    TopicHotFragment hotFragment;
    TopicCommentRecentlyFragment recentlyFragment;
    TopicMyFragment myFragment;
    private void changeTab(int i) {
        switch (i) {
            case 0 : {
                if (hotFragment == null) {
                    hotFragment = new TopicHotFragment();
                }
                // commitAllowingStateLoss lets the swap happen even after state is saved, at the
                // cost of the swap possibly being lost on restore.
                getChildFragmentManager().beginTransaction().replace(R.id.subContent, hotFragment).commitAllowingStateLoss();
                break;
            }
            case 1 : {
                if (recentlyFragment == null) {
                    recentlyFragment = new TopicCommentRecentlyFragment();
                }
                getChildFragmentManager().beginTransaction().replace(R.id.subContent, new TopicCommentRecentlyFragment()).commitAllowingStateLoss();
                break;
            }
            case 2 : {
                if (myFragment == null) {
                    myFragment = new TopicMyFragment();
                }
                getChildFragmentManager().beginTransaction().replace(R.id.subContent, myFragment).commitAllowingStateLoss();
                break;
            }
        }
    }

    boolean started2 = false;
    @Override
    public void onStart() {
        super.onStart();
        started2 = true;
        // Passes no callback, so nothing here reacts to the result of this query.
        GroupManager.getInstance().queryAllGroups(this.getContext(), null);
    }
}
