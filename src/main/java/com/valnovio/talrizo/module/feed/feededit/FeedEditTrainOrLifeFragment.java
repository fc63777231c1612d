/*
 * Offers the first choice of the feed editor: share a training or a lifestyle post. Training sets
 * feed type 3 and opens the training-name grid. Lifestyle sets type 4 and goes straight to
 * FeedShareFragment. The close button asks FeedEditActivity2 to finish. All handlers are wired in
 * onCreateView, so init and reloadUi have nothing to do.
 */
package com.valnovio.talrizo.module.feed.feededit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

public class FeedEditTrainOrLifeFragment extends BaseFragmentPh {

    private FeedBean newFeed;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_edit_train_or_life, container, false);
        // Reads the activity's feed here because the click handlers below write the type into it.
        newFeed = ((FeedEditActivity2) getActivity()).feed;
        // 训练
        view.findViewById(R.id.shareTrain).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newFeed.setType(3);
                // The chooser's back button returns to this fragment, so both branches can be
                // changed by going back.
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl).replace(R.id.content, new FeedTrainTitleChooseFragment()).commitAllowingStateLoss();
            }
        });
        // 生活方式
        view.findViewById(R.id.shareLife).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newFeed.setType(4);
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl).replace(R.id.content, new FeedShareFragment()).commitAllowingStateLoss();
            }
        });

        // 关闭按钮
        view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FeedEditActivity2) getActivity()).doDirectlyFinish();
            }
        });
        return view;
    }

    @Override
    protected void init(Bundle args) {

    }


    @Override
    protected void reloadUi(ModelNotifier model) {

    }
}
