/*
 * Shows an image advertisement while playback is paused, inside a box sized by a width/height
 * ratio, and reports a show as soon as init runs. init decodes the ad and the ratio from the
 * bundle, loads the image and wires three click targets. VIP and close clicks go to the hosting
 * activity through AdvPauseListener when the activity implements it. A click on the ad content
 * reports a click and opens the ad only when its landing URL is non-blank.
 */
package com.valnovio.talrizo.module.player.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.layout.RatioLayout;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;

public class AdvPauseFragment extends BaseFragmentPh {

    Advertisement advertisement;
    float whRatio;

    /**
     * The ad goes in as JSON under "KEY_O_ADV" and the ratio under "KEY_F_WH_RATIO", the keys init
     * reads.
     */
    public static final AdvPauseFragment create(Advertisement advertisement, float wh) {
        AdvPauseFragment fragment = new AdvPauseFragment();
        Bundle bundle = BundleBuilder.create().putString("KEY_O_ADV", JsonUtil.toJsonString(advertisement)).putFloat("KEY_F_WH_RATIO", wh).getBundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void reloadUi(ModelNotifier key) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String advJson = savedInstanceState.getString("KEY_O_ADV");
        advertisement = JsonUtil.fromJsonString(advJson, Advertisement.class);
        // When the ratio key is absent, the ratio falls back to 1.33.
        whRatio = savedInstanceState.getFloat("KEY_F_WH_RATIO", 1.33f);
        // The show is reported here, before the image has loaded.
        AdvertisementManager.getInstance().uploadShow(advertisement);

        ((LazyLoadingImageView)findViewById(R.id.advImage)).setImageId(advertisement.getImageUrl(), "");
        findViewById(R.id.vipContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvPauseListener pauseListener = getPauseListener();
                if (pauseListener != null) {
                    pauseListener.onVipClicked();
                }
            }
        });
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvPauseListener pauseListener = getPauseListener();
                if (pauseListener != null) {
                    pauseListener.onCloseClicked();
                }
            }
        });

        RatioLayout advContent = (RatioLayout) findViewById(R.id.advContent);
        // The ratio shapes the content box. For example, 1.33 makes it about a third wider than it
        // is tall.
        advContent.setWhRatio(whRatio);
        advContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or blank landing URL makes the click do nothing, and no click is
                // reported.
                if (advertisement.getLandingUrl() != null && advertisement.getLandingUrl().trim().length() > 0) {
                    AdvertisementManager.getInstance().uploadClick(advertisement);
                    // This assumes the host is a BaseActivity; the cast throws for any other
                    // activity.
                    AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), advertisement, null);
                }
            }
        });
    }

    interface AdvPauseListener {
        void onVipClicked();
        void onCloseClicked();
    }

    /**
     * Returns null when the fragment is detached or the activity does not implement the interface.
     * Both click handlers check for null before calling.
     */
    AdvPauseListener getPauseListener() {
        AdvPauseListener pauseListener = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof AdvPauseListener) {
            pauseListener = (AdvPauseListener) activity;
        }
        return pauseListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adv_video_pause, container, false);
    }
}
