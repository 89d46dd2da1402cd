package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.taldanix.pump.hair.photoeditor.linakram.R;

import java.io.File;

/**
 * Sharing, rating and store links. Images are shared through the FileProvider
 * ("<package>.provider") so the receiving app can read them.
 */
public class AppPromoUtils {

    /** Folder for the extracted sticker files, ending with a separator; set by AppUtils.initialize. */
    public static String basePath = File.separator;

    /** Test devices for ad requests (the first is the emulator's). */
    public static String deviceID = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static String deviceID_V2 = "00000000000000000000000000000002";
    public static String deviceID_V3 = "00000000000000000000000000000003";

    private static final String STORE_PAGE = "https://play.google.com/store/apps/";
    /** Shares start for a result, so the sharing screen hears when the user is back. */
    private static final int SHARE_REQUEST = 717;

    public static void shareImageToApp(Activity activity, String path, String appName, String pkg) {
        share(activity, path, appName, pkg);
    }

    public static void shareToApp(Activity activity, String path, String appName, String pkg) {
        shareImageToApp(activity, path, appName, pkg);
    }

    public static void shareImage(Activity activity, String path, String text) {
        share(activity, path, text, null);
    }

    public static void shareToOthers(Activity activity, String path, String appName) {
        shareImage(activity, path, appName);
    }

    /** pkg null: a chooser over every app that takes an image. */
    private static void share(Activity activity, String path, String text, String pkg) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (pkg != null) {
            intent.setPackage(pkg);
            activity.startActivityForResult(intent, SHARE_REQUEST);
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, "Share via"), SHARE_REQUEST);
        }
    }

    public static void rateApp(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /** The publisher's store page (the publisher named as in the package name). */
    public static void openMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + "developer?id=Taldanix")));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + "details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
