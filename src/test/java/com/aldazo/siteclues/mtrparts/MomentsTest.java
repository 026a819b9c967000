/*
 * Drives the moments flow end to end: a retailer logs in with location granted and a camera app
 * registered, opens the moments screen, takes photos into category slots and uploads them.
 * takePhoto answers each capture intent with a 120 by 90 bitmap. upload returns the album list
 * once the previous-uploads strip is visible. The sales tests reuse both helpers. installCamera
 * must run before any slot is tapped, since the capture intent needs an activity to resolve to.
 */
package com.aldazo.siteclues.mtrparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.fragment.AddMomentsFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.CaptureMomentFragment;
import com.aldazo.siteclues.mtrparts.views.fragment.FullScreenDialog;
import com.aldazo.siteclues.mtrparts.views.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MomentsTest extends AppTestBase {

    /** The camera app is the host's part: it answers the capture intent with a photo. */
    static void installCamera() {
        // Registers a resolver entry for ACTION_IMAGE_CAPTURE so that the app finds an activity to
        // handle the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Taps a slot and answers the camera intent with a photo. */
    static void takePhoto(Activity activity, int slot) {
        click(activity, slot);
        // The next intent the activity started must be the capture request, which is then answered
        // as its result.
        Intent capture = started(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The bitmap goes under the "data" extra, the key under which a camera app returns its
        // thumbnail.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, photo);
        idle();
        // A drawable in the slot shows that the result reached the fragment and was bound to that
        // same slot.
        assertNotNull(((ImageView) activity.findViewById(slot)).getDrawable());
    }

    /** Uploads the photos taken, and waits for the moments screen to show its albums again. */
    static RecyclerView upload(FragmentActivity activity, String message) {
        click(activity, R.id.fab_upload_image);
        // The snackbar text carries the photo count, for example "3 photos uploaded." after three
        // slots were filled.
        waitForSnackbar(activity, message);
        fragment(activity, AddMomentsFragment.class);
        View strip = activity.findViewById(R.id.cv_previous_upload_container);
        // The album list is returned only after its container turns visible, so callers can go on
        // to wait for its children.
        waitFor(() -> strip.getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.rv_previous_upload);
    }

    /** Logs the retailer in, on a phone with a camera and its location allowed, and opens the moments screen. */
    private MainActivity openMoments() {
        // Both location permissions are granted before login, so the moments screen finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        installCamera();
        MainActivity main = login(RETAILER_MOBILE, "retail123", MainActivity.class);
        click(main, R.id.ll_add_moment);
        fragment(main, AddMomentsFragment.class);
        return main;
    }

    @Test
    public void photosAreTakenUploadedAndViewedFullScreen() {
        MainActivity main = openMoments();
        idle();
        // With nothing uploaded yet, the previous-uploads strip starts hidden.
        assertEquals(View.GONE, main.findViewById(R.id.cv_previous_upload_container).getVisibility());
        click(main, R.id.container_signage);
        fragment(main, CaptureMomentFragment.class);
        // Two photos go into signage slots and one into a misc slot, giving three uploads in two
        // categories.
        takePhoto(main, R.id.iv_signage1);
        takePhoto(main, R.id.iv_signage2);
        takePhoto(main, R.id.iv_misc1);

        RecyclerView albums = upload(main, "3 photos uploaded.");
        // Two albums result, one per category; the first row is Signage, holding its 2 photos.
        waitFor(() -> albums.getChildCount() == 2);
        assertEquals("Signage", text(main, R.id.tv_cat_name));
        assertEquals("2", text(main, R.id.tv_image_count));

        click(albums.getChildAt(0).findViewById(R.id.main_container));
        // The lambda yields null until the dialog is attached under its tag, so waitFor ends by
        // returning the dialog itself.
        FullScreenDialog viewer = waitFor(() -> (FullScreenDialog) main.getSupportFragmentManager().findFragmentByTag(FullScreenDialog.TAG));
        // The pager exists only after the dialog's view is built, hence the null check inside the
        // wait.
        ViewPager pages = waitFor(() -> viewer.getView() == null ? null : viewer.getView().findViewById(R.id.vp_full_screen));
        // The pager pages through the album's two Signage photos.
        assertEquals(2, pages.getAdapter().getCount());
    }

    @Test
    public void aRetakeReplacesThePhotoAndLateRepliesFindTheScreensGone() {
        MainActivity main = openMoments();
        click(main, R.id.container_signage);
        fragment(main, CaptureMomentFragment.class);
        takePhoto(main, R.id.iv_signage1);
        // Taking signage1 twice replaces its photo, so only two photos are uploaded, not three.
        takePhoto(main, R.id.iv_signage1);
        takePhoto(main, R.id.iv_signage2);

        // The upload is tapped and the screen left before the reply comes; the upload still lands,
        // as the album count of 2 shows.
        leaveBeforeReply(() -> click(main, R.id.fab_upload_image), main::onBackPressed);
        fragment(main, AddMomentsFragment.class);
        waitFor(() -> main.findViewById(R.id.cv_previous_upload_container).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.tv_image_count));
        main.onBackPressed();
        fragment(main, HomeFragment.class);
        // Opening moments and backing out before its reply must leave the home screen in place
        // when the late reply arrives.
        leaveBeforeReply(() -> click(main, R.id.ll_add_moment), main::onBackPressed);
        fragment(main, HomeFragment.class);
    }
}
