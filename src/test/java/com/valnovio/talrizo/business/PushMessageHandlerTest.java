package com.valnovio.talrizo.business;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talrizo.lib.push.PushManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.app.BaseApplication;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.group.topic.detail.TopicDetailActivity;
import com.valnovio.talrizo.module.home.HomeActivity2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J41: the push SDK (its stand-in) hands the app its client id, which is uploaded; a push that comes with no screen
 * open launches the app and is opened by the first screen after the splash: a topic push opens that topic.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageHandlerTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void topicPushOpensThatTopic() throws Exception {
        JobSupport.startLoggedIn();
        // consent given, as the terms screen does: the push SDK starts
        BaseApplication.getInstance().initSdks();
        String clientId = PushManager.getInstance().getClientid(JobSupport.context());
        JobSupport.runUntil("client id uploaded", () -> JobSupport.serverAnswer("/user/loadMyProfile").contains("\"deviceToken\":\"" + clientId + "\""));

        long topicId = new JSONObject(JobSupport.serverAnswer("/sns/publishGroupTopic?group_id=701&content=Pushed")).getLong("id");
        com.igexin.sdk.PushManager.getInstance().receive(JobSupport.context(), "{\"t\":13,\"rid\":\"" + topicId + "\"}");
        JobSupport.runUntilStarted(SplashActivity.class);
        JobSupport.open(HomeActivity2.class, new Intent(JobSupport.context(), HomeActivity2.class));
        assertEquals(topicId, JobSupport.runUntilStarted(TopicDetailActivity.class).getLongExtra("KEY_L_GROUP_TOPIC_ID", 0));
    }
}
