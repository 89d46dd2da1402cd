/*
 * The three steps run in order, and each one falls through to the next on failure, so null means
 * the Uri was null or could not be opened for reading. Query errors are logged and swallowed. The
 * cached copy always gets a .jpg name, whatever type the bytes really are.
 */
package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri into a file path: a file Uri gives its path, a media Uri its data
 * column; any other readable content Uri is copied into the cache folder.
 */
public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The scheme is compared in any letter case. The path comes back without a check that the
        // file exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // The data column can be null or name a file this app cannot see, so a missing file
            // also falls through to copying.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception ex) {
            // Catching any exception, including a SecurityException or a missing column from
            // getColumnIndexOrThrow, lets copying still be tried.
            Logger.logException(ex);
        } finally {
            // Runs on every path, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToCache(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which gives null here. The millisecond time stamp
            // gives each copy its own name.
            return in == null ? null : copyToFile(in, new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg"));
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
    }

    /** Copies the stream into the file and closes both; the file's path, or null on failure. */
    public static String copyToFile(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream; only the n bytes actually read are
                // written.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException ex) {
            Logger.logException(ex);
            return null;
        }
    }
}
