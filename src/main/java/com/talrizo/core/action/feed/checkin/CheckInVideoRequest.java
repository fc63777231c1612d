/*
 * Builds the parameter set for a video check-in from a FeedBean plus a play count passed in
 * separately, and names "/dakaVideo" as its sub-URL. The feed is read when prepareParams runs,
 * while the play count is fixed at construction. The fields differ from CheckInStatusRequest:
 * video_id, feel and video_play_count are sent, and uuid is always added.
 */
package com.talrizo.core.action.feed.checkin;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.network.action.ActionRequest;

import java.util.HashSet;
import java.util.Set;

public class CheckInVideoRequest extends SnsPlainAction {
    private FeedBean feed;
    /**
     * Supplied by the caller rather than taken from the feed, and stored without any range check.
     */
    private int playCount;

    public CheckInVideoRequest(Context context, FeedBean feed, int playCount) {
        super(context);
        this.feed = feed;
        this.playCount = playCount;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        // With a null feed nothing is added, not even the play count.
        if(feed!=null) {
            paramsBuffer.add(new EntryBean<String, String>("content", feed.getContent()));
            paramsBuffer.add(new EntryBean<String, String>("image", feed.getImage()));
            paramsBuffer.add(new EntryBean<String, String>("image_desc", feed.getImageDesc()));
            // Concatenation turns the video id into text; this and the neighbouring fields go in
            // without null checks.
            paramsBuffer.add(new EntryBean<String, String>("video_id", "" + feed.getVideoId()));
            paramsBuffer.add(new EntryBean<String, String>("feel", feed.getFeel()));

            // Unlike CheckInStatusRequest, uuid is added here even when it is null.
            paramsBuffer.add(new EntryBean<String, String>("uuid", feed.getUuid()));
            // The count is added as decimal text, so 3 becomes "3".
            ActionRequest.addToParames(paramsBuffer, "video_play_count", "" + playCount);

            // Null checks keep missing coordinates, region code, address, privacy value or extra
            // out of the buffer, so a concatenated field never carries the text "null".
            if (feed.getLat() != null)
                paramsBuffer.add(new EntryBean<String, String>("s_lat", "" + feed.getLat()));
            if (feed.getLon() != null)
                paramsBuffer.add(new EntryBean<String, String>("s_lon", "" + feed.getLon()));
            if (feed.getAdcode() != null)
                paramsBuffer.add(new EntryBean<String, String>("s_adcode", feed.getAdcode()));
            if (feed.getAddress() != null)
                paramsBuffer.add(new EntryBean<String, String>("address", feed.getAddress()));
            if (feed.getPriv() != null)
                paramsBuffer.add(new EntryBean<String, String>("priv", "" + feed.getPriv()));
            if (feed.getExtra() != null)
                paramsBuffer.add(new EntryBean<String, String>("extra", feed.getExtra()));

            // Plan fields are added only as a group: both ids must be nonzero and the title must
            // hold non-whitespace text, so a title of "  " drops all three.
            if (feed.getPlanId() != 0 && feed.getPlanTitle().trim().length() > 0 && feed.getPlanTempId() != 0) {
                ActionRequest.addToParames(paramsBuffer, "plan_id", "" + feed.getPlanId());
                ActionRequest.addToParames(paramsBuffer, "plan_title", "" + feed.getPlanTitle());
                ActionRequest.addToParames(paramsBuffer, "plan_temp_id", "" + feed.getPlanTempId());
            }

            {
                // Mentioned users (type 1), each sent once
                if (feed.getExtraObj() != null) {
                    // Repeated mentions of the same user collapse here before any uid entry is
                    // written.
                    Set<Long> uids = new HashSet<Long>();
                    for (TextExtra extra : feed.getExtraObj()) {
                        if (extra.getType() == 1) {
                            uids.add(extra.getUserId());
                        }
                    }
                    // One "uid" entry per distinct user, in HashSet order.
                    for (Long uid : uids) {
                        paramsBuffer.add(new EntryBean<String, String>("uid", "" + uid));
                    }
                }
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/dakaVideo";
    }
}
