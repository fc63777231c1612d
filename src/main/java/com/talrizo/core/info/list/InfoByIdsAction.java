/*
 * Looks up info items by id at /getInfoByIds, sending one repeated id field per element of the
 * supplied collection.
 */
package com.talrizo.core.info.list;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Collection;
import java.util.Set;

public class InfoByIdsAction extends InfoBaseAction {

    Collection<Integer> ids;

    public InfoByIdsAction(Context context, Collection<Integer> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null collection adds no id fields. Otherwise each element adds one entry, so [3, 7]
        // adds id=3 and id=7, and a null element is sent as "null".
        if (ids != null) {
            for (Integer id : ids) {
                params.add(new EntryBean<String, String>("id", "" + id));
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/getInfoByIds";
    }
}
