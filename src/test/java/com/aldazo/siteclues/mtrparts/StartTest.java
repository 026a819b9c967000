package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.aldazo.siteclues.mtrparts.views.activity.AppIntroActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchWithCameraGrantedOpensTheIntro() {
        AppIntroActivity intro = next(launch(), AppIntroActivity.class);
        assertEquals(intro.getString(R.string.next), text(intro, R.id.btn_next));
    }

    /** The hand-kept R of CardView keeps its ids, and each names its own resource. */
    @Test
    public void cardViewIdsNameTheirResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : androidx.cardview.R.class.getDeclaredClasses()) {
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                String name = resources.getResourceEntryName(field.getInt(null));
                assertEquals(field.getName(), type.getSimpleName().equals("style") ? name.replace('.', '_') : name);
                assertEquals(type.getSimpleName(), resources.getResourceTypeName(field.getInt(null)));
                checked++;
            }
        }
        assertTrue(checked > 20);
    }
}
