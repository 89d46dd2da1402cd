/*
 * Robolectric tests drive the photo editor and the screens it hands work to: the sticker list, the
 * sticker edit screen, the crop screen, the magic screen and the works list. setUp grants storage
 * permissions, reports external storage as mounted, and copies a bundled PNG into the cache
 * directory as the test photo. Each test except the crop-for-result one opens the editor on that
 * photo through openEditor. To follow a flow across screens, a test reads the started intent from
 * the shadow and builds the next activity with that same intent. The helpers lay out recycler
 * lists so they have a child to click, and send synthetic touch events.
 */
package com.taldanix.pump.hair.photoeditor.linakram;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldanix.pump.hair.photoeditor.linakram.Activity.CropActivity;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.Edit_photo;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.MagicActivity;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.MyWorksActivity;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.StickerList;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.StikerEdit;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * Recreated by setUp for each test. The later tests treat it as a 64x64 image: the corner
     * arithmetic and the crop size check both depend on that.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity is built, so the editor can read the photo and write its
        // output without raising a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file goes in the app's own cache directory because its absolute path is what the
        // tests pass in the intent extras.
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("emoji1/emoji1.png");
        FileOutputStream out = new FileOutputStream(photo);
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks. The loop ends when read returns -1 at end of stream, since
        // the test is `> 0`.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
    }

    /** The editor on the test photo, once its sticker zip is unpacked. */
    private Edit_photo openEditor() {
        // setup() runs the activity through create, start and resume. The photo's absolute path
        // goes in the "image_uri" extra.
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class,
                new Intent().putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        // The editor unpacks sticker.zip by itself. The test waits, with a 10000 limit, until a
        // known unpacked file exists and the zip is gone, so no test runs while the unpack is
        // still under way.
        assertTrue(TestSupport.idleUntil(() -> new File(AppPromoUtils.basePath + "sticker/kids/2.png").exists()
                && !new File(AppPromoUtils.basePath + "sticker.zip").exists(), 10000));
        return editor;
    }

    private static RelativeLayout canvas(Activity editor) {
        return (RelativeLayout) editor.findViewById(R.id.canvasView);
    }

    /**
     * True only when the canvas holds exactly one child and that child is a StickerView. A second
     * sticker, or any other view, makes it false.
     */
    private static boolean stickerLanded(Activity editor) {
        RelativeLayout canvas = canvas(editor);
        return canvas.getChildCount() == 1 && canvas.getChildAt(0) instanceof StickerView;
    }

    /**
     * A RecyclerView creates no item views until it is measured and laid out. Forcing an exact
     * 320x480 size binds at least the first item so it can be clicked. If the adapter is empty,
     * getChildAt(0) returns null.
     */
    private static View firstItem(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        return list.getChildAt(0);
    }

    private static void touch(View view, int action, float x, float y) {
        // Both downTime and eventTime are 0 and metaState is 0. The event is dispatched directly
        // to the view, so no parent intercepts it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Produces a net move of (50, 20): down at (10,10), then move and up at (60,30).
     * lockTogglesPhotoMoving expects exactly these deltas as the photo's translation.
     */
    private static void drag(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 30);
        touch(view, MotionEvent.ACTION_UP, 60, 30);
    }

    @Test
    public void photoIsShown() {
        Edit_photo editor = openEditor();
        ImageView photoView = (ImageView) editor.findViewById(R.id.img_main);
        // The drawable may be set after setup returns, so the test waits for it rather than
        // checking once.
        assertTrue(TestSupport.idleUntil(() -> photoView.getDrawable() != null, 10000));
    }

    @Test
    public void categoryStickerLandsOnCanvas() {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_men).performClick();
        // getNextStartedActivity consumes the intent, so a later call only sees activities started
        // after this one.
        Intent list = shadowOf(editor).getNextStartedActivity();
        assertEquals(StickerList.class.getName(), list.getComponent().getClassName());

        StickerList stickers = Robolectric.buildActivity(StickerList.class, list).setup().get();
        RecyclerView grid = (RecyclerView) stickers.findViewById(R.id.edit_sticker_recycler);
        assertEquals(16, grid.getAdapter().getItemCount()); // one per named folder; the "NO/NO/NO" slots add none
        firstItem(grid).performClick();
        // Picking an item finishes the list, and the sticker reaches the editor's canvas later,
        // hence the wait.
        assertTrue(stickers.isFinishing());
        assertTrue(TestSupport.idleUntil(() -> stickerLanded(editor), 10000));

        // A second category checks that the list size comes from the category chosen: 2 for kids
        // against 16 for men.
        editor.findViewById(R.id.img_kids).performClick();
        StickerList kids = Robolectric.buildActivity(StickerList.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals(2, ((RecyclerView) kids.findViewById(R.id.edit_sticker_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void celebrityEmojiLandsOnCanvas() {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_celebrity).performClick();
        // The celebrity button opens a dialog rather than an activity, so the list is found
        // through the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView emoji = (RecyclerView) dialog.findViewById(R.id.recyclerViewEmojie);
        assertEquals(4, emoji.getAdapter().getItemCount());
        firstItem(emoji).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        // The chosen emoji is passed as an asset path with the "/android_asset" prefix. It is the
        // same asset the test photo was copied from.
        assertEquals("/android_asset/emoji1/emoji1.png", edit.getStringExtra("sticker_path"));

        StikerEdit stikerEdit = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        // Done finishes StikerEdit, and the edited sticker then has to appear on the editor's
        // canvas.
        stikerEdit.findViewById(R.id.edit_stiker_done).performClick();
        assertTrue(stikerEdit.isFinishing());
        assertTrue(TestSupport.idleUntil(() -> stickerLanded(editor), 10000));
    }

    @Test
    public void deleteControlRemovesSticker() {
        Edit_photo editor = openEditor();
        // As StickerList sends it: a 64x64 sticker file
        editor.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", photo.getAbsolutePath()));
        // The test also waits for a non-zero width, because the corner arithmetic below needs a
        // laid-out view.
        assertTrue(TestSupport.idleUntil(() -> stickerLanded(editor) && canvas(editor).getChildAt(0).getWidth() > 0, 10000));
        View sticker = canvas(editor).getChildAt(0);
        // Taken as the top-left corner of a 64x64 image centred in the sticker view. For example,
        // a 200x200 view gives a corner at (68, 68).
        float cornerX = sticker.getWidth() / 2f - 32, cornerY = sticker.getHeight() / 2f - 32;

        touch(sticker, MotionEvent.ACTION_DOWN, cornerX + 40, cornerY + 40); // on the sticker: kept
        touch(sticker, MotionEvent.ACTION_UP, cornerX + 40, cornerY + 40);
        assertEquals(1, canvas(editor).getChildCount());
        // A down on the corner itself hits the delete control. The sticker is removed straight
        // away, without waiting for an up event.
        touch(sticker, MotionEvent.ACTION_DOWN, cornerX, cornerY);
        assertEquals(0, canvas(editor).getChildCount());
    }

    @Test
    public void lockTogglesPhotoMoving() {
        Edit_photo editor = openEditor();
        View photoView = editor.findViewById(R.id.img_main);
        View lock = editor.findViewById(R.id.img_lock);
        // While locked, which is the starting state, a drag leaves the translation at 0. One click
        // on the lock lets the photo follow the drag. A second click locks it again, so the
        // translation stays at 50.
        drag(photoView);
        assertEquals(0f, photoView.getTranslationX(), 0f);

        lock.performClick();
        drag(photoView);
        assertEquals(50f, photoView.getTranslationX(), 0.01f);
        assertEquals(20f, photoView.getTranslationY(), 0.01f);

        lock.performClick();
        drag(photoView);
        assertEquals(50f, photoView.getTranslationX(), 0.01f);
    }

    @Test
    public void backAsksSaveOrDiscardOnlyAfterEdits() {
        Edit_photo fresh = openEditor();
        // An editor with no edits finishes on back without asking anything.
        fresh.onBackPressed();
        assertTrue(fresh.isFinishing());

        Edit_photo editor = openEditor();
        // A click on the photo is enough to count as an edit, so back then shows a dialog instead
        // of finishing.
        editor.findViewById(R.id.img_main).performClick();
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.save), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button discards the edits, and the editor finishes once the main looper has
        // run the posted click.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog posts its button clicks
        assertTrue(editor.isFinishing());
    }

    @Test
    public void nextSavesCanvasAndCropOpensMagic() {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_next).performClick();
        // Saving runs asynchronously. peekNextStartedActivity waits without consuming the intent,
        // so getNextStartedActivity below can still take it.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null, 10000));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(new File(crop.getStringExtra("image_uri")).isFile());
        // A fresh works screen is built and the looper is idled so it loads its list. The visible
        // empty marker shows the saved canvas is not counted as a work.
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, works.findViewById(R.id.imgNoMedia).getVisibility()); // the canvas is no work

        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        // Done on a crop started from the editor launches MagicActivity with a path to a real
        // file, not a result.
        cropActivity.findViewById(R.id.edit_crop_done).performClick();
        Intent magic = shadowOf(cropActivity).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), magic.getComponent().getClassName());
        assertTrue(new File(magic.getStringExtra("image_uri")).isFile());
    }

    @Test
    public void cropForResultReturnsFramedPart() {
        // Given "image-path" instead of "image_uri", the crop screen returns its output as an
        // activity result in "cropp_path".
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("image-path", photo.getAbsolutePath())).setup().get();
        crop.findViewById(R.id.edit_crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("cropp_path");
        assertNotNull(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to check the size. For the 64-pixel photo,
        // Math.round(64 * 0.8f) = Math.round(51.2) = 51.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(Math.round(64 * 0.8f), bounds.outWidth); // the starting frame: a tenth in from each side
        assertEquals(Math.round(64 * 0.8f), bounds.outHeight);
    }
}
