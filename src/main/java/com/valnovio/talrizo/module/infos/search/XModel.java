/*
 * Keeps search results in memory as a list of result pages per keyword, and fetches the next page
 * for a keyword each time search is called. The page index sent is the number of pages already
 * cached, so repeated calls move forward through the results. Each successful response is appended
 * as a new page under a lock on that keyword's list, and getSearchCacheCopy copies the list under
 * the same lock. The callback gets the success flag and whether more pages remain.
 */
package com.valnovio.talrizo.module.infos.search;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.infos.InfosManager;
import com.talrizo.core.business.video.ICommonCallback2;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class XModel extends Model {

    /**
     * Items asked for per page. The same value is passed to ResponseBean.hasMore together with the
     * last-page flag and the returned items.
     */
    static final int pageSize = 20;

    /**
     * Maps a keyword to its pages in the order they arrived. Each page list is guarded by locking
     * on the list itself.
     */
    private Map<String, List<PageResult<InfoBean>>> searchResults = new ConcurrentHashMap<>();

    public List<PageResult<InfoBean>> getSearchCacheCopy(String keyword) {
        List<PageResult<InfoBean>> pageResults = searchResults.get(keyword);
        if (pageResults == null) {
            return null;
        } else {
            // The copy is taken under the list's lock so a page appended by a search callback
            // cannot interleave with it. An unknown keyword returns null, not an empty list.
            synchronized (pageResults) {
                return new ArrayList<PageResult<InfoBean>>(pageResults);
            }
        }
    }

    public void search(final Context context, final String keyword, final ICommonCallback2 callback) {
        List<PageResult<InfoBean>> cache = searchResults.get(keyword);
        // With no cache for the keyword, page 0 is requested. With two cached pages the index is
        // 2, so the request asks for the page after them.
        final int pageIndex = cache != null ? cache.size() : 0;
        InfosManager.getInstance().searchInfos(context, keyword, null, pageIndex, pageSize, null, new NetworkTask.INetworkListener<InfosResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response, InfosResponseBean result) {
                boolean success = ResponseBean.isSuccess(result);
                boolean hasMore = false;
                if (success) {
                    PageResult<InfoBean> pageResult = new PageResult<InfoBean>();
                    pageResult.setPageIndex(pageIndex);
                    pageResult.setItems(result.getInfos());
                    pageResult.setHasMore(ResponseBean.hasMore(result.isLast(), result.getInfos(), pageSize));
                    // The cache is looked up again here because another search may have created it
                    // while this request was in flight.
                    List<PageResult<InfoBean>> cache = searchResults.get(keyword);
                    if (cache == null) {
                        cache = new ArrayList<PageResult<InfoBean>>();
                        searchResults.put(keyword, cache);
                    }
                    synchronized (cache) {
                        cache.add(pageResult);
                    }
                    hasMore = pageResult.isHasMore();
                }
                if (callback != null) {
                    callback.callback(success, hasMore);
                }
            }
        });
    }
}
