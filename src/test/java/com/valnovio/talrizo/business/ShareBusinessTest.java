package com.valnovio.talrizo.business;

import android.app.Dialog;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.feed.FeedDetailActivity;
import com.valnovio.talrizo.wbapi.WBShareActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J39: a feed's share sheet sends it to Weibo (the stand-in with its app installed, the test's own
 * setting) and, once the share has gone out, the share is logged on the server for that feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBusinessTest {

    @After
    public void tearDown() {
        WeiboShareSDK.setAppInstalled(false);
        JobSupport.stop();
    }

    @Test
    public void aFeedSharedToWeiboIsLoggedForThatFeed() {
        JobSupport.startLoggedIn();
        WeiboShareSDK.setAppInstalled(true);
        // the intent FlowUtil.startFeedDetail builds
        Intent it = new Intent(JobSupport.context(), FeedDetailActivity.class).putExtra("KEY_L_FEED_ID", 1302L);
        final FeedDetailActivity detail = JobSupport.open(FeedDetailActivity.class, it);
        JobSupport.runUntil("the feed is shown", () -> JobSupport.viewWithText(JobSupport.laidOut(JobSupport.view(detail, "listView")), "Early run by the river #morning") != null);

        detail.onShareClicked(null);
        JobSupport.runUntil("the share sheet is shown", () -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(com.valnovio.talrizo.R.id.weiboButton).performClick();
        JobSupport.openStarted(WBShareActivity.class);
        JobSupport.runUntil("the share is logged for the feed", () -> shareCount() == 1);
    }

    private static int shareCount() {
        try {
            return new JSONObject(JobSupport.serverAnswer("/sns/getFeedById?id=1302")).getJSONObject("feed").getInt("shareCount");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
