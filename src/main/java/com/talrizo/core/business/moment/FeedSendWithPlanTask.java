/*
 * Runnable that publishes a feed tied to a program plan. It uploads the photos and fills in the
 * image fields, then keeps or clears the plan fields against the current syllabus. Finally it
 * sends a DakaProgramAction handled by FeedSendWithPlanCallback. It differs from FeedSendTask only
 * in the request it builds and the program values that request carries.
 */
package com.talrizo.core.business.moment;

import android.content.Context;

import com.talrizo.core.action.feed.checkin.DakaProgramAction;
import com.talrizo.core.api.PlainAction;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.network.action.ActionTask;

import java.util.List;

class FeedSendWithPlanTask
        implements Runnable {
    final FeedManager feedManager;
    final Context context;
    final List photos;
    final FeedBean feed;
    /**
     * Along with the next two ints and the three flags, this value is passed unchanged to
     * DakaProgramAction; this class reads none of them.
     */
    final int programRound;
    final int programMode;
    final int programDailyPlayCount;
    final boolean shareWx;
    final boolean extraFlagOne;
    final boolean extraFlagTwo;
    final ActionTask.ResultCallback callback;

    FeedSendWithPlanTask(FeedManager feedManager, Context context, List photos, FeedBean feed, int programRound, int programMode, int programDailyPlayCount, boolean shareWx, boolean extraFlagOne, boolean extraFlagTwo, ActionTask.ResultCallback callback) {
        this.feedManager = feedManager;
        this.context = context;
        this.photos = photos;
        this.feed = feed;
        this.programRound = programRound;
        this.programMode = programMode;
        this.programDailyPlayCount = programDailyPlayCount;
        this.shareWx = shareWx;
        this.extraFlagOne = extraFlagOne;
        this.extraFlagTwo = extraFlagTwo;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.feedManager.uploadPhotos(this.context, this.photos)) {
            // The result is indexed 0 for the images and 1 for the descriptions, matching the two
            // setters that follow.
            String[] photosAndDescsArr = this.feedManager.getPhotosAndDescs(this.photos);

            this.feed.setImage(photosAndDescsArr[0]);
            this.feed.setImageDesc(photosAndDescsArr[1]);

            // Plan info is kept only for the current syllabus when it is not part of a camp
            SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
            // A plan is kept only when it exists, matches the feed's planId and has a null or zero
            // campId. For example, feed plan 8 against current plan 8 with campId 2 clears planId,
            // template id and title. The same plan with campId 0 keeps planId 8 and copies the
            // template id and title.
            if ((plan == null) || (plan.getPlanId() != this.feed.getPlanId()) || ((plan.getCampId() != null) && (plan.getCampId().intValue() != 0))) {
                this.feed.setPlanId(0);
                this.feed.setPlanTempId(0);
                this.feed.setPlanTitle(null);
            } else {
                this.feed.setPlanTempId(plan.getTemplateId());
                this.feed.setPlanTitle(plan.getTitle());
            }

            ActionTask.execute(new DakaProgramAction(this.context, this.feed, this.programRound, this.programMode, this.programDailyPlayCount, this.shareWx, this.extraFlagOne, this.extraFlagTwo), IdResponseBean.class, new FeedSendWithPlanCallback(this));
        } else if (this.callback != null) {
            // When the upload fails no request is sent, and the caller sees a null request, a new
            // PlainAction and a null bean.
            this.callback.actionFinished(null, new PlainAction(), null);
        }
    }
}
