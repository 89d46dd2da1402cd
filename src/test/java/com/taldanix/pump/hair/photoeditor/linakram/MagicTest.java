/*
 * Drives MagicActivity on PNG photos written into the app cache, opening it with an image_uri
 * extra before each test. The tests tap buttons and list items, then read back what the main
 * ImageView shows, what the sticker canvas holds and what the brush overlay draws. Screens opened
 * for a result are checked by request code and class, and answers are fed back through
 * receiveResult. After each action, settle runs the main looper until the activity reports idle,
 * so assertions see finished background work. Storage is mounted and its permissions are granted
 * before the activity is built.
 */
package com.taldanix.pump.hair.photoeditor.linakram;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.taldanix.pump.hair.photoeditor.linakram.Activity.CropActivity;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.MagicActivity;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.SharePhoto;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.StickerActivity;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.TextActivity;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicTest {
    /**
     * Fully opaque colours, so a pixel read back from a saved PNG can be compared exactly with
     * them.
     */
    private static final int RED = 0xFFCC2222, BLUE = 0xFF2244CC, GREEN = 0xFF22AA44, ORANGE = 0xFFEE8822, TEAL = 0xFF22AAAA;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each call to open, so every helper acts on the activity opened last.
     */
    private MagicActivity a;
    /**
     * Path of the image opened last; the crop test expects this path to be passed on to the crop
     * screen.
     */
    private String photo;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(png("photo", RED, 200, 150));
    }

    /**
     * setup takes the activity through create, start and resume. The wait until the main image
     * holds a bitmap makes sure the image load has finished before any test step.
     */
    private void open(String path) {
        photo = path;
        a = Robolectric.buildActivity(MagicActivity.class, new Intent(app, MagicActivity.class)
                .putExtra("image_uri", path)).setup().get();
        settle(() -> shown() != null);
    }

    /**
     * Fills one bitmap with a single colour and saves it; for example, png("photo", RED, 200, 150)
     * gives an absolute path ending in photo.png in the cache directory.
     */
    private String png(String name, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return write(name, b);
    }

    private String write(String name, Bitmap b) throws Exception {
        // A repeated name overwrites the earlier file of that name.
        File f = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * Advances the shadow main looper by 600 ms, so posts delayed by up to that much also run.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs animations, layout and delayed posts until done holds and no progress shows. */
    private void settle(BooleanSupplier done) {
        idle();
        // Fails the test unless both the condition and the activity's isIdle hold within 10 s. The
        // idle calls before and after let delayed work start and then flush what it posts.
        assertTrue(TestSupport.idleUntil(() -> done.getAsBoolean() && a.isIdle(), 10000));
        idle();
    }

    /**
     * Returns null while the main image has no drawable or a non-bitmap one; open waits on this.
     */
    private Bitmap shown() {
        Object d = ((ImageView) a.findViewById(R.id.img_main_background)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * For a 200 by 150 bitmap this reads pixel (100, 75).
     */
    private int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        settle(() -> true);
    }

    /**
     * findViewHolderForAdapterPosition only finds items that have been laid out, so the list must
     * be shown and settled before this is called.
     */
    private void tapItem(Activity activity, int list, int position) {
        ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(() -> true);
    }

    private ViewGroup canvas() {
        return (ViewGroup) a.findViewById(R.id.canvasView);
    }

    /** Taps the button and checks the screen it opens for result. */
    private IntentForResult launch(int button, int code, Class<?> screen) {
        // A null screen skips the class check, as the add-photo test does for its PICK intent,
        // which has no component.
        a.findViewById(button).performClick();
        idle();
        // Takes the next intent started for a result. It must exist, or reading its request code
        // throws.
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, next.requestCode);
        assertTrue(screen == null || screen.getName().equals(next.intent.getComponent().getClassName()));
        return next;
    }

    private void feed(IntentForResult next, Intent data) {
        // Delivers RESULT_OK with the data to the activity as if the launched screen had returned
        // it.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, data);
        settle(() -> true);
    }

    /**
     * The shown bitmap is scaled to the display width while its centre stays the source red.
     */
    @Test
    public void theGivenImageIsShownFittedToTheWidth() {
        assertEquals(RED, centre(shown()));
        assertEquals(a.getWindowManager().getDefaultDisplay().getWidth(), shown().getWidth());
    }

    /**
     * On the 200-wide halves image, this point falls in the orange half and right's point in the
     * teal half, even after scaling.
     */
    private static int left(Bitmap b) {
        return b.getPixel(b.getWidth() / 4, b.getHeight() / 2);
    }

    private static int right(Bitmap b) {
        return b.getPixel(b.getWidth() * 3 / 4, b.getHeight() / 2);
    }

    @Test
    public void filtersTintThePhotoKeepingItAndItemZeroRestores() throws Exception {
        // The first 100 columns of each row are orange and the rest teal; for example, index 250
        // is row 1, column 50, so it is orange.
        int[] halves = new int[200 * 150];
        for (int i = 0; i < halves.length; i++) {
            halves[i] = i % 200 < 100 ? ORANGE : TEAL;
        }
        open(write("halves", Bitmap.createBitmap(halves, 200, 150, Bitmap.Config.ARGB_8888)));
        Bitmap original = shown();
        tap(R.id.img_effect);
        assertEquals(View.VISIBLE, a.findViewById(R.id.effects_hor).getVisibility());
        tapItem(a, R.id.effects_layout, 1);
        Bitmap first = shown();
        tapItem(a, R.id.effects_layout, 3);
        Bitmap third = shown();
        // Each filter must keep the two halves distinct and change the orange half, and the two
        // filters must differ from each other.
        for (Bitmap filtered : new Bitmap[]{first, third}) {
            assertNotEquals(left(filtered), right(filtered));
            assertNotEquals(left(original), left(filtered));
        }
        assertNotEquals(left(first), left(third));
        tapItem(a, R.id.effects_layout, 0);
        // Item zero must bring back the same Bitmap instance, not a re-rendered copy.
        assertSame(original, shown());
    }

    /**
     * Reads the view as drawn, so a colour filter on the ImageView counts here, while shown
     * returns the unfiltered bitmap.
     */
    private int rendered() {
        return centre(AppUtils.getBitmapFromView(a.findViewById(R.id.img_main_background)));
    }

    /**
     * Opens the brightness control and moves its bar to 150.
     */
    private void brighten() {
        tap(R.id.ll_img_brightness);
        ((SeekBar) a.findViewById(R.id.seekbar_adjust)).setProgress(150);
    }

    @Test
    public void adjustmentFollowsTheBarCancelDropsItSaveBakesItIn() {
        tap(R.id.img_adj);
        brighten();
        // RED has red 0xCC and green 0x22, so both channels must rise above those values.
        assertTrue(Color.red(rendered()) > Color.red(RED) && Color.green(rendered()) > Color.green(RED));
        tap(R.id.img_cancel);
        // Cancel drops the pending adjustment and the plain red shows again.
        assertEquals(RED, rendered());
        brighten();
        int bright = rendered();
        tap(R.id.img_saveEffect);
        // After saving, the filter is gone from the view and the same brightness is baked into the
        // bitmap itself.
        assertNull(((ImageView) a.findViewById(R.id.img_main_background)).getColorFilter());
        assertEquals(bright, centre(shown()));
    }

    /**
     * A horizontal drag from x 40 to x 200 at height y, sent as down, move and up 10 ms apart. The
     * x of 120 that painted reads lies inside the stroke.
     */
    private void stroke(View overlay, float y) {
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, y, 0));
    }

    /**
     * Any pixel at x 120 that is not fully transparent counts as paint.
     */
    private boolean painted(View overlay, int y) {
        return Color.alpha(AppUtils.getBitmapFromView(overlay).getPixel(120, y)) != 0;
    }

    @Test
    public void brushPaintsUndoesDeletesAndDoneReturnsTheMenu() {
        View overlay = a.findViewById(R.id.brushoverlay);
        tap(R.id.img_magic_brush);
        // Brush mode hides the bottom menu.
        assertEquals(View.GONE, a.findViewById(R.id.bottom_menu).getVisibility());
        tapItem(a, R.id.brush_effects_layout, 0);
        stroke(overlay, 60);
        stroke(overlay, 140);
        // The first brush item paints this exact colour.
        assertEquals(0xFFFF1744, AppUtils.getBitmapFromView(overlay).getPixel(120, 60));
        tap(R.id.layMagicBrushUndo);
        // Undo removes only the latest stroke, the one at y 140.
        assertTrue(painted(overlay, 60) && !painted(overlay, 140));
        tap(R.id.layMagicBrushDelete);
        // Delete clears the remaining stroke too.
        assertFalse(painted(overlay, 60));
        tap(R.id.layMagicBrushDone);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_menu).getVisibility());
        // After Done, touches on the overlay no longer paint.
        stroke(overlay, 60);
        assertFalse(painted(overlay, 60));
    }

    @Test
    public void typedTextLandsOnTheCanvasAndBlankTextReturnsNothing() {
        // The same launch intent is used to build two separate TextActivity instances, one for
        // blank input and one for real text.
        IntentForResult next = launch(R.id.img_textplus, 444, TextActivity.class);
        TextActivity blank = Robolectric.buildActivity(TextActivity.class, next.intent).setup().get();
        ((EditText) blank.findViewById(R.id.magic_text_input)).setText("   ");
        // Input of only spaces counts as blank and ends with RESULT_CANCELED.
        blank.findViewById(R.id.magic_text_done).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).getResultCode());
        TextActivity text = Robolectric.buildActivity(TextActivity.class, next.intent).setup().get();
        ((EditText) text.findViewById(R.id.magic_text_input)).setText("Hello\nhair");
        // Multi-line text is accepted, and its result intent becomes exactly one StickerView on
        // the canvas.
        text.findViewById(R.id.magic_text_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        feed(next, shadowOf(text).getResultIntent());
        assertEquals(1, canvas().getChildCount());
        assertTrue(canvas().getChildAt(0) instanceof StickerView);
    }

    @Test
    public void pickedStickerLandsOnTheCanvas() {
        IntentForResult next = launch(R.id.img_emoji, 333, StickerActivity.class);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, next.intent).setup().get();
        // Lets the sticker grid load and lay out before item 0 is tapped.
        settle(() -> true);
        tapItem(stickers, R.id.magic_sticker_grid, 0);
        Intent data = shadowOf(stickers).getResultIntent();
        // The sticker result carries a non-empty file in text_path, the same extra the text result
        // uses.
        assertTrue(new File(data.getStringExtra("text_path")).length() > 0);
        feed(next, data);
        assertTrue(canvas().getChildAt(0) instanceof StickerView);
    }

    /**
     * Answers the add-photo request, code 292, with a file Uri to a 120 by 90 image of the given
     * colour, and returns its path.
     */
    private String pick(int color) throws Exception {
        String path = png("picked", color, 120, 90);
        IntentForResult next = launch(R.id.img_add_photo, 292, null);
        assertEquals("android.intent.action.PICK", next.intent.getAction());
        feed(next, new Intent().setData(Uri.fromFile(new File(path))));
        return path;
    }

    @Test
    public void addPhotoReplacesTheImage() throws Exception {
        pick(BLUE);
        assertEquals(BLUE, centre(shown()));
        // A picked image is shown at its own 120-pixel width, unlike the opened photo, which is
        // fitted to the display.
        assertEquals(120, shown().getWidth());
    }

    @Test
    public void cropLoadsTheReturnedCrop() throws Exception {
        // Before any pick, crop is given the opened photo's path in image-path.
        assertEquals(photo, launch(R.id.img_crop, 393, CropActivity.class).intent.getStringExtra("image-path"));
        String picked = pick(BLUE);
        IntentForResult next = launch(R.id.img_crop, 393, CropActivity.class);
        // After a pick, crop gets the picked file, and the crop's answer is read from cropp_path
        // and shown.
        assertEquals(picked, next.intent.getStringExtra("image-path"));
        feed(next, new Intent().putExtra("cropp_path", png("crop", GREEN, 80, 80)));
        assertEquals(GREEN, centre(shown()));
    }

    @Test
    public void removeClearsTheStickers() throws Exception {
        IntentForResult next = launch(R.id.img_textplus, 444, null);
        // A text result fed in directly adds one sticker. Remove empties the canvas and leaves the
        // photo red.
        feed(next, new Intent().putExtra("text_path", png("sticker", GREEN, 40, 40)));
        assertEquals(1, canvas().getChildCount());
        tap(R.id.img_emojiremove);
        assertEquals(0, canvas().getChildCount());
        assertEquals(RED, centre(shown()));
    }

    @Test
    public void saveWritesTheFrameToSavedWorksAndOpensSharePhoto() {
        // Save starts SharePhoto with the file's path in image_uri. The file sits in the
        // saved-works directory, is as wide as layout_main_frame and shows red, and the editor
        // finishes.
        tap(R.id.img_save);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("image_uri"));
        assertEquals(AppUtils.getSaveDirectory(a, false), saved.getParent());
        Bitmap b = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertEquals(a.findViewById(R.id.layout_main_frame).getWidth(), b.getWidth());
        assertEquals(RED, centre(b));
        assertTrue(a.isFinishing());
    }

    @Test
    public void stickerAndStrokeStayOnThePhotoWhilePanelsOpenAndTheSaveIsJustThePhoto() throws Exception {
        View image = a.findViewById(R.id.img_main_background), overlay = a.findViewById(R.id.brushoverlay);
        tap(R.id.img_magic_brush);
        tapItem(a, R.id.brush_effects_layout, 0);
        // A quarter of the way down the overlay, away from the sticker placed at the centre.
        int strokeY = overlay.getHeight() / 4;
        stroke(overlay, strokeY);
        int[] before = new int[2], after = new int[2];
        image.getLocationInWindow(before);
        tap(R.id.layMagicBrushDone);
        feed(launch(R.id.img_textplus, 444, null), new Intent().putExtra("text_path", png("sticker", GREEN, 40, 40)));
        // Effect and adjust are each tapped twice, to open and close them; the brush panel is then
        // closed by the Done tap below.
        for (int panel : new int[]{R.id.img_effect, R.id.img_effect, R.id.img_adj, R.id.img_adj, R.id.img_magic_brush}) {
            tap(panel);
        }
        tap(R.id.layMagicBrushDone);
        image.getLocationInWindow(after);
        // Opening and closing panels must not move the image, and the canvas and overlay must keep
        // exactly the image's bounds.
        assertArrayEquals(before, after);
        for (View layer : new View[]{canvas(), overlay}) {
            assertEquals(image.getLeft() + "," + image.getTop() + " " + image.getWidth() + "x" + image.getHeight(),
                    layer.getLeft() + "," + layer.getTop() + " " + layer.getWidth() + "x" + layer.getHeight());
        }
        tap(R.id.img_save);
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(shadowOf(a).getNextStartedActivity().getStringExtra("image_uri"));
        assertEquals(image.getWidth() + "x" + image.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        // Every row of the left column must be opaque, so the saved file holds only the photo area
        // and no transparent margin.
        for (int y = 0; y < saved.getHeight(); y++) {
            assertEquals("row " + y, 255, Color.alpha(saved.getPixel(0, y)));
        }
        assertEquals(GREEN, centre(saved));
        assertEquals(0xFFFF1744, saved.getPixel(120, strokeY));
    }

    /**
     * Adds a sticker so there is an edit to lose, and clears started intents so later checks see
     * only what follows. It then presses back and returns the confirmation dialog, which must be
     * showing.
     */
    private android.support.v7.app.AlertDialog backDialog() throws Exception {
        feed(launch(R.id.img_textplus, 444, null), new Intent().putExtra("text_path", png("sticker", GREEN, 40, 40)));
        shadowOf(a).clearNextStartedActivities();
        a.onBackPressed();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void backWithEditsAsksAndDiscardCloses() throws Exception {
        int works = AppUtils.getSavedWorks().size();
        // The negative button discards: the activity finishes and no work is added.
        backDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(a::isFinishing);
        assertEquals(works, AppUtils.getSavedWorks().size());
    }

    @Test
    public void backWithEditsSaveSavesAndClosesWithoutSharing() throws Exception {
        int works = AppUtils.getSavedWorks().size();
        // The positive button saves one work and finishes without starting SharePhoto.
        backDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(a::isFinishing);
        assertEquals(works + 1, AppUtils.getSavedWorks().size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Sends the local update broadcast with the JSON under the package-prefixed SPLASH_DATA key,
     * then advances the looper 600 ms.
     */
    private void update(String json) {
        String p = app.getPackageName();
        android.support.v4.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent(p + ".UPDATE_ACTION").putExtra(p + ".SPLASH_DATA", json));
        idle();
    }

    /**
     * Throws if no AlertDialog has been shown yet.
     */
    private String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void updateBroadcastSetsFlagsAndShowsMessages() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Status 2 with flag 0 turns the promo flag off. A type 2 popup at version 1 shows no new
        // dialog and starts nothing.
        update("{\"status\":2,\"flag\":0,\"popup\":{\"type\":2,\"version\":1,\"message\":\"Old\"}}");
        assertFalse(AppUtils.getBoolean(a, AppConstants.KEY_SHOW_PROMO, true));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Status 1 with flag 1 turns the promo flag on, opens an ACTION_VIEW page and clears the
        // no-service flag. A type 1 popup at version 99 shows its message.
        update("{\"status\":1,\"flag\":1,\"popup\":{\"type\":1,\"version\":99,\"message\":\"New version\"}}");
        assertTrue(AppUtils.getBoolean(a, AppConstants.KEY_SHOW_PROMO, false));
        Intent promo = shadowOf(a).getNextStartedActivity(); // the maker's more-apps page
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertTrue(promo.getDataString().contains("/developer?id="));
        assertFalse(AppUtils.getBoolean(a, AppConstants.KEY_NO_SERVICE, true));
        assertEquals("New version", lastMessage());
        // Status 3 sets the no-service flag and shows the no_service_available text.
        update("{\"status\":3}");
        assertTrue(AppUtils.getBoolean(a, AppConstants.KEY_NO_SERVICE, false));
        assertEquals(a.getString(R.string.no_service_available), lastMessage());
    }
}
