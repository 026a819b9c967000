/*
 * Walks a first launch through the permission prompt and the intro to the login screen, saving
 * each screen as a PNG and printing its visible texts. start grants the camera permission in the
 * shadow, calls the splash activity's result callback directly, and lets three seconds of looper
 * time pass. It then follows each started activity with next. show numbers the files in the order
 * they are taken.
 */
package com.aldazo.siteclues.mtrparts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldazo.siteclues.mtrparts.views.activity.AppIntroActivity;
import com.aldazo.siteclues.mtrparts.views.activity.LoginActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The app's start on its host, Robolectric: launches SplashActivity as a phone's launcher does,
 * against the backend stand-in, grants the camera permission at the prompt as the user would,
 * and follows the app to the login screen. Each screen reached is saved as a screenshot under
 * target/screens and its texts are printed. Run: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    /**
     * Counts screenshots and prefixes the file names, so they sort in capture order:
     * 1-permission.png, 2-intro.png, 3-login.png.
     */
    private int shots = 0;

    @Test
    public void start() throws IOException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog permission = waitForDialog(R.id.tv_ok);
        show("permission", permission.getWindow().getDecorView());
        click(permission, R.id.tv_ok);
        // Granted in the shadow before the callback runs, so any permission check the callback
        // makes sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        splash.onRequestPermissionsResult(2000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs main-thread work posted with delays of up to three seconds before the next activity
        // is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity intro = next(splash, AppIntroActivity.class);
        show("intro", intro.getWindow().getDecorView());
        click(intro, R.id.btn_skip);
        Activity login = next(intro, LoginActivity.class);
        show("login", login.getWindow().getDecorView());
    }

    private void show(String name, View view) throws IOException {
        // A second of idling lets pending layout and posted work finish, so the view has its size
        // before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++shots) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + name + " (" + file + ")");
        print(view);
    }

    private static void print(View view) {
        // Hidden views are skipped with all their children, and empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
