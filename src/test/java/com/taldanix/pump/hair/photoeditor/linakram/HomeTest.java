/*
 * Robolectric tests of the home screen (SplashActivity) and what it launches: store and market
 * links, the share chooser, a more-apps strip filled from the local test server, photo picking by
 * camera or gallery, the permission retry, the idea categories and the exit screen. setUp resets
 * the file provider roots, starts the server, mounts storage and reports a camera before each
 * test. home(permitted) builds the activity and idles the main looper so posted work runs first.
 * The tests then act through buttons, dialogs and the popup menu, and read what was started from
 * the ShadowActivity.
 */
package com.taldanix.pump.hair.photoeditor.linakram;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldanix.pump.hair.photoeditor.linakram.Activity.Edit_photo;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.ExitMoreApp;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.MyApplication;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.SplashActivity;
import com.taldanix.pump.hair.photoeditor.linakram.Idea.ideaGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The store page prefix. The shared text is this prefix plus the app's own package, and a
     * strip item opens this prefix plus that item's package.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        // The more-apps strip test expects its names and logos from this server.
        TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera is reported present by default.
        // pickWithoutPermissionAsksAndRetriesAndWithoutCameraSaysSo turns it off to reach the
        // no-camera toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /**
     * With permitted false no storage permission is granted, so the first pick goes through a
     * permission request.
     */
    private SplashActivity home(boolean permitted) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs anything the home screen posted during setup, such as starting the strip
        // load, before a test inspects it.
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** Taps the button, then the option of the dialog it opens (earlier started screens forgotten). */
    private static void tap(Activity activity, int button, int option) {
        // Earlier started activities are cleared, so the next getNextStartedActivity only sees
        // what this tap started.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(button).performClick();
        // The looper is idled so the dialog opened by the button is showing before it is looked
        // up.
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private void menu(SplashActivity home, int item) {
        home.findViewById(R.id.imgMenu).performClick();
        // The menu opens as a popup window whose content is a ListView of MenuItem rows.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every row whose item id matches. performItemClick is given a null view, with
            // position i as both the position and the row id.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == item) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void homeOpensWithButtonsLaidOutFromTheScreen() {
        SplashActivity home = home(true);
        assertTrue(app instanceof MyApplication);
        // The expected layout is computed with integer percentages. For example, a 320-pixel width
        // gives a 64-pixel logo width and a start button x of 144.
        int width = home.getWindowManager().getDefaultDisplay().getWidth();
        int height = home.getWindowManager().getDefaultDisplay().getHeight();
        View logo = home.findViewById(R.id.menu_logo);
        assertEquals(width * 20 / 100, logo.getLayoutParams().width);
        assertEquals(height * 20 / 100, logo.getLayoutParams().height);
        assertEquals(width * 45 / 100, home.findViewById(R.id.img_lets_start).getX(), 0);
        assertEquals(width * 107 / 100, home.findViewById(R.id.img_rate_us).getY(), 0);

        home.findViewById(R.id.img_rate_us).performClick();
        // Rate opens a market: URI for the app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.img_more_app).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void menuSharesRatesAndOpensMoreApps() {
        SplashActivity home = home(true);
        ShadowActivity shadow = shadowOf(home);
        menu(home, R.id.m_share);
        // Share goes through a chooser. The wrapped SEND intent carries the store link for this
        // package as its text.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE + home.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        menu(home, R.id.m_more);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        menu(home, R.id.m_rate);
        assertEquals("market://details?id=" + home.getPackageName(), shadow.getNextStartedActivity().getDataString());

        // With checkActivities on, starting an intent nothing resolves throws. Rate then starts
        // nothing and shows the toast, whose text includes its leading space.
        shadowOf(app).checkActivities(true);
        menu(home, R.id.m_rate);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsStripShowsTheServersListAndOpensTheStorePage() {
        SplashActivity home = home(true);
        final RecyclerView strip = (RecyclerView) home.findViewById(R.id.recyclerView);
        // The strip is filled asynchronously from the server's list of three entries, with a 15000
        // limit.
        assertTrue(TestSupport.idleUntil(() -> strip.getChildCount() == 3, 15000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAdvertising).getVisibility());
        assertEquals("Sample Frames", ((TextView) strip.getChildAt(0).findViewById(R.id.home_idea_name)).getText().toString());
        assertEquals("Sample Quotes", ((TextView) strip.getChildAt(2).findViewById(R.id.home_idea_name)).getText().toString());
        final ImageView logo = (ImageView) strip.getChildAt(1).findViewById(R.id.home_idea_logo);
        // Logos load separately from the names, so the test waits for the middle item's drawable.
        assertTrue(TestSupport.idleUntil(() -> logo.getDrawable() != null, 15000));

        strip.getChildAt(1).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.example.stickers", store.getDataString());
    }

    @Test
    public void offlineHomeHidesTheStripAndBackLeaves() {
        // With no active network the home screen is treated as offline: it shows a toast, hides
        // the advertising label and leaves the strip with no adapter.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity home = home(true);
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter());

        // Offline, back finishes without starting the exit screen, unlike
        // backOpensExitScreenWhoseYesLeavesAndNoReturnsHome.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pickedPhotoFromCameraOrGalleryOpensTheEditor() throws Exception {
        SplashActivity home = home(true);
        ShadowActivity shadow = shadowOf(home);
        tap(home, R.id.img_lets_start, R.id.ll_select_from_camera);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera pick uses request code 191, and the gallery pick uses 292.
        assertEquals(191, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes into a Uri from the app's own file provider, whose authority is the
        // package name plus ".provider".
        assertEquals(home.getPackageName() + ".provider", output.getAuthority());
        // The test writes 3 bytes where the camera would write its picture. The editor's file must
        // then be 3 bytes long, which shows it gets the same file.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The result data is null, so the home screen has to rely on the output Uri it chose, not
        // on anything in the result.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(Edit_photo.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, new File(editor.getStringExtra("image_uri")).length());

        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{4, 5});
        }
        // imgStart opens the same picker dialog as img_lets_start.
        tap(home, R.id.imgStart, R.id.ll_select_from_gallery);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(292, gallery.requestCode);
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A gallery file Uri reaches the editor as that file's absolute path.
        assertEquals(picked.getAbsolutePath(), shadow.getNextStartedActivity().getStringExtra("image_uri"));

        tap(home, R.id.imgStart, R.id.ll_select_from_gallery);
        // Because tap cleared earlier intents, the next started activity is this gallery request.
        // A Uri to a missing file starts nothing and shows the toast.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picked.getParent(), "gone.jpg"))));
        assertNull(shadow.getNextStartedActivity());
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickWithoutPermissionAsksAndRetriesAndWithoutCameraSaysSo() {
        SplashActivity home = home(false);
        ShadowActivity shadow = shadowOf(home);
        tap(home, R.id.img_lets_start, R.id.ll_select_from_gallery);
        // Without permission, picking from the gallery starts a permission request instead of the
        // picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Both permissions are granted and reported as 0, which is PERMISSION_GRANTED. The home
        // screen then retries the gallery pick by itself.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(Intent.ACTION_GET_CONTENT, shadow.getNextStartedActivity().getAction());

        // With the camera feature off, choosing the camera starts nothing and shows the
        // camera_not_found toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        tap(home, R.id.img_lets_start, R.id.ll_select_from_camera);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(home.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ideasDialogOptionsOpenTheirCategory() {
        SplashActivity home = home(true);
        int[] options = {R.id.ll_love, R.id.ll_english, R.id.ll_hug, R.id.ll_hindi};
        String[] categories = {"love", "English", "hug", "Hindi"};
        for (int i = 0; i < options.length; i++) {
            // Even steps use img_ideas and odd steps use imgWhatsDp, so both buttons are covered.
            // Each option must pass its category string, with its case as written, in "url_path".
            tap(home, i % 2 == 0 ? R.id.img_ideas : R.id.imgWhatsDp, options[i]);
            Intent grid = shadowOf(home).getNextStartedActivity();
            assertEquals(ideaGrid.class.getName(), grid.getComponent().getClassName());
            assertEquals(categories[i], grid.getStringExtra("url_path"));
        }
    }

    @Test
    public void backOpensExitScreenWhoseYesLeavesAndNoReturnsHome() {
        SplashActivity home = home(true);
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Back finishes the home screen and starts ExitMoreApp.
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitMoreApp.class.getName(), exit.getComponent().getClassName());

        // Yes and no each get their own ExitMoreApp built from the same intent. Yes finishes with
        // nothing started, and no finishes and starts SplashActivity again.
        ExitMoreApp yes = Robolectric.buildActivity(ExitMoreApp.class, exit).setup().get();
        yes.findViewById(R.id.home_exit_yes).performClick();
        assertTrue(yes.isFinishing());
        assertNull(shadowOf(yes).getNextStartedActivity());

        ExitMoreApp no = Robolectric.buildActivity(ExitMoreApp.class, exit).setup().get();
        no.findViewById(R.id.home_exit_no).performClick();
        assertTrue(no.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(no).getNextStartedActivity().getComponent().getClassName());
    }
}
