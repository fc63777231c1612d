/*
 * Drives the combined search. Each step types a keyword into editText, clicks menuSearch and polls
 * for a title in the tab shown. The first test runs four searches in order on one screen (program,
 * eating video, lowercase key, nothing), so each one replaces the results before it. Other tests
 * check that a prompt search returns to the All tab and that the Shop tab's no-result view follows
 * its own results. The last creates 21 users while logged out and logs in before checking that the
 * users tab reaches its second page.
 */
package com.valnovio.talrizo.module.search.combine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.program.ProgramPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J38: the combined search (the home's search button) shows a program found by the keyword in
 * its All tab, with the hot keys put away, and the program opens from there; a video of any of
 * the video categories is found; a lowercase key finds a capitalised title; a keyword that finds nothing says so.
 * A search from the prompt while another tab is open goes back to the All tab, shown checked. The
 * Shop tab's no-result view follows the search it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aProgramFoundInTheAllTabOpens() {
        JobSupport.startLoggedIn();
        // the intent FlowUtil.startSearch builds
        final SearchActivity search = JobSupport.open(SearchActivity.class, new Intent(JobSupport.context(), SearchActivity.class));
        ((EditText) JobSupport.view(search, "editText")).setText("Core");
        JobSupport.view(search, "menuSearch").performClick();
        JobSupport.runUntil("the program is in the All tab", () -> JobSupport.viewWithText(search, "Core Basics") != null);
        assertFalse("the hot keys are put away", JobSupport.view(search, "hotKeys").isShown());

        // The title's parent is the result item, whose itemImage takes the click that opens the
        // preview.
        View item = (View) JobSupport.viewWithText(search, "Core Basics").getParent();
        JobSupport.view(item, "itemImage").performClick();
        // The preview intent must carry program id 1; the 0 default means the extra was missing.
        assertEquals(1, JobSupport.runUntilStarted(ProgramPreviewActivity.class).getIntExtra("KEY_I_PROGRAM_ID", 0));

        ((EditText) JobSupport.view(search, "editText")).setText("meal");
        JobSupport.view(search, "menuSearch").performClick();
        JobSupport.runUntil("the eating video (the second category asked) is in the All tab", () -> JobSupport.viewWithText(search, "A post-workout meal") != null);

        ((EditText) JobSupport.view(search, "editText")).setText("sleep");
        JobSupport.view(search, "menuSearch").performClick();
        // The key is lowercase while the title starts with a capital, so case-sensitive matching
        // fails this step.
        JobSupport.runUntil("the article is found whatever the case", () -> JobSupport.viewWithText(search, "Sleep and recovery") != null);

        ((EditText) JobSupport.view(search, "editText")).setText("xyzq");
        JobSupport.view(search, "menuSearch").performClick();
        // Both the noResult view being shown and the text are required, so a hidden view that
        // still holds the text does not pass.
        JobSupport.runUntil("nothing found says so", () -> JobSupport.view(search, "noResult").isShown()
                && JobSupport.viewWithText(search, "No result") != null);
    }

    @Test
    public void aSearchFromThePromptGoesBackToTheAllTab() {
        JobSupport.startLoggedIn();
        final SearchActivity search = JobSupport.open(SearchActivity.class, new Intent(JobSupport.context(), SearchActivity.class));
        ((EditText) JobSupport.view(search, "editText")).setText("abs");
        JobSupport.view(search, "menuSearch").performClick();
        JobSupport.runUntil("abs is found", () -> JobSupport.viewWithText(search, "Abs burner") != null);
        // Moves to the Articles tab, where abs finds nothing, so the next search starts from a tab
        // other than All.
        JobSupport.view(search, "tabInfo").performClick();
        JobSupport.runUntil("the Articles tab finds none", () -> JobSupport.viewWithText(search, "No result") != null);
        JobSupport.view(search, "clearInput").performClick();
        ((EditText) JobSupport.view(search, "editText")).setText("warm");
        JobSupport.view(search, "menuSearch").performClick();
        JobSupport.runUntil("the All tab holds the new results", () -> JobSupport.viewWithText(search, "How to warm up") != null);
        // The new search must also check the All tab, not just fill it behind the Articles tab.
        assertTrue("the All tab is checked", ((RadioButton) JobSupport.view(search, "tabAll")).isChecked());
    }

    @Test
    public void theShopTabsNoResultFollowsItsOwnSearch() {
        JobSupport.startLoggedIn();
        final SearchActivity search = JobSupport.open(SearchActivity.class, new Intent(JobSupport.context(), SearchActivity.class));
        ((EditText) JobSupport.view(search, "editText")).setText("rope");
        JobSupport.view(search, "menuSearch").performClick();
        JobSupport.view(search, "tabShop").performClick();
        JobSupport.runUntil("the shop item is found", () -> JobSupport.viewWithText(search, "Jump rope") != null);
        // Checked while an item shows, so the empty search below proves the view turns from hidden
        // to shown on the same tab.
        assertFalse("a found item says no 'No result'", JobSupport.view(search, "noResult").isShown());

        ((EditText) JobSupport.view(search, "editText")).setText("xyzq");
        JobSupport.view(search, "menuSearch").performClick();
        JobSupport.runUntil("nothing found says so", () -> JobSupport.viewWithText(search, "No result") != null);
    }

    @Test
    public void theUsersTabLoadsTheNextPageOfUsers() {
        JobSupport.startLoggedOut();
        // Creates Pacer 1 to Pacer 21 with numbers 13900000201 to 13900000221, where %02d pads i
        // to two digits. 21 is one more than a page of twenty.
        for (int i = 1; i <= 21; i++) JobSupport.otherUser(String.format("139000002%02d", i), "Pacer " + i);
        JobSupport.login(JobSupport.MOBILE, JobSupport.PASSWORD);
        final SearchActivity search = JobSupport.open(SearchActivity.class, new Intent(JobSupport.context(), SearchActivity.class));
        ((EditText) JobSupport.view(search, "editText")).setText("Pacer");
        JobSupport.view(search, "menuSearch").performClick();
        JobSupport.view(search, "tabUser").performClick();
        JobSupport.runUntil("the users tab", () -> search.userFragment.getView() != null);
        final androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) JobSupport.view(search.userFragment.getView(), "listView");
        // newest first: a page of twenty, then the next page holds the first of them
        JobSupport.runUntil("the next page ends the list", () -> {
            JobSupport.laidOut(list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            JobSupport.laidOut(list);
            return JobSupport.viewWithText(list, "Pacer 1") != null;
        });
    }
}
