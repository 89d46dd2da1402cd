/*
 * Robolectric tests of the idea screens. ideaGrid shows a category six thumbnails per page and
 * wraps at both ends. IdeaWall shows one image full size and can step, pinch-zoom, download,
 * delete, set as and share. Images come from the local test server: image n of a category is its
 * prefix plus n plus ").jpg", and served fetches these bytes so saved files can be compared byte
 * for byte. Progress bars going GONE mark finished loads, and the tests wait on them. offline()
 * removes the active network to bring up the "No connection" alert.
 */
package com.taldanix.pump.hair.photoeditor.linakram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.Idea.IdeaWall;
import com.taldanix.pump.hair.photoeditor.linakram.Idea.ideaGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdeasTest {
    /**
     * The love category prefix, as ideaGrid passes it in "imgurl_name". "%20(" is an encoded space
     * followed by an opening parenthesis.
     */
    private static final String LOVE = "http://media.example/idea/love/1%20(";
    /**
     * IMAGES and BARS are parallel: entry i is tile i's image and its progress bar.
     */
    private static final int[] IMAGES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private static final int[] BARS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03,
            R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes both screens treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static ideaGrid grid(String category) {
        return Robolectric.buildActivity(ideaGrid.class, new Intent().putExtra("url_path", category)).setup().get();
    }

    private static IdeaWall wall(int position) {
        Intent intent = new Intent().putExtra("imgposition", position).putExtra("imgurl_name", LOVE);
        return Robolectric.buildActivity(IdeaWall.class, intent).setup().get();
    }

    private static boolean gone(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    /**
     * True only when all six tile bars are GONE. progressBar00 is checked separately.
     */
    private static boolean tilesDone(Activity a) {
        for (int bar : BARS) {
            if (!gone(a, bar)) {
                return false;
            }
        }
        return true;
    }

    private static boolean wallLoaded(Activity a) {
        return gone(a, R.id.progress) && ((ImageView) a.findViewById(R.id.imgFullPhoto)).getDrawable() != null;
    }

    /** Taps a tile and returns the image number it opens IdeaWall on. */
    private static int tile(Activity grid, int tile) {
        grid.findViewById(tile).performClick();
        // -99 marks a missing extra, so it cannot be confused with an image number.
        return shadowOf(grid).getNextStartedActivity().getIntExtra("imgposition", -99);
    }

    private static void assertConnectionAlert() {
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Clicks, waits for the save, returns the saved file (the only one in the save folder). */
    private static File save(Activity wall, int id) {
        wall.findViewById(id).performClick();
        // The delete control appears once the save has finished, so the test waits for it.
        assertTrue(TestSupport.idleUntil(() -> !gone(wall, R.id.frmdelete), 10000));
        File[] files = new File(AppUtils.getSaveDirectory(wall, false)).listFiles();
        // Exactly one file is expected, which is why wallWrapsAtTheCategoryEnds deletes its first
        // save before making the second.
        assertEquals(1, files.length);
        return files[0];
    }

    private static byte[] served(int n) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are fetched from the same server URL the screens use, so comparisons do not depend
        // on fixed content.
        try (InputStream in = new URL(LOVE + n + ").jpg").openStream()) {
            byte[] buf = new byte[4096];
            for (int r; (r = in.read(buf)) != -1; ) {
                out.write(buf, 0, r);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void gridShowsSixThumbnailsFromServer() {
        ideaGrid g = grid("love");
        assertTrue(TestSupport.idleUntil(() -> tilesDone(g), 10000));
        for (int image : IMAGES) {
            assertNotNull(((ImageView) g.findViewById(image)).getDrawable());
        }
        assertTrue(gone(g, R.id.progressBar00));
    }

    @Test
    public void gridPagesAndWrapsAtTheEnds() {
        // Love's 90 images make 15 pages of six. Page 2 covers 7 to 12, previous from page 1 goes
        // to 85 to 90, and next from there goes back to 1 to 6. tile reads the intent, so it
        // checks the numbering before the images finish loading.
        ideaGrid g = grid("love"); // 90 images
        g.findViewById(R.id.frm_next).performClick();
        assertFalse(gone(g, R.id.progressBar01)); // the next page is requested
        assertEquals(7, tile(g, R.id.frmImage01));
        assertEquals(12, tile(g, R.id.frmImage06));
        g.findViewById(R.id.frm_previous).performClick();
        assertEquals(1, tile(g, R.id.frmImage01));
        assertTrue(TestSupport.idleUntil(() -> tilesDone(g), 10000));
        // previous on the first page requests and shows the last page
        Drawable firstPage = shown(g);
        g.findViewById(R.id.frm_previous).performClick();
        assertEquals(85, tile(g, R.id.frmImage01));
        assertEquals(90, tile(g, R.id.frmImage06));
        // The drawable identity check shows that the tiles were actually reloaded for the new
        // page.
        assertTrue(TestSupport.idleUntil(() -> tilesDone(g) && shown(g) != firstPage, 10000));
        // next on the last page requests and shows the first page
        Drawable lastPage = shown(g);
        g.findViewById(R.id.frm_next).performClick();
        assertEquals(1, tile(g, R.id.frmImage01));
        assertEquals(6, tile(g, R.id.frmImage06));
        assertTrue(TestSupport.idleUntil(() -> tilesDone(g) && shown(g) != lastPage, 10000));
    }

    private static Drawable shown(Activity grid) {
        return ((ImageView) grid.findViewById(R.id.image01)).getDrawable();
    }

    @Test
    public void gridOfflineShowsConnectionAlert() {
        offline();
        ideaGrid g = grid("love");
        assertConnectionAlert();
        // Offline, no thumbnail is loaded.
        assertNull(((ImageView) g.findViewById(R.id.image01)).getDrawable());
    }

    @Test
    public void tileOpensWallOnThatImage() {
        ideaGrid g = grid("hug");
        g.findViewById(R.id.frmImage03).performClick();
        Intent open = shadowOf(g).getNextStartedActivity();
        assertEquals(IdeaWall.class.getName(), open.getComponent().getClassName());
        // On the first page the position passed equals the tile number, and the prefix comes from
        // the category.
        assertEquals(3, open.getIntExtra("imgposition", 0));
        assertEquals("http://media.example/idea/hug/1%20(", open.getStringExtra("imgurl_name"));
        IdeaWall w = Robolectric.buildActivity(IdeaWall.class, open).setup().get();
        assertTrue(TestSupport.idleUntil(() -> wallLoaded(w), 10000));
    }

    @Test
    public void nextAndPreviousStepTheNumberAndLoadIt() throws Exception {
        IdeaWall w = wall(3);
        assertTrue(TestSupport.idleUntil(() -> wallLoaded(w), 10000));
        w.findViewById(R.id.img_next).performClick();
        assertFalse(gone(w, R.id.progress)); // image 4 is being loaded
        assertTrue(TestSupport.idleUntil(() -> wallLoaded(w), 10000));
        w.findViewById(R.id.img_next).performClick();
        assertTrue(TestSupport.idleUntil(() -> wallLoaded(w), 10000));
        w.findViewById(R.id.img_previous).performClick(); // 4 again, from Glide's memory cache
        assertTrue(wallLoaded(w));
        File saved = save(w, R.id.frmDownload);
        // Saved names end with an underscore, a 0 and the number: 4 gives "_04", 1 gives "_01" and
        // 90 gives "_090".
        assertTrue(saved.getName().endsWith("_04.jpg"));
        assertArrayEquals(served(4), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void wallWrapsAtTheCategoryEnds() throws Exception {
        IdeaWall w = wall(90); // love has 90 images
        // Next from image 90 wraps to 1, and previous from 1 wraps back to 90.
        w.findViewById(R.id.img_next).performClick();
        File first = save(w, R.id.frmDownload);
        assertTrue(first.getName().endsWith("_01.jpg"));
        assertArrayEquals(served(1), Files.readAllBytes(first.toPath()));
        // The first save is deleted so that save() again finds a single file.
        w.findViewById(R.id.frmdelete).performClick();
        w.findViewById(R.id.img_previous).performClick();
        File last = save(w, R.id.frmDownload);
        assertTrue(last.getName().endsWith("_090.jpg"));
        assertArrayEquals(served(90), Files.readAllBytes(last.toPath()));
    }

    @Test
    public void imagePinchZooms() {
        IdeaWall w = wall(1);
        assertTrue(TestSupport.idleUntil(() -> wallLoaded(w), 10000));
        ImageView v = w.findViewById(R.id.imgFullPhoto);
        float before = scale(v);
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at (100,100) and the second at (200,200). Both then move, to
        // (50,50) and (250,250). The distance grows from about 141 to about 283, so the zoom
        // should double.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // POINTER_DOWN for pointer index 1, with the index shifted into the action bits.
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 50, 250)); // fingers twice as far apart
        assertEquals(ImageView.ScaleType.MATRIX, v.getScaleType());
        assertTrue(before > 0);
        assertEquals(2 * before, scale(v), 0.001);
    }

    /**
     * Reads the horizontal scale from the image's matrix.
     */
    private static float scale(ImageView v) {
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Builds an event with two pointers, ids 0 and 1. Finger one is at (a,a) and finger two at
     * (b,b). The remaining arguments are meta and button state 0, precision 1, and device, edge
     * flags, source and flags 0.
     */
    private static MotionEvent twoFingers(long t, int action, float a, float b) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[1].id = 1;
        coords[0].x = coords[0].y = a;
        coords[1].x = coords[1].y = b;
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void downloadSavesAndDeleteRemoves() throws Exception {
        IdeaWall w = wall(5);
        File saved = save(w, R.id.frmDownload);
        assertTrue(saved.getName().endsWith("_05.jpg"));
        assertArrayEquals(served(5), Files.readAllBytes(saved.toPath()));
        // After a download, the download control hides and delete shows. Deleting removes the file
        // and reverses both.
        assertTrue(gone(w, R.id.frmDownload));
        assertEquals("Downloaded successfully", ShadowToast.getTextOfLatestToast());
        w.findViewById(R.id.frmdelete).performClick();
        assertFalse(saved.exists());
        assertTrue(gone(w, R.id.frmdelete));
        assertFalse(gone(w, R.id.frmDownload));
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());

        // A category the server has no images for makes the download fail. Both controls then stay
        // as they were, and the toast reports the failure.
        IdeaWall missing = Robolectric.buildActivity(IdeaWall.class, new Intent().putExtra("imgposition", 5)
                .putExtra("imgurl_name", "http://media.example/missing/1%20(")).setup().get();
        missing.findViewById(R.id.frmDownload).performClick();
        // progress00 is the spinner shown while downloading.
        assertTrue(TestSupport.idleUntil(() -> gone(missing, R.id.progress00), 10000));
        assertEquals("Failed to load the image", ShadowToast.getTextOfLatestToast());
        assertTrue(gone(missing, R.id.frmdelete));
        assertFalse(gone(missing, R.id.frmDownload));
    }

    @Test
    @Config(shadows = TestSupport.ShadowScanner.class)
    public void setAsSavesAndOpensChooser() {
        IdeaWall w = wall(2);
        File saved = save(w, R.id.frmSetAsWallpaper);
        Intent chooser = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Set as saves first, then offers an ATTACH_DATA chooser, titled "Set as:", on the saved
        // file's Uri.
        assertEquals(Uri.fromFile(saved), attach.getData());
    }

    @Test
    public void shareSavesAndShares() {
        IdeaWall w = wall(6);
        File saved = save(w, R.id.action_bar_icon_downloand);
        Intent chooser = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Share saves first. The test checks only that the stream Uri ends with the saved file's
        // name.
        assertEquals(saved.getName(), stream.getLastPathSegment());
    }

    @Test
    public void wallOfflineShowsAlertForEachAction() {
        offline();
        IdeaWall w = wall(1);
        assertConnectionAlert();
        for (int id : new int[]{R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.action_bar_icon_downloand}) {
            // The previous alert is dismissed first, so isShowing is true only if the click showed
            // the alert again.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            w.findViewById(id).performClick();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertConnectionAlert();
        }
        // Offline, none of the actions creates the save folder.
        assertFalse(new File(AppUtils.getSaveDirectory(w, false)).exists());
    }
}
