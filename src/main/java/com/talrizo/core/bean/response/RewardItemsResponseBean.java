/*
 * Response bean holding a list of RewardItem; the setter stores the caller's list itself, and it
 * starts null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.RewardItem;
import java.util.List;

public class RewardItemsResponseBean extends ResponseBean {

    private List<RewardItem> items;

    public RewardItemsResponseBean() {
    }

    public List<RewardItem> getItems() {
        return items;
    }

    public void setItems(List<RewardItem> items) {
        this.items = items;
    }
}
