/*
 * Starts the first-login screen with a registration context that holds two labels, then follows it
 * to the recommendation screen it opens. The test passes once the list shows the recommendation
 * picked for each label.
 */
package com.valnovio.talrizo.module.login;

import android.content.Intent;
import android.view.View;

import com.talrizo.core.data.RegistContext;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** First login (J6): the labels chosen in the profile steps are sent, and the recommendations they pick are listed. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void theChosenLabelsPickTheRecommendedTrainings() {
        JobSupport.startLoggedIn();
        RegistContext context = new RegistContext();
        // These two labels decide which recommendations the server returns.
        context.setLabels(Arrays.asList("Office worker", "Runner"));
        // The context reaches the screen as JSON under KEY_O_REGIST_CONTEXT.
        Intent it = new Intent(JobSupport.context(), FirstLoginActivity.class).putExtra("KEY_O_REGIST_CONTEXT", JsonUtil.toJsonString(context));
        // The activity is only built, not kept, because the next screen is what the test checks.
        Robolectric.buildActivity(FirstLoginActivity.class, it).setup();

        UserTrainLabelRecommendActivity recommend = JobSupport.openStarted(UserTrainLabelRecommendActivity.class);
        View list = JobSupport.laidOut(JobSupport.view(recommend, "recycler_view"));
        // for everyone, for office workers, for runners
        JobSupport.runUntil("the recommendations listed", () -> Rows.rowWithText(list, "Core Basics") != null
                && Rows.rowWithText(list, "Full Body Burn") != null && Rows.rowWithText(list, "Abs burner") != null);
    }
}
