/*
 * Identity step that loads a label list through UserManager, draws one item per label in a flow
 * layout and lets the user toggle up to three of them. A failed load shows a retry button that
 * starts the load again. The next button requires at least one selection and passes the
 * selectedLabels list itself to the host through TrainIdentityListener.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.LoadAllLabelsResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.layout.FlowLayout;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_login_train_identity)
public class UserTrainIdentityFragment extends BaseFragmentPh {
    @BindView(R.id.flowLayout)
    FlowLayout labelsContainer;


    @BindView(R.id.retryBtn)
    TextView retryBtn;
    /**
     * allLabels is replaced by the response's list on success rather than filled; selectedLabels
     * lives as long as this instance, so choices remain when the view is rebuilt or labels reload.
     */
    public List<String> allLabels = new ArrayList<String>();
    public List<String> selectedLabels = new ArrayList<String>();

    private String lastIdentity = null;

    public interface TrainIdentityListener {
        public void onNextStepAfterTrainIdentity(List<String> labels);
    }

    private void loadLabels() {
        // Clearing first means a redraw while the request is pending shows no items.
        allLabels.clear();
        UserManager.getInstance().queryUserLoginLabels(getContext(), new ActionTask.ResultCallback<LoadAllLabelsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, LoadAllLabelsResponseBean responseBean) {
                // On failure the list stays empty and retry is shown; either way the view is
                // redrawn.
                if(responseBean != null && responseBean.isSuccess()) {
                    allLabels = responseBean.getLabels();
                }
                else {
                    retryBtn.setVisibility(View.VISIBLE);
                }
                reloadUiIfReady();
            }
        });
    }

    private void refreshLabelViews() {
        // Every item is rebuilt from allLabels on each call, and each tap calls this again, so
        // selection states follow selectedLabels.
        ViewUtil.buildSubItem(labelsContainer, R.layout.fragment_login_train_identity_item, allLabels, new ViewUtil.ItemUpdater<String>() {
            @Override
            public void updateUi(View v, Integer position, final String label) {
                final TextView identityView = (TextView) v.findViewById(R.id.identity);
                identityView.setText(label);
                identityView.setSelected(selectedLabels.contains(label));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a selected label removes it, and adding a fourth is refused with
                        // a toast. With A, B and C chosen, tapping D changes nothing, while
                        // tapping B leaves A and C.
                        if(selectedLabels.contains(label)) {
                            selectedLabels.remove(label);
                        }
                        else {
                            if(selectedLabels.size() >= 3) {
                                ViewUtil.showToast(getContext(), "最多只能选择三个哦");
                                return;
                            }
                            selectedLabels.add(label);
                        }
                        refreshLabelViews();
                    }
                });
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        loadLabels();
        reloadUiIfReady();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        refreshLabelViews();
    }

    @BindClick(2131296868)
    public void onNextStepClicked(View v) {
        if(selectedLabels.size() > 0) {
            submitSelection();
        }
        else
            ViewUtil.showToast(getContext(), "至少要选择一个标签");
    }

    @BindClick(R.id.retryBtn)
    public void onRetryClicked(View retryBtn) {
        // loadLabels clears allLabels again before sending the request.
        this.retryBtn.setVisibility(View.GONE);
        loadLabels();
    }

    /**
     * The fragment's own list is passed with no copy made here, so later toggles change the list
     * the host received.
     */
    public void submitSelection() {
        try {
            ((TrainIdentityListener) getActivity()).onNextStepAfterTrainIdentity(selectedLabels);
        } catch (Exception e) {
        }
    }
}
