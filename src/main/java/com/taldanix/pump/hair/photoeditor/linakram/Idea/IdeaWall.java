/*
 * Shows one numbered remote image at a time, whose URL is urlPrefix + position + ").jpg", and lets
 * the user step through the series, save the current image, then pass it to a set-as chooser or
 * share it. The launching intent supplies the prefix and start index, and the prefix picks
 * maxSize, the upper bound that wrapPosition uses to keep position in 1..maxSize. Save, set-as and
 * the action-bar icon all call prepareDownload, which fixes fileName, outputFile and savedPath on
 * the UI thread before DownloadTask writes the file on a worker thread. Each of these buttons
 * records pendingAction, which onDownloadFinished reads to choose between opening the chooser,
 * sharing, or stopping after the save.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.BaseActivity;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends BaseActivity implements View.OnClickListener {
    ImageView downloadActionView, fullPhotoView, setWallpaperView, downloadView, shareView, previousView, nextView;
    FrameLayout setWallpaperFrame, downloadFrame, deleteFrame;
    String imageUrl;
    int position = 0;
    /**
     * Highest image index in the current series; the default of 90 stays when the prefix matches
     * none of the tests in onCreate.
     */
    int maxSize = 90;
    /**
     * Both are set by prepareDownload; dirPath stays null until the first download starts, which
     * the delete handler checks.
     */
    String fileName, dirPath;
    File outputFile;
    String urlPrefix;
    /**
     * Full path of the latest download target, the same file as outputFile.
     */
    String savedPath;
    /**
     * 0 means save only, 1 means open the set-as chooser, 2 means share; onDownloadFinished reads
     * it and resets it to 0.
     */
    int pendingAction = 0;
    /**
     * Counts previous and next presses together, so an interstitial shows on every fourth press of
     * either button.
     */
    int clickCount = 0;

    /**
     * Download spinner, separate from the image-loading spinner that loadImage looks up.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing index defaults to 0, which wrapPosition turns into maxSize.
            position = extras.getInt("imgposition", 0);
            urlPrefix = getIntent().getExtras().getString("imgurl_name");
        }
        // The tests run in order and the first match wins, so a prefix containing both "English"
        // and "love" gets 144; a "Hindi" prefix gives 60, so indices wrap at 60.
        if (urlPrefix.contains("English")) {
            maxSize = 144;
        } else if (urlPrefix.contains("Hindi")) {
            maxSize = 60;
        } else if (urlPrefix.contains("hug")) {
            maxSize = 144;
        } else if (urlPrefix.contains("love")) {
            maxSize = 90;
        }


        int progressColor = Color.parseColor("#424242");
        int emptyStarColor = Color.parseColor("#77777777");

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        // The touch handler lets the user pinch-zoom and pan the displayed image.
        fullPhotoView.setOnTouchListener(new ImageMatrixTouchHandler(this));
        setWallpaperView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadView = (ImageView) findViewById(R.id.imgDownload);
        shareView = (ImageView) findViewById(R.id.imgShare);
        previousView = (ImageView) findViewById(R.id.img_previous);
        nextView = (ImageView) findViewById(R.id.img_next);

        downloadActionView = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        downloadActionView.setOnClickListener(this);

        setWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);

        deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
        deleteFrame.setOnClickListener(this);
        deleteFrame.setVisibility(View.GONE);

        nextView.setOnClickListener(this);
        previousView.setOnClickListener(this);
        setWallpaperFrame.setOnClickListener(this);
        downloadFrame.setOnClickListener(this);


        progressBar = (ProgressBar) findViewById(R.id.progress00);
        // With maxSize 144 and a start index of 0, the first image shown is number 144.
        wrapPosition(position);

        // Index 5 yields the URL prefix + "5).jpg".
        imageUrl = urlPrefix + position + ").jpg";
        if (AppUtils.isNetworkAvailable(getActivity())) {
            imageUrl = urlPrefix + position + ").jpg";
            loadImage(imageUrl);
        } else {
            // Without a network no image is loaded, but the buttons stay active.
            messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // No file has been saved yet on this screen.
        savedPath = null;

        /*Ad Setting*/
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // The ad layout is set up only if the network is available when the screen is created.
            setupAdLayout(R.id.adLayout);
            loadBannerAd();
        }
    }

    /**
     * Shows a spinner, then has Glide load the URL into fullPhotoView. Both listener callbacks
     * hide the spinner and return false, so Glide still applies its own handling, setting the
     * image on success or the error state on failure.
     */
    private void loadImage(String url) {
        final ProgressBar loadingBar = (ProgressBar) findViewById(R.id.progress);
        loadingBar.setVisibility(View.VISIBLE);
        // The application context ties the request to the app rather than to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(url).fitCenter().crossFade().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingBar.setVisibility(View.GONE);
                return false;
            }
        }).into(fullPhotoView);
    }

    /**
     * Maps 0 to maxSize and any value above maxSize to 1, storing the result in the field; with
     * maxSize 90, 0 becomes 90, 91 becomes 1 and 45 stays 45. Only those two cases change, so
     * callers must move one step from a value already in range.
     */
    private void wrapPosition(int position) {
        int check = position;
        if (position == 0) {
            check = maxSize;
        }
        if (check > maxSize) {
            check = 1;
        }
        this.position = check;


    }

    private void prepareDownload(String url) {
        // A timestamp to the second gives repeated saves of the same image separate files.
        final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        dirPath = AppUtils.getSaveDirectory(getActivity(), true);
        // String concatenation puts a literal 0 before the index, so position 7 ends the name with
        // "_07.jpg" and position 12 with "_012.jpg".
        fileName = "Lil Pump Hair Photo Editor" + "_" + timeStamp + "_" + 0 + position + ".jpg";
        outputFile = new File(dirPath + "/" + fileName);
        savedPath = dirPath + "/" + fileName;
        // Returns at once; the file is written later on a worker thread, and the path goes in as
        // the task's second argument.
        new DownloadTask().execute(url, savedPath);
    }


    /**
     * Adds the saved file to the media store and, once the scan returns a content Uri, offers it
     * through an ACTION_ATTACH_DATA chooser, falling back to a plain ACTION_VIEW if that fails.
     */
    public void scanAndOpenImage(String path) {
        try {
            File file = new File(path);
            // Nothing happens if the path is not an existing regular file.
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, final Uri uri) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.log(logTag, "picUri : " + String.valueOf(uri));
                                    try {
                                        // ATTACH_DATA lets apps that take an image for another
                                        // use, such as a wallpaper, receive it.
                                        Intent picIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        picIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        picIntent.setDataAndType(uri, "image/*");
                                        picIntent.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(picIntent,
                                                "Set as:"));
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                        // Reached when the chooser cannot be started; the image is
                                        // then just opened for viewing.
                                        try {
                                            Intent viewIntent = new Intent();
                                            viewIntent.setAction(Intent.ACTION_VIEW);
                                            viewIntent.setDataAndType(uri, "image/*");
                                            startActivity(viewIntent);
                                        } catch (Exception ex) {
                                            Logger.logException(ex);
                                        }
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Logger.logException(ex);
                            messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops Glide's in-memory cache of loaded images when leaving this screen.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View view) {
        Logger.log("imgposition", "imgposition-PUB------>" + position);

        switch (view.getId()) {
            case R.id.img_previous:
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialAd();
                }
                // The position steps, then wrapPosition wraps it into 1..maxSize before the new
                // URL is built.
                position = position - 1;
                wrapPosition(position);
                imageUrl = urlPrefix + position + ").jpg";
                loadImage(imageUrl);
                Logger.log("imgposition", "imgposition------->" + position);
                break;

            case R.id.img_next:
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialAd();
                }
                // With maxSize 90, pressing next at 90 gives 91, which wraps to 1.
                position = position + 1;
                wrapPosition(position);
                imageUrl = urlPrefix + position + ").jpg";
                loadImage(imageUrl);
                Logger.log("imgposition", "imgposition-+------>" + position);
                break;
            case R.id.frmSetAsWallpaper:
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    imageUrl = urlPrefix + position + ").jpg";
                    prepareDownload(imageUrl);
                    // Setting this after prepareDownload still works, because onPostExecute is
                    // posted to the UI thread and cannot run before this handler returns.
                    pendingAction = 1;
                } else {
                    messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            case R.id.frmDownload:
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    imageUrl = urlPrefix + position + ").jpg";
                    prepareDownload(imageUrl);
                    pendingAction = 0;
                } else {
                    messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            case R.id.action_bar_icon_downloand:
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    imageUrl = urlPrefix + position + ").jpg";
                    prepareDownload(imageUrl);
                    // The action-bar icon saves and then shares the image.
                    pendingAction = 2;
                } else {
                    messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            // Deletes the most recent outputFile and swaps the delete frame back to the download
            // frame; a non-null dirPath means a download was started on this screen.
            case R.id.frmdelete:
                if (dirPath != null) {
                    File fileDelete = outputFile;
                    fileDelete.delete();
                    downloadFrame.setVisibility(View.VISIBLE);
                    deleteFrame.setVisibility(View.GONE);
                    messageHelper.showToast(getActivity(), getString(R.string.Deleted_successfully));
                }
                break;
        }
    }

    // Async Task
    class DownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before the worker starts, so the spinner shows
            // right away.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread with the path returned by doInBackground, or null on failure.
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onDownloadProgress(values);
        }

        /**
         * Runs on a worker thread and writes the image into the file passed after the URL, which
         * was chosen before execute.
         */
        @Override
        protected String doInBackground(String... urlAndPath) {
            return downloadFile(urlAndPath);
        }

        protected void onDownloadProgress(String... progress) {
        }

        /**
         * On null, the failure toast is shown and the download frame stays. On success, the
         * download frame is swapped for the delete frame and then pendingAction is acted on. Each
         * branch resets pendingAction to 0 first, so at most one action runs, and a plain save
         * ends here.
         */
        protected void onDownloadFinished(String result) {
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
                return;
            }
            messageHelper.showToast(getActivity(), getString(R.string.Downloaded_successfully));
            downloadFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.VISIBLE);
            if (savedPath != null) {
                if (pendingAction == 1) {
                    pendingAction = 0;
                    scanAndOpenImage(result);
                }
                if (pendingAction == 2) {
                    pendingAction = 0;
                    AppPromoUtils.shareImage(getActivity(), result, fileName);
                }
            }
        }

        protected String downloadFile(String... urlAndPath) {
            try {
                // The first argument is the URL and the second is the target file path.
                URL page = new URL(urlAndPath[0]);
                // This connection is used only to read the content length; the bytes come from a
                // second request made by page.openStream().
                URLConnection connection = page.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();

                // Try-with-resources closes both streams, even on an error, before the catch
                // deletes the file.
                try (InputStream is = new BufferedInputStream(page.openStream(), 8192);
                     OutputStream os = new FileOutputStream(urlAndPath[1])) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count = 0;
                    while ((count = is.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        int progressPercent = (int) (100L * total / fileLength);
                        publishProgress("" + progressPercent);
                        os.write(data, 0, count);
                    }
                    os.flush();
                }
                // Returning the path tells onDownloadFinished that the save succeeded.
                return urlAndPath[1];
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // a partial file is no saved image
                new File(urlAndPath[1]).delete();
            }

            // null tells onDownloadFinished that the download failed.
            return null;
        }


    }

}
