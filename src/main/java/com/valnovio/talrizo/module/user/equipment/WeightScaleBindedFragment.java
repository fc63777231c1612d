/*
 * Shows the bound scale's name and picture, with its unbind button. The picture is taken from the
 * shop item whose title matches the scale name, and tapping the item opens that shop page when it
 * is online. If no scale is bound, the host activity is closed. Unbind taps go to the host through
 * UnbindListener.
 */
package com.valnovio.talrizo.module.user.equipment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.data.EquipmentBlueTooth;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.business.user.ScaleBindManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.List;

public class WeightScaleBindedFragment extends BaseFragmentPh {

    public static WeightScaleBindedFragment newInstance() {
        return new WeightScaleBindedFragment();
    }

    /**
     * Read once in init and used by reloadUi and the unbind listener.
     */
    EquipmentBlueTooth bluetooth;

    @Override
    protected void init(Bundle savedInstanceState) {
        bluetooth = ScaleBindManager.getInstance().getBoundScale();
        // The early return matters: reloadUi and the listener dereference bluetooth.
        if (bluetooth==null) {
            getActivity().finish();
            return;
        }

        findViewById(R.id.unbindButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the host activity does not implement UnbindListener, in which case the
                // tap does nothing.
                UnbindListener ul = getUnbindListener();
                if (ul!=null) ul.onUnbindClicked(bluetooth);
            }
        });

        reloadUiIfReady();
    }

    interface UnbindListener {
        void onUnbindClicked(EquipmentBlueTooth b);
    }

    UnbindListener getUnbindListener() {
        Context context = getContext();
        return context instanceof UnbindListener ? (UnbindListener)context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.equipment_weight_scale_binded, container, false);
    }

    @Override
    protected void reloadUi(ModelNotifier data) {
        ShopItem sp = null;
        List<ShopItem> scales = ScaleBindManager.getInstance().getScaleItems();
        if (scales!=null) {
            // No break, so the last matching title wins. A null scale name never matches.
            for(ShopItem s : scales) {
                if (s.getTitle().equalsIgnoreCase(bluetooth.getName())) {
                    sp = s;
                }
            }
        }

        View itemContent = findViewById(R.id.itemContent);
        View imageViewContainer = itemContent.findViewById(R.id.imageViewContainer);
        LazyLoadingImageView imageView = (LazyLoadingImageView)imageViewContainer.findViewById(R.id.imageView);
        TextView titleView = (TextView) itemContent.findViewById(R.id.itemTitle);

        if (sp!=null) {
            imageView.setImageIdMedium(sp.getThumbnail());
        }
        else {
            // No matching shop item, so a bundled default image is shown.
            imageView.setImageResource(R.drawable.weight_scale_default);
        }
        titleView.setText(bluetooth.getName());

        // Final copy so the click listeners can capture it.
        final ShopItem sp1 = sp;

        // The row and the image container share one rule: an offline or unmatched item ignores
        // taps.
        itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp1 != null && ShopItem.isOnline(sp1)) {
                    FlowUtil.startShopItem(asHost(), sp1.getId(), null);
                }
            }
        });
        imageViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp1 != null && ShopItem.isOnline(sp1)) {
                    FlowUtil.startShopItem(asHost(), sp1.getId(), null);
                }
            }
        });
    }
}
