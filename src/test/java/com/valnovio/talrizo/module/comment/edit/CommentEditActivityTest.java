/*
 * Tests the comment editor directly with Robolectric rather than through JobSupport. setUp gives
 * AppManager a fixed test AppEnvironment and empties CommentCache before each test, so a draft
 * from one test cannot reach another. The draft test types into the editor for feed 7 and stops
 * it, then reads the draft back from the cache and from a new editor. It also checks that feed 8
 * starts empty. open() builds each editor from a feed-id extra and runs setup on it.
 */
package com.valnovio.talrizo.module.comment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.talrizo.core.app.AppEnvironment;
import com.talrizo.core.app.AppManager;
import com.valnovio.talrizo.business.CommentCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J33: the comment editor keeps an unsent comment as the target's draft and shows it again. */
@RunWith(RobolectricTestRunner.class)
public class CommentEditActivityTest {

    @Before
    public void setUp() {
        final Context app = RuntimeEnvironment.getApplication();
        // AppManager is initialised before any activity is built, with an environment whose every
        // method returns a fixed test value.
        AppManager.getInstance().init(new AppEnvironment() {
            public Context getApplicationContext() { return app; }
            public String getPlatform() { return "android"; }
            public String getAppVersion() { return "1.0"; }
            public String getAppId() { return "test"; }
            public boolean isDebugMode() { return true; }
            public boolean isProduction() { return false; }
            public boolean userServerToAuth() { return false; }
            public boolean isTestEnv() { return true; }
        });
        CommentCache.getInstance().clearAll();
    }

    @Test
    public void unsentFeedCommentStaysAsDraftAndComesBack() {
        ActivityController<CommentEditActivity> first = open(7L);
        // Send starts disabled while the text is empty and turns on once text is typed.
        assertFalse(first.get().sendView.isEnabled());
        first.get().editText.setText("nice run");
        assertTrue(first.get().sendView.isEnabled());
        // "nice run" is 8 characters, so the counter reads 8/200.
        assertEquals("8/200", first.get().countView.getText().toString());
        // The cache is read only after pause and stop, the lifecycle steps this test relies on to
        // store the draft.
        first.pause().stop();

        assertEquals("nice run", CommentCache.getInstance().getFeedCommentCache(7L, null).getComment());
        assertEquals("nice run", open(7L).get().editText.getText().toString());
        // Feed 8 has no draft, which shows that drafts are kept per target id and not shared.
        assertEquals("", open(8L).get().editText.getText().toString());
    }

    @Test
    public void withoutATargetTheEditorCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentEditActivity.class);
        // setup() runs the full create-to-resume cycle; with no feed id in the intent the editor
        // is already finishing by its end.
        assertTrue(Robolectric.buildActivity(CommentEditActivity.class, intent).setup().get().isFinishing());
    }

    private static ActivityController<CommentEditActivity> open(long feedId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentEditActivity.class).putExtra("KEY_L_FEED_ID", feedId);
        return Robolectric.buildActivity(CommentEditActivity.class, intent).setup();
    }
}
