/*
 * Builds the parameter set for a status check-in from a FeedBean and names "/dakaSt" as its
 * sub-URL. Only the feed reference is stored, so the feed's values are read when prepareParams
 * runs, not at construction. prepareParams adds some fields unconditionally, guards the optional
 * ones with null checks, adds the plan fields only as a complete group, and ends with one "uid"
 * entry per distinct mentioned user.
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

public class CheckInStatusRequest extends SnsPlainAction {
    /**
     * The reference is kept rather than its values, so edits made to the feed after construction
     * still reach the parameters.
     */
    private FeedBean feed;



    public CheckInStatusRequest(Context context, FeedBean feed) {
        super(context);
        this.feed = feed;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        // A null feed leaves the buffer untouched, so the request carries no parameters at all.
        if(feed!=null) {
            // These text fields and uthid are added without a null check, so a null getter result
            // still produces an entry.
            paramsBuffer.add(new EntryBean<String, String>("content", feed.getContent()));
            paramsBuffer.add(new EntryBean<String, String>("image", feed.getImage()));
            paramsBuffer.add(new EntryBean<String, String>("image_desc", feed.getImageDesc()));
            // String concatenation turns uthid into text before it is added.
            paramsBuffer.add(new EntryBean<String, String>("uthid", "" + feed.getUthid()));
            paramsBuffer.add(new EntryBean<String, String>("training_type", feed.getTrainingType()));

            paramsBuffer.add(new EntryBean<String, String>("training_volume", feed.getTrainingVolume()));

            // Optional values are added only when present, so a missing one leaves its key out of
            // the buffer entirely.
            if (feed.getUuid() != null)
                paramsBuffer.add(new EntryBean<String, String>("uuid", feed.getUuid()));

            // Checking before concatenating matters because concatenating a null reference would
            // add the literal text "null".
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

            // All three plan values must be usable or none is sent: plan id 12, template id 3 and
            // title " Run " sends plan_id, plan_title and plan_temp_id, while a title of only
            // spaces or either id being 0 sends none of them.
            if(feed.getPlanId()!=0&&feed.getPlanTitle().trim().length()>0&&feed.getPlanTempId()!=0){

                ActionRequest.addToParames(paramsBuffer, "plan_id", "" + feed.getPlanId());
                ActionRequest.addToParames(paramsBuffer, "plan_title", "" + feed.getPlanTitle());
                ActionRequest.addToParames(paramsBuffer, "plan_temp_id", "" + feed.getPlanTempId());
            }

            // sf_id is added only when a square feed id is present.
            if(feed.getSquareFeedId()!=null)
                ActionRequest.addToParames(paramsBuffer, "sf_id", "" + feed.getSquareFeedId());

            {
                // Mentioned users (type 1), each sent once
                if (feed.getExtraObj() != null) {
                    // Collecting into a HashSet drops repeats: mentions of users 5, 7 and 5 yield
                    // two entries.
                    Set<Long> uids = new HashSet<Long>();
                    for (TextExtra extra : feed.getExtraObj()) {
                        if (extra.getType() == 1) {
                            uids.add(extra.getUserId());
                        }
                    }
                    // Every distinct user is written under the same "uid" key, in the set's
                    // iteration order rather than the order of the text.
                    for(Long uid : uids) {
                        paramsBuffer.add(new EntryBean<String, String>("uid", "" + uid));
                    }
                }
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/dakaSt";
    }
}
