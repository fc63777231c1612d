/*
 * Keeps the scale the user bound and the shop's list of scale products. bindScale writes the bound
 * scale to both FileUtil2 and FileUtil under one key, and initImpl reads it back from FileUtil
 * first, falling back to FileUtil2. queryScales asks ShopCacheManager for the configured
 * weight-scale category, refreshes scaleItems on success, and then forwards the result to the
 * caller's callback.
 */
package com.talrizo.core.business.user;

import android.content.Context;

import com.talrizo.core.bean.data.EquipmentBlueTooth;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.response.ShopItemListResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.FileUtil2;

import java.util.ArrayList;
import java.util.List;

public class ScaleBindManager extends InitOnceBusiness {

    private static final ScaleBindManager instance = new ScaleBindManager();

    public static ScaleBindManager getInstance() {
        return instance;
    }

    EquipmentBlueTooth boundScale;
    List<ShopItem> scaleItems = new ArrayList<ShopItem>();

    /**
     * Writes the same key through both storage helpers so initImpl can recover the binding from
     * either one.
     */
    private void store(Context context) {
        FileUtil2.save(context, "KEY_FILE_SCALE_BIND_ID",
                this.boundScale);
        FileUtil.save(context, "KEY_FILE_SCALE_BIND_ID",
                this.boundScale);
    }

    public void bindScale(Context context, EquipmentBlueTooth scale) {
        // The field is assigned before saving, so getBoundScale returns the new scale as soon as
        // this call starts persisting.
        boundScale = scale;
        store(context);
    }

    public EquipmentBlueTooth getBoundScale() {
        return boundScale;
    }

    /**
     * Returns the live list, which queryScales clears and refills in place, so callers see later
     * refreshes and any change they make alters the cache itself.
     */
    public List<ShopItem> getScaleItems() {
        return scaleItems;
    }

    @Override
    protected void initImpl(Context context) {
        // FileUtil2 is consulted only when FileUtil yields null; if both yield null the bound
        // scale stays null.
        EquipmentBlueTooth scale = FileUtil.loadObject(context,
                "KEY_FILE_SCALE_BIND_ID", EquipmentBlueTooth.class);
        if (scale == null) {
            scale = FileUtil2.loadObject(context,
                    "KEY_FILE_SCALE_BIND_ID", EquipmentBlueTooth.class);
        }
        this.boundScale = scale;
    }

    public void queryScales(Context context,
            final ActionTask.ResultCallback<ShopItemListResponseBean> callback) {
        ShopCacheManager.getInstance().queryItemsByCategory(
                context,
                SystemConfigManager.getInstance().getWeightScaleCat(),
                new ActionTask.ResultCallback<ShopItemListResponseBean>() {

                    @Override
                    public void actionFinished(ActionRequest request,
                            ActionResponse response,
                            ShopItemListResponseBean resp) {
                        // A failed response leaves the previous list untouched; a successful one
                        // with null items empties it.
                        if (ResponseBean.isSuccess(resp)) {
                            scaleItems.clear();
                            if (resp.getItems() != null) {
                                scaleItems.addAll(resp.getItems());
                            }
                        }
                        // The callback is optional and, when given, is called for success and
                        // failure alike with the unchanged arguments.
                        if (callback != null) {
                            callback.actionFinished(request, response, resp);
                        }
                    }
                });
    }
}
