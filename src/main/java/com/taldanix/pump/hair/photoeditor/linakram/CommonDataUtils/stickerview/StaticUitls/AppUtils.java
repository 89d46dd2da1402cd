/*
 * The class keeps no state of its own; initialize writes into Logger and AppPromoUtils instead, so
 * code that reads basePath needs initialize to run first, and until then basePath is only the
 * separator. Saving goes getSaveDirectory, saveBitmap, writeBitmap, and MyApplication is then told
 * about the new file. getSavedWorks reads the same folder back as FrameItems, and deleteImage
 * notifies after a removal. Date and file failures are logged through Logger and turned into a
 * fallback value (0, the input string, or null), while createImageFile is the one method that
 * throws.
 */
package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.taldanix.pump.hair.photoeditor.linakram.Activity.MyApplication;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.model.FrameItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: preferences (one store; getString, setString, setBoolean and
 * setInt hold the logic, the other names delegate), network and device checks, dates, and the
 * saved-works folder that the editors write and My works reads.
 */
public class AppUtils {

    /** Folder on external storage holding the saved works (and downloaded ideas). */
    private static final String WORKS_FOLDER = "HairPhotoEditor";
    /**
     * 86,400,000 ms. daysBetween parses both dates in UTC, where no day is 23 or 25 hours long, so
     * the difference of two midnights divides evenly by this.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Logger's flag is static, so debug false silences logging for the whole process. basePath
     * ends with a separator so callers can append a file name directly.
     */
    public static void initialize(boolean debug, Context context) {
        Logger.setEnabled(debug);
        AppPromoUtils.basePath = context.getFilesDir().getAbsolutePath() + File.separator;
    }

    // ---- preferences

    private static SharedPreferences prefs(Context context) {
        // The package's default preferences file, so every key read or written here shares one
        // store.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String def) {
        // def comes back only when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return prefs(context).getString(key, def);
    }

    public static String getPrefString(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String getStringPref(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String getPreferenceString(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String getSavedString(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static void setString(Context context, String key, String value) {
        // apply updates the in-memory store at once, so a following getString sees the value; the
        // disk write happens in the background and reports no result.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        setString(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        setBoolean(context, key, value);
    }

    public static void setPref(Context context, String key, boolean value) {
        setBoolean(context, key, value);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Counts the home screen's clicks. */
    public static void trackClick(Activity activity) {
        // A missing key reads as 0, so the first call stores 1.
        setInt(activity, "click_count", prefs(activity).getInt("click_count", 0) + 1);
    }

    public static void updatePermissionState(Activity activity, boolean state) {
        setBoolean(activity, "permission_state", state);
    }

    // ---- device and network

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case counts as offline, as does having no
        // active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnected reports a connected network, not that the internet can actually be reached.
        return info != null && info.isConnected();
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static int getVersionCode(Activity activity) {
        try {
            // The app's own package is installed, so this lookup should find it; the catch only
            // satisfies the checked exception, and 0 marks failure.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.logException(ex);
            return 0;
        }
    }

    /** Ads are requested only when online. */
    public static boolean shouldShowAds(Context context) {
        // isAdEnabled, shouldShowAd and canShowAds all end here, so showing ads depends only on
        // connectivity.
        return isNetworkAvailable(context);
    }

    public static boolean isAdEnabled(Activity activity) {
        return shouldShowAds(activity);
    }

    public static boolean shouldShowAd(Activity activity) {
        return shouldShowAds(activity);
    }

    public static boolean canShowAds(Activity activity) {
        return shouldShowAds(activity);
    }

    // ---- UI

    public static Context getDialogContext(Activity activity) {
        // The activity itself, so dialogs use its theme and its window.
        return activity;
    }

    public static Context getAlertContext(Activity activity) {
        return getDialogContext(activity);
    }

    public static Typeface getTitleTypeface(Activity activity) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTextTypeface(Activity activity) {
        return Typeface.DEFAULT;
    }

    public static void showToast(Activity activity, String text) {
        ((MyApplication) activity.getApplication()).showToast(activity, text);
    }

    // ---- dates

    public static String formatDate(long millis, String pattern) {
        // A new formatter on each call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps digits and month names the same on every device, and the device time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** The date unchanged when it does not match fromPattern. */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        try {
            // Both formats use the device time zone, so no hours shift between patterns. parse
            // reads from the start of the string and can ignore trailing text.
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException ex) {
            Logger.logException(ex);
            return date;
        }
    }

    /** Whole days from the first yyyy-MM-dd date to the second (negative when it is earlier); 0 when either is not a date. */
    public static int daysBetween(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // In UTC, the span from day 1 to day 31 of a month gives 30, and swapping the arguments
        // gives -30.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) ((format.parse(to).getTime() - format.parse(from).getTime()) / DAY_MS);
        } catch (ParseException ex) {
            Logger.logException(ex);
            return 0;
        }
    }

    // ---- files

    /** Where the camera writes its picture; the file itself is left to the camera. */
    public static File createImageFile() throws IOException {
        // Passes a null activity, which getSaveDirectory does not use, and create true, so the
        // works folder exists before the Camera subfolder is made.
        File dir = new File(getSaveDirectory(null, true), "Camera");
        // An existing folder skips mkdirs; the exception is thrown only when the folder is missing
        // and cannot be made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The time stamp has a resolution of one second, so two calls within the same second
        // return the same file.
        return new File(dir, "IMG_" + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg");
    }

    /** The saved-works folder, made when create is true. */
    public static String getSaveDirectory(Activity activity, boolean create) {
        // Environment.getExternalStorageDirectory is the shared storage root. With create false
        // the path is returned whether or not the folder exists.
        File dir = new File(Environment.getExternalStorageDirectory(), WORKS_FOLDER);
        if (create && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The view drawn into a bitmap of its size; null while it has no size. */
    public static Bitmap getBitmapFromView(View view) {
        // Before layout the size is 0, and Bitmap.createBitmap throws IllegalArgumentException for
        // a zero width or height, so this check returns null instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children at their current state onto the bitmap; anything drawn
        // by parent views is not included.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes name.format ("png", else JPEG) into the saved-works folder; its path, or null on failure. */
    public static String saveBitmap(Activity activity, Bitmap bitmap, String name, int quality, String format) {
        // Any format other than "png", in any letter case and including null, gives JPEG. PNG
        // ignores quality.
        boolean png = "png".equalsIgnoreCase(format);
        // A file with the same name already in the folder is overwritten.
        File file = new File(getSaveDirectory(activity, true), name + (png ? ".png" : ".jpg"));
        String path = writeBitmap(bitmap, file, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality);
        // MyApplication hears about the file only when writeBitmap returned a path.
        if (path != null) {
            ((MyApplication) activity.getApplication()).scanFileForLog(file);
        }
        return path;
    }

    /** Writes the bitmap into the file; its path, or null on failure. */
    public static String writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        try {
            // Opening fails with FileNotFoundException, an IOException, when the folder is missing
            // or not writable, and that case returns null.
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException ex) {
            Logger.logException(ex);
            return null;
        }
    }

    public static boolean deleteImage(Activity activity, File file) {
        // delete returns false for a missing file or one that cannot be removed, and then nothing
        // is notified.
        boolean deleted = file.delete();
        if (deleted) {
            ((MyApplication) activity.getApplication()).scanFileAndNotify(file);
        }
        return deleted;
    }

    /** The images (.png, .jpg, .jpeg) in the saved-works folder, newest first, then by name. */
    public static ArrayList<FrameItem> getSavedWorks() {
        ArrayList<File> files = new ArrayList<File>();
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // result.
        File[] list = new File(getSaveDirectory(null, false)).listFiles();
        if (list != null) {
            for (File file : list) {
                String name = file.getName().toLowerCase(Locale.US);
                // Lower-casing makes the extension test case-insensitive. Names starting with a
                // dot are hidden files and are skipped.
                if (file.isFile() && !name.startsWith(".") && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing directly, not subtracting, avoids overflow when the difference is cast
                // to int. A file modified at 2000 ms sorts before one modified at 1000 ms.
                if (a.lastModified() != b.lastModified()) {
                    return a.lastModified() > b.lastModified() ? -1 : 1;
                }
                // Equal times fall back to the name, so the order does not depend on how listFiles
                // happened to return the files.
                return a.getName().compareTo(b.getName());
            }
        });
        ArrayList<FrameItem> items = new ArrayList<FrameItem>();
        for (File file : files) {
            // Only imagePath is filled in.
            FrameItem item = new FrameItem();
            item.imagePath = file.getAbsolutePath();
            items.add(item);
        }
        return items;
    }

    public static ArrayList<FrameItem> getFrameItems() {
        return getSavedWorks();
    }
}
