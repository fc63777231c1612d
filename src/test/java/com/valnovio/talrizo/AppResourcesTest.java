package com.valnovio.talrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.XmlResourceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashSet;
import java.util.Set;

/** The rules the app's resources keep for the code that reads them by number, by index or by asset path. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    private static Set<Integer> idsIn(Context context, int layout) throws Exception {
        Set<Integer> ids = new HashSet<>();
        XmlResourceParser parser = context.getResources().getLayout(layout);
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG) {
                int id = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
                if (id != 0) ids.add(id);
            }
        }
        return ids;
    }

    /** @BindClick(number) in these screens binds only if their layouts hold a view with that number. */
    @Test
    public void numbersBoundByClickNameViewsOfTheirScreens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[][] screens = {
                {R.layout.menus, 2131296885, 2131296829, 2131297153, 2131297151, 2131297154, 2131297152, 2131297326,
                        2131297322, 2131297081, 2131297082, 2131297102, 2131297067, 2131297319, 2131297108, 2131297112,
                        2131297074, 2131297093, 2131297079, 2131297118, 2131297125, 2131297083},
                {R.layout.splash_login2, 2131296891},
                {R.layout.activity_regist, 2131298376},
                {R.layout.fragment_login_train_identity, 2131296868},
                {R.layout.fragment_login_trainintent, 2131296868},
                {R.layout.login_fill_guide, 2131296917},
                {R.layout.program_comment_all, 2131296519, 2131296555},
                {R.layout.program_desc, 2131296519},
                {R.layout.program_daily_all, 2131296519},
        };
        for (int[] screen : screens) {
            Set<Integer> ids = idsIn(context, screen[0]);
            for (int i = 1; i < screen.length; i++) {
                assertTrue(context.getResources().getResourceEntryName(screen[0]) + " lacks " + screen[i], ids.contains(screen[i]));
            }
        }
        // MenusActivity binds the same view by name and by number
        assertEquals(2131296885, R.id.followsButton);
    }

    /** NavBar, PickerView(One/Two) and CommentBar read their attributes by position. */
    @Test
    public void attributesReadByIndexKeepTheirPositions() {
        assertEquals(2, R.styleable.navbar_navLayout);
        assertEquals(8, R.styleable.navbar_navStyle);
        assertEquals(10, R.styleable.navbar_navTitleColor);
        assertEquals(6, R.styleable.pickerView_pickerLayout);
        assertEquals(8, R.styleable.pickerView_pickerShowMask);
        assertEquals(12, R.styleable.pickerView_pickerTextSizeMax);
        assertEquals(1, R.styleable.commentBar_commentBarShowPraise);
        assertEquals(0, R.styleable.dropDownOnTopMenu_menuItems);
    }

    /** AudioUtil and VoicePlayer open clips with openFd, which needs them stored uncompressed (and in the package). */
    @Test
    public void spokenNumbersOpenAsUncompressedAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int n = 1; n <= 120; n++) {
            // not closed: closing a descriptor under Robolectric needs --add-opens java.base/java.io
            AssetFileDescriptor fd = context.getAssets().openFd("audio/num/" + n + ".mp3");
            assertTrue(fd.getLength() > 0);
        }
        assertTrue(context.getAssets().openFd("audio/music/Main-High Intensity.mp3").getLength() > 0);
        assertTrue(context.getAssets().openFd("audio/0.mp3").getLength() > 0);
        // names this aapt refuses, added to the package after it (build/resources.sh)
        for (String clip : new String[] {"点", "十", "百", "千", "万", "完成", "跑步"}) {
            assertTrue(context.getAssets().openFd("audio/" + clip + ".mp3").getLength() > 0);
        }
    }
}
