/*
 * Runs under Robolectric to check three helpers the screens rely on. AppUtils date conversion and
 * daysBetween are checked through stored-format strings. Saving a bitmap and listing saved works
 * are checked against a directory that also holds a non-image file and a subfolder. FileUtils path
 * resolution is checked for a content URI served by the shadow resolver and for a plain file URI.
 */
package com.taldanix.pump.hair.photoeditor.linakram;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.taldanix.pump.hair.photoeditor.linakram.Activity.BaseActivity;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.model.FrameItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rules the screens rest on: the weekly-clearing date difference, the saved-works list, a picked image's path. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    /**
     * Dates are converted from the stored day-first format to ISO order before daysBetween counts
     * them.
     */
    private static int days(String from, String to) {
        return AppUtils.daysBetween(AppUtils.convertDate(from, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.convertDate(to, "dd-MM-yyyy", "yyyy-MM-dd"));
    }

    @Test
    public void daysBetweenStoredDatesCountsWholeDays() {
        assertEquals(7, days("01-03-2024", "08-03-2024"));
        // March 25 to the month's end is 6 days, plus 2 gives 8. A count based on hours would come
        // out off by one across the clock change.
        assertEquals(8, days("25-03-2024", "02-04-2024")); // across a clock change and a month end
        // The span covers a leap year, so it gives 366, not 365.
        assertEquals(366, days("01-01-2016", "01-01-2017"));
    }

    @Test
    public void savedWorksListsTheSavedImagesNewestFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        File dir = new File(AppUtils.getSaveDirectory(activity, true));
        File older = new File(dir, "b_old.jpg");
        new FileOutputStream(older).close();
        // The old modification time puts this file behind the one saved next, in newest-first
        // order.
        older.setLastModified(1000000L);
        new FileOutputStream(new File(dir, "notes.txt")).close();
        // The text file and the folder must not appear in the list below.
        new File(dir, "Camera").mkdirs();

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String saved = AppUtils.saveBitmap(activity, bitmap, "a_new", 100, "png");
        // saveBitmap returns the absolute path of name plus extension inside the save directory.
        assertEquals(new File(dir, "a_new.png").getAbsolutePath(), saved);

        ArrayList<String> paths = new ArrayList<String>();
        for (FrameItem item : AppUtils.getSavedWorks()) {
            paths.add(item.imagePath);
        }
        // Exactly the two images are expected, newest first: the text file and the subfolder are
        // left out.
        assertArrayEquals(new String[]{saved, older.getAbsolutePath()}, paths.toArray());
    }

    @Test
    public void pickedContentUriResolvesToAReadableFile() throws Exception {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        Uri uri = Uri.parse("content://com.example.gallery/images/7");
        byte[] bytes = {1, 2, 3, 4};
        // The shadow resolver serves these bytes for the URI, so getPath can only succeed by
        // reading through the content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));

        String path = FileUtils.getPath(activity, uri);
        // Whatever file path comes back must hold exactly the same four bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        assertEquals("/sdcard/x.jpg", FileUtils.getPathFromUri(activity, Uri.parse("file:///sdcard/x.jpg")));
    }
}
