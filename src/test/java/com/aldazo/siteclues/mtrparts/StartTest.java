/*
 * Checks start-up pieces: a first launch leads to the intro screen, the progress overlay fades in
 * and out, and each resource id in CardView's R class names a resource of its own name and type.
 */
package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import com.aldazo.siteclues.mtrparts.utility.ProgressViewUtils;
import com.aldazo.siteclues.mtrparts.views.activity.AppIntroActivity;
import com.aldazo.siteclues.mtrparts.views.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchWithCameraGrantedOpensTheIntro() {
        // launch() starts the app, and next expects the intro as the following screen; its button
        // reads Next.
        AppIntroActivity intro = next(launch(), AppIntroActivity.class);
        assertEquals(intro.getString(R.string.next), text(intro, R.id.btn_next));
    }

    /** The overlay that covers a screen while a request runs fades in, and out again. */
    @Test
    public void theProgressOverlayShowsAndHides() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View overlay = login.findViewById(R.id.element_progress_overlay);
        ProgressViewUtils.show(overlay);
        // 300 ms of main-looper time lets the fade run to its end before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The shown overlay settles at 0.6 alpha, within 0.01.
        assertEquals(0.6f, overlay.getAlpha(), 0.01f);
        ProgressViewUtils.hide(overlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** The hand-kept R of CardView keeps its ids, and each names its own resource. */
    @Test
    public void cardViewIdsNameTheirResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : androidx.cardview.R.class.getDeclaredClasses()) {
            // styleable fields hold attribute arrays and indexes rather than single resource ids,
            // so they are skipped.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                String name = resources.getResourceEntryName(field.getInt(null));
                // Style entry names use dots where field names use underscores, so a style named
                // A.B must sit in a field named A_B.
                assertEquals(field.getName(), type.getSimpleName().equals("style") ? name.replace('.', '_') : name);
                // The id must also resolve to a resource of the class's own type, such as an id in
                // color pointing at a color.
                assertEquals(type.getSimpleName(), resources.getResourceTypeName(field.getInt(null)));
                checked++;
            }
        }
        // More than 20 fields must have been compared, so a pass that checked nothing at all
        // fails.
        assertTrue(checked > 20);
    }
}
