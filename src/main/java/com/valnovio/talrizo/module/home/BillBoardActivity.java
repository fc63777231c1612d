/*
 * Shows one billboard popup, either as a single large image (type 2) or as an image, a title, a
 * text and a button (type 1). init reads the billboard from JSON in the bundle, falls back to the
 * one in the start-up response, and closes at once if none is found or its type is neither 1 nor
 * 2. After drawing, it reports the showing to ContextManager. A button press reports the click,
 * opens the billboard's URL through ProtocolUrlHandler and closes.
 */
package com.valnovio.talrizo.module.home;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.BillboardBean;
import com.talrizo.core.bean.response.StartUpResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

public class BillBoardActivity extends BaseActivityPh {
    BillboardBean billboard;

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close animation with a fade, for every path that calls finish,
        // including the early exits in init.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



    @Override
    protected void init(Bundle savedInstanceState) {
        String s = savedInstanceState.getString("KEY_O_BILL_BOARD");
        billboard = JsonUtil.fromJsonString(s, BillboardBean.class);
        if (billboard==null) {
            StartUpResponseBean bean = ContextManager.getInstance().getStartUpResponse();
            billboard=bean==null ? null : bean.getBillboard();
        }
        if (billboard==null) {
            finish();
            return;
        }
        // Only types 1 and 2 have a layout in reloadUi, so any other type closes before a layout
        // is set.
        if (!(billboard.getType() == 2 || billboard.getType() == 1)) {
            finish();
            return;
        }

        // reloadUi looks up views inside bill_board, so the layout must be set before the UI is
        // drawn.
        setContentView(R.layout.bill_board);

        reloadUiNow();

        ContextManager.getInstance().requestShowBillboard(this, billboard.getId(), null);
    }


    /**
     * The click is reported before the URL is handled and the screen closes.
     */
    public void onButtonClicked(View v) {
        ContextManager.getInstance().requestClickBillboard(this, billboard.getId(), null);
        ProtocolUrlHandler.parseUrl(getActivity(), billboard.getUrl());
        finish();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        View imageAndTextContainer = findViewById(R.id.imageAndTextContainer);
        LazyLoadingImageView bigImage = (LazyLoadingImageView) findViewById(R.id.bigImage);

        if (billboard.getType() == 2) {
            imageAndTextContainer.setVisibility(View.GONE);
            bigImage.setVisibility(View.VISIBLE);

            bigImage.setImageId(billboard.getImage(), "");
        }
        else if (billboard.getType() == 1) {
            imageAndTextContainer.setVisibility(View.VISIBLE);
            bigImage.setVisibility(View.GONE);

            LazyLoadingImageView imageTop = (LazyLoadingImageView)imageAndTextContainer.findViewById(R.id.imageTop);
            TextView title = (TextView)findViewById(R.id.title);
            TextView desc = (TextView)findViewById(R.id.desc);
            TextView button = (TextView)findViewById(R.id.button);

            imageTop.setImageId(billboard.getImage(), "");
            title.setText(billboard.getTitle());
            desc.setText(billboard.getContent());
            button.setText(billboard.getButton());

            if (billboard.getButtonColor() != null) {
                // Hex color as RRGGBB or AARRGGBB; the pressed state uses 70% of the alpha
                long v = Long.parseLong(billboard.getButtonColor(), 16);
                // For "FF3366" the value is at most 0xffffff, so the alpha is 0xff and the color
                // becomes 0xFFFF3366; the pressed alpha is (int)(255 * 0.7) = 178 (0xB2), giving
                // 0xB2FF3366. For "80FF3366" the alpha is 0x80 (128) and the pressed alpha is 89.
                int alpha = v <= 0xffffff ? 0xff : (int) ((v & 0xff000000L) >> 24);
                int alpha2 = alpha <= 0 ? 0xff : alpha;
                int color = alpha2<<24 | (int) (v & 0xffffff);

                int color2 = (color & 0xffffff) | ((int)((double)alpha*0.7) << 24);


                // The pressed state is added first because a StateListDrawable uses the first
                // state that matches, and the empty state set matches every state.
                StateListDrawable bg = new StateListDrawable();
                GradientDrawable pressS = new GradientDrawable();
                pressS.setShape(GradientDrawable.RECTANGLE);
                pressS.setColor((color2 & 0xffffff ) | ((int)((double)alpha*0.7) << 24));
                pressS.setCornerRadius(ViewUtil.dipToPx(getContext(), 4.0f));
                bg.addState(new int[]{android.R.attr.state_pressed}, pressS);

                GradientDrawable g = new GradientDrawable();
                g.setShape(GradientDrawable.RECTANGLE);
                g.setColor((color & 0xffffff ) | ((int)((double)alpha) << 24));
                g.setCornerRadius(ViewUtil.dipToPx(getContext(), 4.0f));
                bg.addState(new int[]{}, g);

                button.setBackgroundDrawable(bg);
            }
        }
    }
}
