/*
 * Searches or pages info items through the form-style base at /loadInfos, sending paging values on
 * every call and a keyword, categories and author only when present.
 */
package com.talrizo.core.info.list;

import android.content.Context;

import com.talrizo.core.api.media.InfoAltBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.List;
import java.util.Set;

public class LoadInfosAction extends InfoAltBaseAction {

    private String keyword;
    private List<Integer> categories;
    private int pageIndex;
    private int pageSize;
    Long authorId;

    public LoadInfosAction(Context context, String keyword, List<Integer> categories, int pageIndex, int pageSize, Long authorId) {
        super(context);
        this.keyword = keyword;
        this.categories = categories;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.authorId = authorId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A keyword is added only if it is non-blank after trimming, but the untrimmed text is
        // what gets sent, so " tv " goes out as " tv ".
        if (this.keyword != null && this.keyword.trim().length() > 0) {
            ActionRequest.addToParames(params, "key", this.keyword);
        }

        // page_index and page_size are always sent, for example page_index=0 and page_size=20.
        ActionRequest.addToParames(params, "page_index", "" + pageIndex, "page_size", "" + pageSize);
        // Each category adds its own cat entry, so [1, 4] adds cat=1 and cat=4; a null or empty
        // list adds none.
        if (this.categories != null && this.categories.size() > 0) {
            for (Integer cat : this.categories) {
                ActionRequest.addToParames(params, "cat", "" + cat);
            }
        }

        // A null authorId leaves out author_id entirely.
        if (authorId != null) {
            ActionRequest.addToParames(params, "author_id", "" + authorId);
        }

    }

    @Override
    public String getSubUrl() {
        return "/loadInfos";
    }
}
