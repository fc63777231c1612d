package com.valnovio.talrizo.module.infos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.talrizo.core.business.infos.InfoManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.feed.FeedFragmentTest;
import com.valnovio.talrizo.module.infos.other.UserInfosActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J36: the articles screen lists the server's articles; one clicked opens its detail (its view logged with its id), where it is favourited; a user's articles open on their first tab. */
@RunWith(RobolectricTestRunner.class)
public class InfosActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void openAnArticleAndFavouriteIt() {
        JobSupport.startLoggedIn();
        // the intent FlowUtil.startInfosSubTabs builds
        final InfosActivity infos = JobSupport.open(InfosActivity.class, new Intent(JobSupport.context(), InfosActivity.class));
        final View list = JobSupport.view(infos, "listView");
        JobSupport.runUntil("the article is listed", () -> JobSupport.viewWithText(FeedFragmentTest.laidOut(list), "How to warm up") != null);
        FeedFragmentTest.clickRow(JobSupport.viewWithText(list, "How to warm up"));

        Intent detailIntent = JobSupport.runUntilStarted(InfoDetailActivity.class);
        assertEquals(401, detailIntent.getIntExtra("KEY_I_INFO_ID", 0));
        InfoDetailActivity detail = JobSupport.open(InfoDetailActivity.class, detailIntent);
        JobSupport.runUntil("the view logged with the article's id", () -> JobSupport.serverAnswer("/getInfoStat?info_id=401").contains("\"viewCount\":1"));
        // the favourite cache is a process-wide singleton: an earlier test class may have left 401 in it
        final boolean wasFav = InfoManager.getInstance().isFavInfo(401);
        detail.onFavButtonClicked(null);
        JobSupport.runUntil("favourite toggled on the server", () -> JobSupport.serverAnswer("/info/listFavInfo").contains("\"infoId\":401") != wasFav);
        // the app's cache is updated on the request's thread after the server has answered
        JobSupport.runUntil("favourite toggled in the app", () -> InfoManager.getInstance().isFavInfo(401) != wasFav);
    }

    @Test
    public void aUsersArticlesOpenOnTheFirstTab() {
        JobSupport.startLoggedIn();
        long miaId = JobSupport.otherUser("13900000102", "Mia").optLong("id");
        // the intent FlowUtil.startUserInfos builds from another user's profile
        UserInfosActivity infos = JobSupport.open(UserInfosActivity.class, new Intent(JobSupport.context(), UserInfosActivity.class).putExtra("KEY_L_USER_ID", miaId));
        assertTrue(((RadioButton) JobSupport.view(infos, "tab0")).isChecked());
    }
}
