/*
 * Renders a summary card of the current user's video-training totals (time, days, count and
 * calories), with the user's avatar and name, and shares that card as an image. init makes a tap
 * on the detail area open the full program history flow, then draws the card if ready. reloadUi
 * reads the stats and the user from ContextManager and fills the text views. onShareClicked
 * captures the share view as a bitmap, laying it out by hand first if needed, and hands it to
 * ShareBusiness.
 */
package com.valnovio.talrizo.module.history.program;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.history.HistoryBaseFragment;

public class HistoryProgramAllFragment extends HistoryBaseFragment {
    @Override
    protected void init(final Bundle savedInstanceState) {
        findViewById(R.id.historyDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startHistoryProgramAll(asHost());
            }
        });
        // Draws the stats now if the base fragment reports that it is ready.
        reloadUiIfReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_program_all, container, false);
    }

    @Override
    protected void onShareClicked(View v) {
        View shareView = findViewById(R.id.shareView);

        // Lay out the share view by hand if it has not been laid out yet
        if (shareView.getWidth() == 0) {
            // Width is fixed to the screen width and height is unbounded.
            shareView.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // A view that has never been laid out has zero width and nothing to draw, so it is
            // measured and laid out here before the capture.
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }
        // Sharing is skipped if the view still has no width after the manual layout.
        if (shareView.getWidth() > 0) {
            // The scale caps the image width at 720 pixels and never enlarges it: a width of 1080
            // gives 720/1080 ≈ 0.67, while a width of 600 gives 1.
            Bitmap shareImage = BitmapUtils.captureView(shareView, Math.min(1,  720f / shareView.getWidth()));
            ShareObjectBean shareObject = AppUtil.createShareObject(shareImage, "健乐数据中心", "快来看看我的训练数据，和我一起来锻炼吧");


            ShareBusiness.getInstance().showShareHistory((BaseActivity) getActivity(), shareObject);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        BaseUserTrainingStatBean stat = ContextManager.getInstance().getUserTrainingStat();
        // With no stats loaded, an empty stat bean is used so every field still gets text.
        if (stat==null) stat = new UserTrainingStatBean();
        UserBean user = ContextManager.getInstance().getCurrentUser();

        LazyLoadingImageView shareAvatar = (LazyLoadingImageView) findViewById(R.id.shareAvatar);
        TextView shareName = (TextView) findViewById(R.id.shareName);
        TextView totalTime = (TextView) findViewById(R.id.totalTime);
        TextView totalDays = (TextView) findViewById(R.id.totalDays);
        TextView totalCount = (TextView) findViewById(R.id.totalCount);
        TextView totalKcal = (TextView) findViewById(R.id.totalKcal);
        TextView totalKcalUnit = (TextView) findViewById(R.id.totalKcalUnit);

        // All four numeric fields use the same display typeface from FontManager.
        totalTime.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        totalDays.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        totalCount.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        totalKcal.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

        shareAvatar.setImageId(user.getAvatar(), "small2");
        shareName.setText(user.getUsername());

        // Total time is divided by 60 and shown with no decimals, so 130 becomes 2.17 and displays
        // as 2.
        totalTime.setText(String.format("%.0f", stat.getVideoTotalTime() / 60f));
        totalDays.setText("" + stat.getVideoTotalDays());
        totalCount.setText("" + stat.getVideoTotalCounts());
        String totalCalUnit = "大卡";
        // Above 999999 the calorie total is divided by 10000 and the unit label switches to the
        // second label; 1,500,000 becomes 150. Either value is then formatted with a decimal count
        // of 2.
        double totalCal = stat.getVideoTotalCal() > 999999 ? stat.getVideoTotalCal() / 10000f : stat.getVideoTotalCal();
        if (stat.getVideoTotalCal() > 999999) {
            totalCalUnit = "万卡";
        }
        totalKcal.setText(FormatUtil.formatNumberWithDecimal(totalCal, 2));
        totalKcalUnit.setText("消耗/" + totalCalUnit);
    }
}
