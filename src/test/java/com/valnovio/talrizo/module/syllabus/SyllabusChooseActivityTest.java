package com.valnovio.talrizo.module.syllabus;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J23: choosing a plan lists the server's two templates (between header and footer); one opens its preview. */
@RunWith(RobolectricTestRunner.class)
public class SyllabusChooseActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void templatesListedAndPreviewOpens() {
        JobSupport.startLoggedIn();
        SyllabusChooseActivity choose = Robolectric.buildActivity(SyllabusChooseActivity.class,
                new Intent(JobSupport.context(), SyllabusChooseActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) JobSupport.view(choose, "recyclerView");
        JobSupport.runUntil("templates listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        JobSupport.view(Rows.row(list, 1), "imageContainer").performClick();
        JobSupport.runUntilStarted(SyllabusPreviewActivity.class);
    }
}
