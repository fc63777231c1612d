/*
 * Opens the server picker screen after the same start-up steps the app runs. It checks that the
 * list adapter holds one row per server that ServerManager loaded, with ServerManager's current
 * server selected. It also checks that each server's name appears somewhere under the list view
 * and that the back button finishes the screen. The findText helper walks the view tree to find
 * each name.
 */
package com.talrizo.core.model.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.R;
import com.talrizo.core.app.AppEnvironment;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.business.config.ServerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeServerActivityTest {

    @Before
    public void setUp() {
        final Context app = RuntimeEnvironment.getApplication();
        // what the Application does at start: hand AppManager the environment, then load the servers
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
        ServerManager.getInstance().init(app);
    }

    @Test
    public void listsTheServersOfServerXmlAndItsBackButtonIsBound() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeServerActivity.class);
        ChangeServerActivity activity = Robolectric.buildActivity(ChangeServerActivity.class, intent).setup().get();
        // Idling the main looper runs anything the activity posted during setup before the adapter
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ServerBean> servers = ServerManager.getInstance().getServerList().getServers();
        assertFalse(servers.isEmpty());
        assertEquals(servers.size(), activity.adapter.getRowCount());
        // assertSame requires the adapter to hold the very object ServerManager reports as
        // current, not just an equal one.
        assertSame(ServerManager.getInstance().getCurrentServer(), activity.adapter.selectedServer);
        // each server's row shows its name
        View list = activity.findViewById(R.id.recyclerView);
        for (ServerBean server : servers) {
            // The server name doubles as the failure message, naming which server has no visible
            // row.
            assertNotNull(server.getName(), findText(list, server.getName()));
        }

        // @BindClick(name = {"back", "backButton"}) of BaseActivity, bound by resource name
        activity.findViewById(R.id.back).performClick();
        // isFinishing is true only if the click reached a handler that finished the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search from view: returns the view itself if it is a TextView with exactly this
     * text, otherwise the first match among its children in child order, or null when nothing
     * matches; contentEquals compares against any CharSequence, so styled text still matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
