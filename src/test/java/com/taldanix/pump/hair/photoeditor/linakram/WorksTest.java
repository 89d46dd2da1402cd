/*
 * Tests the share screen, the My works grid and the full-photo viewer on PNG files written
 * straight into the saved-works directory. saveWorks gives each file its own width and a staggered
 * modification time. This lets a view's work be identified by its bitmap width, or by the file
 * name in a cell's FrameItem tag. Each test builds activities with Robolectric, clicks views, runs
 * the main looper and inspects started intents, dialogs and files. setUp clears FileProvider's
 * cached roots, mounts storage, grants storage permissions and installs one extra package.
 */
package com.taldanix.pump.hair.photoeditor.linakram;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldanix.pump.hair.photoeditor.linakram.Activity.ImageViewsActivity;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.MyWorksActivity;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.SharePhoto;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.SplashActivity;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.model.FrameItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share screen, My works and the photo viewer, on works saved into the saved-works folder. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    /**
     * Granted in setUp; the permission test denies them again.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by saveWorks; works[i] is the file for work i.
     */
    private File[] works;

    @Before
    public void setUp() throws Exception {
        // Cleared first, so Uris built in this test point into this test's storage.
        TestSupport.forgetFileProviderRoots();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(STORAGE);
        // The share screen test expects this package's button to be visible and share_facebook to
        // be gone.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
    }

    /** Work i: a PNG 20 + i pixels wide, saved a minute before work i - 1 (so listed after it). */
    private void saveWorks(int count) throws IOException {
        File dir = new File(AppUtils.getSaveDirectory(null, true));
        works = new File[count];
        for (int i = 0; i < count; i++) {
            works[i] = new File(dir, "work" + i + ".png");
            // Written with the JVM's ImageIO at width 20 + i and height 10; for example, work9 is
            // 29 wide, which waitShown uses to recognise it.
            ImageIO.write(new BufferedImage(20 + i, 10, BufferedImage.TYPE_INT_RGB), "png", works[i]);
            // Times step back one minute per index, so work0 is newest. setLastModified must
            // succeed, or the listing order the tests expect is not set up.
            assertTrue(works[i].setLastModified(1600000000000L - i * 60000L));
        }
    }

    /**
     * Returns -1 when nothing or a non-bitmap drawable is shown, which never equals a real width.
     */
    private static int shownWidth(Activity activity, int id) {
        Object d = ((ImageView) activity.findViewById(id)).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b == null ? -1 : b.getWidth();
    }

    private static void waitShown(Activity activity, int id, int width) {
        // Fails with the expected width in the message if it is not shown within 10 s.
        assertTrue("shows " + width, TestSupport.idleUntil(() -> shownWidth(activity, id) == width, 10000));
    }

    private static void idle() {
        // Runs only tasks already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Null for an empty cell; otherwise the file name of the FrameItem's imagePath.
     */
    private String tag(Activity activity, int id) {
        FrameItem item = (FrameItem) activity.findViewById(id).getTag();
        return item == null ? null : new File(item.imagePath).getName();
    }

    private static String page(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_page)).getText().toString();
    }

    private static void assertSendsWork0(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // Only the Uri's ending is checked, so a file Uri and a content Uri both pass.
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/work0.png"));
    }

    private static void assertChooserSendsWork0(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the same send intent in EXTRA_INTENT.
        assertSendsWork0((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    private MyWorksActivity openMyWorks() {
        MyWorksActivity activity = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        idle();
        return activity;
    }

    /** My works on count saved works, a tap on a cell, and the viewer it asks for. */
    private ImageViewsActivity openViewer(int count, int cellId, int width) throws IOException {
        // Builds the viewer from the very intent My works started, then waits until its full photo
        // is the expected width.
        saveWorks(count);
        MyWorksActivity myWorks = openMyWorks();
        click(myWorks, cellId);
        Intent intent = shadowOf(myWorks).getNextStartedActivity();
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        waitShown(viewer, R.id.imgFullPhoto, width);
        return viewer;
    }

    private SharePhoto openShare() throws IOException {
        saveWorks(1);
        return Robolectric.buildActivity(SharePhoto.class,
                new Intent(app, SharePhoto.class).putExtra("image_uri", works[0].getAbsolutePath())).setup().get();
    }

    @Test
    public void shareScreenShowsImageAndSendsItToInstalledAppsOrAnyApp() throws IOException {
        SharePhoto activity = openShare();
        ImageView image = (ImageView) activity.findViewById(R.id.img_share);
        // The image loads in the background, so the test waits up to 10 s for a drawable.
        assertTrue(TestSupport.idleUntil(() -> image.getDrawable() != null, 10000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share_facebook).getVisibility());

        click(activity, R.id.share_whatup);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The share goes straight to the installed package.
        assertEquals("com.whatsapp", sent.getPackage());
        assertSendsWork0(sent);

        click(activity, R.id.share_other);
        // share_other wraps the same send in a chooser instead of naming a package.
        assertChooserSendsWork0(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareScreenBackClosesAndHomeOpensFreshHome() throws IOException {
        SharePhoto first = openShare();
        click(first, R.id.imgBack);
        assertTrue(first.isFinishing());

        SharePhoto second = openShare();
        click(second, R.id.imgHome);
        Intent home = shadowOf(second).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // The mask keeps only these two bits, so other flags on the home intent do not matter.
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(fresh, home.getFlags() & fresh);
        assertTrue(second.isFinishing());
    }

    @Test
    public void myWorksShowsNineAPageAndPagesWithinBounds() throws IOException {
        // With 11 works, page 1 holds work0 to work8 and page 2 holds work9 and work10, leaving
        // image03 onward empty.
        saveWorks(11);
        MyWorksActivity activity = openMyWorks();
        assertEquals("1", page(activity));
        assertEquals("work0.png", tag(activity, R.id.image01));
        assertEquals("work8.png", tag(activity, R.id.image09));
        // work8 is 28 wide, so this waits for the ninth cell's thumbnail to load.
        waitShown(activity, R.id.image09, 28);

        click(activity, R.id.frm_next);
        assertEquals("2", page(activity));
        assertEquals("work9.png", tag(activity, R.id.image01));
        assertEquals("work10.png", tag(activity, R.id.image02));
        assertNull(tag(activity, R.id.image03));
        // Next on the last page stays on page 2.
        click(activity, R.id.frm_next);
        assertEquals("2", page(activity));

        // Previous twice from page 2 stops at page 1.
        click(activity, R.id.frm_previous);
        click(activity, R.id.frm_previous);
        assertEquals("1", page(activity));
        assertEquals("work0.png", tag(activity, R.id.image01));
    }

    @Test
    public void myWorksShowsEmptyTextWhenThereAreNoWorks() {
        MyWorksActivity activity = openMyWorks();
        TextView empty = (TextView) activity.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_download), empty.getText().toString());
    }

    @Test
    public void myWorksTapWithoutStoragePermissionAsksForIt() throws IOException {
        saveWorks(1);
        // Permissions are denied after the files are written, and the grid is then opened without
        // them.
        shadowOf(app).denyPermissions(STORAGE);
        MyWorksActivity activity = openMyWorks();
        click(activity, R.id.image01);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(AppConstants.STORAGE_PERMISSION, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void tapOpensViewerOnThatWorkAndMyWorksReloadsOnReturn() throws IOException {
        // With 10 works, the first cell of page 2 is work9, passed as start "9" with request code
        // 555.
        saveWorks(10);
        MyWorksActivity activity = openMyWorks();
        click(activity, R.id.frm_next);
        click(activity, R.id.image01);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(555, started.requestCode);
        assertEquals(ImageViewsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("9", started.intent.getStringExtra("start"));

        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, started.intent).setup().get();
        waitShown(viewer, R.id.imgFullPhoto, 29);
        // Deleting from the viewer removes the file at once, but My works stays on page 2 until
        // the result arrives.
        click(viewer, R.id.frmDownload);
        assertFalse(works[9].exists());
        assertEquals("2", page(activity));

        // On the result My works reloads. With only 9 works left it drops back to page 1, with
        // work8 in the last cell.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("1", page(activity));
        assertEquals("work8.png", tag(activity, R.id.image09));
    }

    @Test
    public void viewerStepsNextAndPreviousWithinBounds() throws IOException {
        // Widths 20, 21 and 22 stand for work0 to work2; the viewer starts on work1. Next twice
        // stops at 22, and previous three times stops at 20.
        ImageViewsActivity viewer = openViewer(3, R.id.image02, 21);
        int[][] steps = {{R.id.frm_next, 22}, {R.id.frm_next, 22}, {R.id.frm_previous, 21},
                {R.id.frm_previous, 20}, {R.id.frm_previous, 20}};
        for (int[] step : steps) {
            click(viewer, step[0]);
            waitShown(viewer, R.id.imgFullPhoto, step[1]);
            if (step[1] == 22) { // the last photo
                assertArrow(viewer, R.id.img_next, "#4D4D4D");
                assertArrow(viewer, R.id.img_previous, "#FFFFFF");
            }
        }
        // start and total alone, with no path, are enough to open work1.
        Intent onIndexAlone = new Intent(app, ImageViewsActivity.class).putExtra("start", "1").putExtra("total", "3");
        waitShown(Robolectric.buildActivity(ImageViewsActivity.class, onIndexAlone).setup().get(), R.id.imgFullPhoto, 21);
    }

    private static void assertArrow(Activity viewer, int id, String colour) {
        assertEquals(new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) viewer.findViewById(id)).getColorFilter());
    }

    @Test
    public void viewerDeleteRemovesFileMovesOnAndClosesWhenNoneLeft() throws IOException {
        // Deleting the first work shows the next one, 21 wide; deleting again shows work2.
        // Deleting the last work closes the viewer.
        ImageViewsActivity viewer = openViewer(3, R.id.image01, 20);
        click(viewer, R.id.frmDownload);
        assertFalse(works[0].exists());
        waitShown(viewer, R.id.imgFullPhoto, 21); // the second, now first
        click(viewer, R.id.frmDownload);
        waitShown(viewer, R.id.imgFullPhoto, 22);
        assertFalse(viewer.isFinishing());

        click(viewer, R.id.frmDownload);
        assertFalse(works[2].exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    @Config(shadows = TestSupport.ShadowScanner.class)
    public void viewerSetAsOpensSetAsChooserForTheWork() throws IOException {
        // The scanner shadow reports each scanned file's own Uri, which the ATTACH_DATA intent in
        // the chooser must carry.
        ImageViewsActivity viewer = openViewer(1, R.id.image01, 20);
        click(viewer, R.id.frmSetAsWallpaper);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(works[0]), attach.getData());
    }

    @Test
    public void viewerShareDialogButtonsSendTheImage() throws IOException {
        ImageViewsActivity viewer = openViewer(1, R.id.image01, 20);
        click(viewer, R.id.frmShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The share dialog hides share_instagram.
        assertEquals(View.GONE, dialog.findViewById(R.id.share_instagram).getVisibility());
        dialog.findViewById(R.id.share_whatup).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "Please wait..." while the target app is open
        ShadowActivity.IntentForResult sent = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertSendsWork0(sent.intent);
        assertTrue(sent.requestCode >= 0); // started for a result, so the viewer hears of the return
        shadowOf(viewer).receiveResult(sent.intent, Activity.RESULT_CANCELED, null); // back from the target app
        idle();
        // Returning from the target app dismisses the wait dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(viewer, R.id.frmShare);
        // share_other in the dialog starts its chooser directly, not for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        idle();
        assertChooserSendsWork0(shadowOf(viewer).getNextStartedActivity());
    }
}
