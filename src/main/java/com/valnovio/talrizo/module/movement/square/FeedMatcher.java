/*
 * Decides whether one cached official feed passes the filters held in the owning FilterTask's
 * QueryTask; a null filter field means no limit, and the part, time and difficulty checks run in
 * that order, skipping the rest once one fails.
 */
package com.valnovio.talrizo.module.movement.square;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.business.Matcher2;
import com.talrizo.core.util.PinyinUtil;

class FeedMatcher implements Matcher2<FeedBean> {
    final FilterTask filterTask;

    FeedMatcher(FilterTask filterTask) {
        this.filterTask = filterTask;
    }

    @Override
    public boolean isMatch(FeedBean feedBean) {
        boolean ret = true;
        if (filterTask.queryTask.part != null) {
            // A part filter accepts a feed when PinyinUtil.isPinYinMatch holds in either argument
            // order; a feed with no part never passes it.
            ret = feedBean.getStPart() != null && (PinyinUtil.isPinYinMatch(filterTask.queryTask.part, feedBean.getStPart()) || PinyinUtil.isPinYinMatch(feedBean.getStPart(), filterTask.queryTask.part));
        }
        if (ret) {
            // A feed with no time always fails, even when both bounds are null. Example: bounds
            // 600 and 1200 accept 900 and reject 1300.
            boolean timeOk = feedBean.getStTime() != null && (filterTask.queryTask.minSeconds == null || filterTask.queryTask.minSeconds <= feedBean.getStTime()) && (filterTask.queryTask.maxSeconds == null || filterTask.queryTask.maxSeconds >= feedBean.getStTime());
            ret = timeOk;
        }

        if (ret) {
            if (filterTask.queryTask.difficulty != null) {
                ret = feedBean.getStDifficulty() == filterTask.queryTask.difficulty.intValue();
            }
        }
        return ret;
    }
}
