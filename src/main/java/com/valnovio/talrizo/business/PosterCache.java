/*
 * Holds share posters loaded into the KVCache, plus a separate map of locally added posters, and
 * picks which posters to show. getSharePoster filters the cached posters by an optional matcher
 * and the current user's gender, then groups them by festival and date rules. It returns them in
 * priority order, with date matches and all local posters ordered by weight at the end. get looks
 * in the cached data first and falls back to the local map.
 */
package com.valnovio.talrizo.business;

import com.talrizo.core.bean.SharePosterBean;
import com.talrizo.core.bean.data.KVCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.Matcher2;
import com.talrizo.core.util.CommonUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class PosterCache extends KVCache<Integer, SharePosterBean> {

    /**
     * Excluded from Jackson serialization and left untouched by set, so local posters survive
     * reloads of the cached list.
     */
    @JsonIgnore
    Map<Integer, SharePosterBean> postersLocal = new HashMap<Integer, SharePosterBean>();

    @JsonIgnore
    public void addPosterLocal(Integer id, SharePosterBean bean) {
        this.postersLocal.put(id, bean);
    }

    public List<SharePosterBean> getSharePoster(Matcher2<SharePosterBean> m){
        List<SharePosterBean> sharePosterBeans = new LinkedList<SharePosterBean>();

        List<SharePosterBean> todayMatchSharePosters = new LinkedList<SharePosterBean>();
        List<SharePosterBean> todayFestivalMatchSharePosters = new LinkedList<SharePosterBean>();
        List<SharePosterBean> festivalMatchSharePosters = new LinkedList<SharePosterBean>();

        List<SharePosterBean> dateMatchSharePosters = new LinkedList<SharePosterBean>();
        List<Integer> weightDateMatchSharePosters = new LinkedList<Integer>();

        // A poster lands in at most one group. A non-blank festival start sends it only to the
        // festival groups, and a poster that is neither today's festival nor a festival match is
        // dropped.
        for (SharePosterBean bean : getValues()) {
            if(m==null || m.isMatch(bean)) ;
            else continue;

            // For each poster that passes the matcher, its gender rule is checked against the
            // gender of ContextManager's current user.
            if(!SharePosterBean.isGenderMatch(bean, ContextManager.getInstance().getCurrentUser().getGender())){
                continue;
            }
            if (bean.getFestivalStart() != null && bean.getFestivalStart().trim().length() > 0) {
                if (SharePosterBean.isFestivalToday(bean)) {
                    todayFestivalMatchSharePosters.add(bean);
                }else{
                    if (SharePosterBean.isFestivalMatch(bean)) {
                        festivalMatchSharePosters.add(bean);
                    }
                }
            } else if (SharePosterBean.isTodayMatch(bean)) {
                todayMatchSharePosters.add(bean);
            } else if (SharePosterBean.isDateMatch(bean)) {
                dateMatchSharePosters.add(bean);
                weightDateMatchSharePosters.add(bean.getWeight());
            }
        }
        // Local posters skip the matcher and gender checks and always join the weighted pool;
        // their weights stay index-aligned with the pool list.
        for (SharePosterBean bean : this.postersLocal.values()) {
            dateMatchSharePosters.add(bean);
            weightDateMatchSharePosters.add(bean.getWeight());
        }
        sharePosterBeans.addAll(todayFestivalMatchSharePosters);
        sharePosterBeans.addAll(todayMatchSharePosters);
        sharePosterBeans.addAll(festivalMatchSharePosters);
        dateMatchSharePosters = CommonUtils.getRandom(dateMatchSharePosters, weightDateMatchSharePosters, false);
        sharePosterBeans.addAll(dateMatchSharePosters);
        return sharePosterBeans;
    }

    /**
     * Replaces the cached data with list, keyed by each poster's id; a null list just empties the
     * cache.
     */
    public void set(List<SharePosterBean> list) {
        clear();
        if (list != null) {
            for (SharePosterBean adv : list) {
                put(adv.getId(), adv);
            }
        }
    }

    @Override
    public SharePosterBean get(Integer id) {
        SharePosterBean buf = super.get(id);
        if (buf == null) return this.postersLocal.get(id);
        return buf;
    }
}
