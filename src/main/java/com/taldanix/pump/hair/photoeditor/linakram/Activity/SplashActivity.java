/*
 * Home screen that sends the user to pick a photo from the camera or the gallery, to browse idea
 * grids, or to view saved works, while it loads interstitial and native ads and a remote list of
 * promoted apps. onCreate binds the icons and places them by screen-percentage math, starts the ad
 * loads, and sends a Volley request whose JSON reply fills a horizontal RecyclerView. Icon taps go
 * through onClick, and each entry method checks permissions first; after the permission prompt,
 * onRequestPermissionsResult calls the same entry method again. Camera and gallery results return
 * to onActivityResult under codes 191 and 292 and are resolved into the shared photoFile field,
 * which is passed to the editor under code 9824; a successful edit finishes this activity.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppCleanup;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.BackPressTimer;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.ExitAdHelper;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.Idea.IdeaItem;
import com.taldanix.pump.hair.photoeditor.linakram.Idea.ideaGrid;
import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.taldanix.pump.hair.photoeditor.linakram.util.IdeaAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * handler, messageHelper, TAG, getActivity, hasPermissions, askPermissions and setExternalLaunch
 * are not declared here, so they come from BaseActivity or a class above it.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared between the launch and the result: captureImage sets it to the camera's output file,
     * onActivityResult may replace it with a path resolved from a returned URI, and onImageReady
     * reads it.
     */
    File photoFile;
    ImageLoader imageLoader;
    /**
     * Filled in by layoutViews with the default display size in pixels.
     */
    int screenWidth;
    int screenHeight;
    ImageView imgMenu, imgStart, imgWhatsDp;
    ImageView img_lets_start, img_ideas, img_save_photo, img_more_app, img_rate_us, imgSavePhoto, menu_logo;
    /**
     * Holds whichever com.facebook.ads interstitial was created last, either by loadInterstitialAd
     * or by a tap on an ideas icon.
     */
    public InterstitialAd interstitialAd;
    /**
     * Set only by fetchMoreApps. It stays null when there was no network during onCreate, which is
     * why onDestroy checks it before calling stop().
     */
    private RequestQueue moreAppsQueue;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;


    /**
     * Set to true in openEditPhoto once a path has been handed to the editor.
     */
    boolean photoPicked = false;

    /**
     * Posted on the inherited handler 2000 ms after a result with request code 111 comes back. If
     * the network is unavailable when it runs, nothing happens and it is not posted again.
     */
    Runnable nextScreenTask = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                onInternetAvailable();
            }
        }
    };

    /**
     * Stores whether this launch came from a notification as the int "notification_open", 1 or 0.
     * When the intent has no extras at all, neither value is written and the earlier stored value
     * stays.
     */
    private void handleNotificationIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.setInt(getActivity(), "notification_open", 1);
            } else {
                AppUtils.setInt(getActivity(), "notification_open", 0);
            }
        }
    }

    /**
     * Must run after setContentView, because findViewById would otherwise return null, and before
     * layoutViews, which uses these fields. img_more_app, img_rate_us and menu_logo get no click
     * listener here; the other icons share this activity's onClick.
     */
    private void bindViews() {
        imgMenu = findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);

        img_lets_start = findViewById(R.id.img_lets_start);
        img_lets_start.setOnClickListener(this);


        imgStart = findViewById(R.id.imgStart);
        imgStart.setOnClickListener(this);


        imgWhatsDp = findViewById(R.id.imgWhatsDp);
        imgWhatsDp.setOnClickListener(this);
        imgSavePhoto = findViewById(R.id.imgSavedPhoto);
        imgSavePhoto.setOnClickListener(this);

        img_ideas = findViewById(R.id.img_ideas);
        img_ideas.setOnClickListener(this);

        img_save_photo = findViewById(R.id.img_save_photo);
        img_save_photo.setOnClickListener(this);
        img_more_app = findViewById(R.id.img_more_app);
        img_rate_us = findViewById(R.id.img_rate_us);
        menu_logo = findViewById(R.id.menu_logo);

    }

    /**
     * Sizes and places the icons as integer percentages of the display size, and integer division
     * truncates the results. For a 1080 x 1920 display, letStartIcon is 108 x 134 (1920*7/100 =
     * 134.4, truncated to 134), and img_lets_start is placed at x = 1080*45/100 = 486 and y =
     * 1080*57/100 = 615. Both the X and the Y offsets are fractions of the width.
     */
    private void layoutViews() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        screenWidth = width;
        screenHeight = height;


        // menu_logo is 20% of the width by 20% of the height. Its X and Y are both 30% of the
        // width.
        RelativeLayout.LayoutParams menuLogoParams = new RelativeLayout.LayoutParams((width * 20) / 100, (height * 20) / 100);
        menu_logo.setLayoutParams(menuLogoParams);
        menu_logo.setX((width * 30) / 100);
        menu_logo.setY((width * 30) / 100);


        RelativeLayout.LayoutParams letStartParams = new RelativeLayout.LayoutParams((width * 20) / 100, (height * 20) / 100);
        RelativeLayout.LayoutParams letStartIcon = new RelativeLayout.LayoutParams((width * 10) / 100, (height * 7) / 100);
        RelativeLayout.LayoutParams savePhotoParams = new RelativeLayout.LayoutParams((width * 12) / 100, (height * 6) / 100);
        RelativeLayout.LayoutParams rateUsParams = new RelativeLayout.LayoutParams((width * 12) / 100, (height * 8) / 100);
        RelativeLayout.LayoutParams moreAppIcon = new RelativeLayout.LayoutParams((width * 12) / 100, (height * 7) / 100);


        // The same LayoutParams instance is given to img_lets_start and img_ideas, so the two
        // icons always have the same size.
        img_lets_start.setLayoutParams(letStartIcon);
        img_ideas.setLayoutParams(letStartIcon);
        img_save_photo.setLayoutParams(savePhotoParams);
        img_more_app.setLayoutParams(moreAppIcon);
        img_rate_us.setLayoutParams(rateUsParams);

        img_rate_us.setX((width * 28) / 100);
        img_rate_us.setY((width * 107) / 100);

        img_save_photo.setX((width * 18) / 100);
        img_save_photo.setY((width * 78) / 100);

        img_ideas.setX((width * 71) / 100);
        img_ideas.setY((width * 77) / 100);

        img_lets_start.setX((width * 45) / 100);
        img_lets_start.setY((width * 57) / 100);

        img_more_app.setX((width * 60) / 100);
        img_more_app.setY((width * 108) / 100);

        // Must come after the setX/setY calls, because followIcon copies the icon's current
        // translation. setX(x) sets translationX to x minus the view's left, and left is still 0
        // before the first layout pass, so the copied translation equals the value given to setX.
        followIcon(R.id.home_label_lets_start, img_lets_start);
        followIcon(R.id.home_label_ideas, img_ideas);
        followIcon(R.id.home_label_save_photo, img_save_photo);
        followIcon(R.id.home_label_rate_us, img_rate_us);
        followIcon(R.id.home_label_more_app, img_more_app);

    }

    /**
     * The label is laid out under its icon; setX/setY move the icon by a translation, which the
     * label's layout rules do not follow, so the label gets the same one.
     */
    private void followIcon(int labelId, View icon) {
        View label = findViewById(labelId);
        label.setTranslationX(icon.getTranslationX());
        label.setTranslationY(icon.getTranslationY());
    }

    /**
     * Reached from the overflow menu's m_share item. Shares a plain-text store link built from
     * this package name, with the app name as the subject, through a system chooser.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        String shareSub = getString(R.string.app_name);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        // Try Google play
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the ImageLoader singleton in a field. If getInstance throws, the exception is logged
     * and the field stays null. refreshDailyData fetches the singleton on its own and does not use
     * this field.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Shows a full-screen, transparent, untitled dialog with four category rows. Each row
     * dismisses the dialog and opens ideaGrid under REQUEST_IDEAS with a "url_path" extra of
     * "love", "English", "hug" or "Hindi". When permissions are missing, the row asks for them
     * instead. If getWindow() returns null, nothing is inflated or shown.
     */
    private void showIdeaDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View content = getLayoutInflater().inflate(R.layout.dialog_idea, null);
            ImageView iv_close = content.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_love = content.findViewById(R.id.ll_love);
            LinearLayout ll_english = content.findViewById(R.id.ll_english);
            LinearLayout ll_hug = content.findViewById(R.id.ll_hug);
            LinearLayout ll_hindi = content.findViewById(R.id.ll_hindi);

            dialog.setContentView(content);
            dialog.show();

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ll_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the love and English rows start a Google interstitial. Loading is
                    // asynchronous, so the ad appears only when loading finishes, after ideaGrid
                    // has already been started.
                    showGoogleInterstitial();
                    dialog.dismiss();
                    // After the prompt, onRequestPermissionsResult handles REQUEST_IDEAS by
                    // calling openIdeas. That shows this dialog again rather than opening the
                    // category that was tapped.
                    if (!hasPermissions()) {
                        askPermissions(AppConstants.REQUEST_IDEAS);

                    } else {
                        try {
                            Intent intent = new Intent(SplashActivity.this.getActivity(), ideaGrid.class);
                            intent.putExtra("url_path","love");
                            startActivityForResult(intent, AppConstants.REQUEST_IDEAS);
                        } catch (Exception ex) {
                            Logger.error(ex);
                        }


                    }
                }
            });

            ll_english.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGoogleInterstitial();
                    dialog.dismiss();
                    if (!hasPermissions()) {
                        askPermissions(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(SplashActivity.this.getActivity(), ideaGrid.class);
                            intent.putExtra("url_path","English");
                            startActivityForResult(intent, AppConstants.REQUEST_IDEAS);
                        } catch (Exception ex) {
                            Logger.error(ex);
                        }

                    }
                }
            });

            ll_hug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasPermissions()) {
                        askPermissions(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(SplashActivity.this.getActivity(), ideaGrid.class);
                            intent.putExtra("url_path","hug");
                            startActivityForResult(intent, AppConstants.REQUEST_IDEAS);
                        } catch (Exception ex) {
                            Logger.error(ex);
                        }

                    }
                }
            });

            ll_hindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasPermissions()) {
                        askPermissions(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(SplashActivity.this.getActivity(), ideaGrid.class);
                            intent.putExtra("url_path","Hindi");
                            startActivityForResult(intent, AppConstants.REQUEST_IDEAS);
                        } catch (Exception ex) {
                            Logger.error(ex);
                        }

                    }
                }
            });


        }

    }

    /**
     * Each call builds a new interstitial and overwrites googleInterstitial. The ad is shown only
     * from onAdLoaded, and no failure callback is set, so a failed load shows nothing and nothing
     * waits on it.
     */
    public void showGoogleInterstitial() {
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        googleInterstitial.loadAd(adRequest);

        // show the interstitial as soon as it has loaded
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                googleInterstitial.show();
            }
        });


    }

    /**
     * Launches the camera with EXTRA_OUTPUT pointing at a fresh file from
     * AppUtils.createImageFile, kept in photoFile so the result under code 191 can find it.
     * setExternalLaunch(true) marks that the app is leaving for another activity, and
     * onActivityResult sets it back to false. Any exception, including failure to create the file,
     * is logged and the camera is not opened.
     */
    public void captureImage() {
        try {
            setExternalLaunch(true);
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            openCameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            photoFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.debug(TAG, "SDK >= N 24");
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile));
            } else {
                Logger.debug(TAG, "SDK: " + Build.VERSION.SDK_INT);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            // 191 is the request code that onActivityResult matches for camera results.
            startActivityForResult(openCameraIntent, 191);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public void pickImageFromGallery() {
        //Launch  gallery intent
        try {
            setExternalLaunch(true);
            Intent gallery = new Intent();
            gallery.setType("image/*");
            gallery.setAction(Intent.ACTION_GET_CONTENT);
            gallery.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(gallery, 292);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }


    /**
     * Both the camera and the gallery results end here. The photo goes to the editor only when
     * photoFile is set and the file exists on disk; otherwise the user gets the "not in memory
     * card" message.
     */
    public void onImageReady() {
        if (photoFile != null && photoFile.exists()) {
            String photoPath = photoFile.getAbsolutePath();
            Logger.debug(TAG, "file_path::" + photoPath);
            openEditPhoto(photoPath);
        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    RecyclerView ideasRecyclerView;
    private Activity activity;
    private ArrayList<IdeaItem> ideaItems;
    private TextView advertisingText;

    /**
     * Uses the activity field, so it must run after onCreate assigns it. The onAdError callback
     * is empty, so on failure the container keeps whatever it held.
     */
    public void loadNativeAd() {
        // The 5 is the number of native ads the manager is asked to load for the scroll view.
        nativeAdsManager = new NativeAdsManager(activity, "", 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Builds a scrolling strip from the loaded ads in the HEIGHT_120 template.
                // removeAllViews clears the container first, so repeated loads replace the strip
                // instead of stacking new ones.
                nativeAdView = new NativeAdScrollView(activity, nativeAdsManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = findViewById(R.id.native_ad);
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);

            }

            @Override
            public void onAdError(AdError adError) {

            }
        });
        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    private NativeAdScrollView nativeAdView;
    private NativeAdsManager nativeAdsManager;

    /**
     * Full-screen dialog offering the camera or the gallery, with typefaces from AppUtils for the
     * title and the two labels. Every row dismisses the dialog before acting.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View content = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
            TextView tvTitle = content.findViewById(R.id.tvTitleText);
            Typeface titleTypeface = AppUtils.getTitleTypeface(getActivity());
            tvTitle.setTypeface(titleTypeface);
            ImageView iv_close = content.findViewById(R.id.iv_close_dialog);
            final LinearLayout ll_camara = content.findViewById(R.id.ll_select_from_camera);
            final LinearLayout ll_gallary = content.findViewById(R.id.ll_select_from_gallery);
            TextView tv_camara = content.findViewById(R.id.tvcamera);
            TextView tv_gallary = content.findViewById(R.id.tvgallery);

            Typeface textTypeface = AppUtils.getTextTypeface(getActivity());
            tv_camara.setTypeface(textTypeface);
            tv_gallary.setTypeface(textTypeface);
            dialog.setContentView(content);
            dialog.show();

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ll_gallary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openGallery();
                }
            });

            ll_camara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Checks for camera hardware before permissions, so a device without a camera
                    // gets a message and never sees a permission prompt.
                    if (!AppUtils.hasCamera(getActivity())) {
                        messageHelper.showMessage(getActivity(), getString(R.string.camera_not_found));
                    } else {
                        openCamera();
                    }
                }
            });

        }


    }

    /**
     * Permission gate for the camera. onRequestPermissionsResult calls this again only when
     * hasPermissions() is true by then, so a refusal does not loop into another request.
     */
    public void openCamera() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.REQUEST_CAMERA);
        } else {
            try {
                captureImage();
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Same gate as openCamera, using REQUEST_GALLERY so the permission result comes back here.
     */
    public void openGallery() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.REQUEST_GALLERY);
        } else {
            try {
                pickImageFromGallery();
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Compares the stored "last_user_update" date with today. Both dates are kept as dd-MM-yyyy
     * and converted to yyyy-MM-dd before AppUtils.daysBetween counts the days. For example, a
     * stored date 9 days back gives 9 > 7, so the caches are cleared and today is stored; a date
     * exactly 7 days back clears nothing.
     */
    public void refreshDailyData() {
        String last_update = AppUtils.getString(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = AppUtils.daysBetween(AppUtils.convertDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.debug(TAG, "last_update:" + last_update);
        Logger.debug(TAG, "current_update:" + current_update);
        Logger.debug(TAG, "day_different:" + day_different);
        // clear the image loader's data once more than a week has passed
        if (day_different > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();
                    // Today is stored only after a clear, so the key marks the last cache clear,
                    // not the last launch. If ImageLoader is null or a clear throws, the date
                    // stays unchanged and the next launch tries again.
                    AppUtils.setString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }


    /**
     * Resets ideaItems and posts the request. The anonymous subclass overrides nothing, so the
     * POST carries no parameters. Volley delivers onResponse and onErrorResponse on the main
     * thread, which lets showIdeas touch views directly. Errors are only printed, and the list
     * stays empty.
     */
    private void fetchMoreApps() {
        ideaItems = new ArrayList<>();
        StringRequest request = new StringRequest(Request.Method.POST, "https://apps-host.example/moreapps/list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray returns null when "FontView" is absent or not an array.
                    // length() then throws, the catch prints the message, and showIdeas is never
                    // called.
                    JSONArray jsonArray = jsonObject.optJSONArray("FontView");
                    System.out.println("jsonArray -->  " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject appJson = jsonArray.getJSONObject(i);
                        // optString returns an empty string for a missing key, so an entry with
                        // missing fields is still added.
                        ideaItems.add(new IdeaItem(appJson.optString("name"), appJson.optString("logo"), appJson.optString("package"), appJson.optString("image")));
                    }
                    showIdeas();
                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };

        // Each attempt may wait 60000 ms, with Volley's default retry count and backoff
        // multiplier. A new request queue is created on every call and stopped in onDestroy.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        moreAppsQueue = Volley.newRequestQueue(activity);
        moreAppsQueue.add(request);
    }

    /**
     * Builds the adapter from ideaItems and makes the advertising label visible. A tap uses its
     * position as an index into that same list and opens the web store listing for that item's
     * package with ACTION_VIEW.
     */
    private void showIdeas() {
        advertisingText.setVisibility(View.VISIBLE);
        IdeaAdapter ideaAdapter = new IdeaAdapter(activity, ideaItems);
        ideasRecyclerView.setAdapter(ideaAdapter);
        ideaAdapter.setOnItemClickListener(new IdeaAdapter.OnIdeaClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String packageName = ideaItems.get(position).getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        });

    }

    /**
     * The popup is always anchored to imgMenu, whatever view is passed in. It returns true for
     * every item, unknown ids included, which marks the click as handled.
     */
    private void showMoreMenu(View view) {
        PopupMenu popup = new PopupMenu(SplashActivity.this, imgMenu);
        popup.getMenuInflater().inflate(R.menu.menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        openMarket();
                        break;
                    case R.id.m_more:
                        // setExternalLaunch(true) is set before leaving for the promo screen. If
                        // AppPromoUtils throws, the exception is logged and the popup simply
                        // closes.
                        try {
                            setExternalLaunch(true);
                            AppPromoUtils.openMoreApps(getActivity());
                        } catch (Exception ex) {
                            Logger.error(ex);
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * A null or empty path only shows the "not in memory card" message. Otherwise the editor
     * starts under 9824, and onActivityResult finishes this activity on RESULT_OK or calls
     * onEditCanceled on any other result.
     */
    private void openEditPhoto(String photoPath) {
        if (photoPath != null && photoPath.length() != 0) {
            Logger.debug(TAG, "cropp_path::" + photoPath);
            photoPicked = true;
            Intent intent = new Intent(getActivity(), Edit_photo.class);
            intent.putExtra("image_uri", photoPath);
            startActivityForResult(intent, 9824);
        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Reached from the ideas interstitial's error and dismissal callbacks and from the
     * REQUEST_IDEAS permission result.
     */
    public void openIdeas() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.REQUEST_IDEAS);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Permission gate for MyWorksActivity, started under REQUEST_MY_WORKS. Its result code has no
     * branch in onActivityResult.
     */
    public void openMyWorks() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.REQUEST_MY_WORKS);
        } else {
            try {
                Intent intent = new Intent(getActivity(), MyWorksActivity.class);
                startActivityForResult(intent, AppConstants.REQUEST_MY_WORKS);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Every result first clears the external-launch flag, and is then sent on by request code:
     * 9824 is the editor, 111 re-posts nextScreenTask, 191 is the camera and 292 the gallery.
     * Other codes do nothing further. Any exception while handling a result is logged and that
     * result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setExternalLaunch(false);
        try {
            if (requestCode == 9824) {
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                } else {
                    onEditCanceled();
                }
            } else if (requestCode == 111) {
                // Removing the callback before posting keeps only one nextScreenTask pending, even
                // if several 111 results arrive within 2000 ms.
                handler.removeCallbacks(nextScreenTask);
                handler.postDelayed(nextScreenTask, 2000);
            } else if (requestCode == 191) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri fileUri = null;
                    // The file given to the camera as EXTRA_OUTPUT is used normally. Only when it
                    // is missing does the code resolve a URI returned in data to a path with
                    // FileUtils.getPath. A null or empty path leaves photoFile as it was, and
                    // onImageReady then reports the picture as missing.
                    if (photoFile == null || !photoFile.exists()) {
                        if (data != null && data.getData() != null) {
                            fileUri = data.getData();
                            Logger.debug(TAG, "fileUri Temp : " + fileUri.getPath());
                            String selectedImagePath = FileUtils.getPath(getActivity(), fileUri);
                            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                                photoFile = new File(selectedImagePath);
                                Logger.debug(TAG, "fileUri : " + photoFile.getAbsolutePath());
                            }
                        }
                    }
                    onImageReady();
                }
            } else if (requestCode == 292) {
                // photoFile is replaced only when the picked URI resolves to a non-empty path;
                // otherwise it keeps whatever it held before onImageReady runs.
                if (requestCode == 292 && resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = null;
                    if (data != null && data.getData() != null) {
                        selectedImage = data.getData();
                        Logger.debug(TAG, "tmp_fileUri : " + selectedImage.getPath());
                        String selectedImagePath = FileUtils.getPath(getActivity(), selectedImage);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            Logger.debug(TAG, "selectedImagePath : " + selectedImagePath);
                            photoFile = new File(selectedImagePath);
                            Logger.debug(TAG, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    onImageReady();
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }

    }

    /**
     * The first press starts a 3000 ms BackPressTimer window. Whether or not the timer was already
     * running, the same network check follows: when connected, ExitMoreApp opens and this activity
     * finishes; otherwise the default back handling runs. Both paths use the same slide animation.
     */
    @Override
    public void onBackPressed() {
        setExternalLaunch(false);
        if (!BackPressTimer.isRunning()) {
            BackPressTimer.start(3 * 1000);
            if (ExitAdHelper.isNetworkConnected(this)) {
                startActivity(new Intent(SplashActivity.this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } else {
            if (ExitAdHelper.isNetworkConnected(this)) {
                startActivity(new Intent(SplashActivity.this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Before dispatching, every click resets "Common_Counter" to 0 and is tracked, including
     * advertisingText, whose id has no case below and so does nothing more.
     */
    @Override
    public void onClick(View view) {
        try {
            AppUtils.setInt(getActivity(), "Common_Counter", 0);
            AppUtils.trackClick(getActivity());
        } catch (Exception ex) {
            Logger.error(ex);
        }

        switch (view.getId()) {
            case R.id.imgMenu:
                showMoreMenu(view);
                break;
            case R.id.img_lets_start:
            case R.id.imgStart:
                showPickPhotoDialog();
                break;
            case R.id.img_ideas:
            case R.id.imgWhatsDp:
                // This replaces the instance made in loadInterstitialAd or by an earlier tap, which
                // is destroyed first. openIdeas is reached only through this listener: from
                // onError and from onInterstitialDismissed. onAdLoaded only calls show().
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                // Unlike the instance from loadInterstitialAd, this listener continues to the
                // ideas dialog after the ad is dismissed or when it fails to load. The user
                // reaches ideas either way.
                interstitialAd = new InterstitialAd(this, "");
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        interstitialAd.show();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        openIdeas();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        openIdeas();
                    }
                });
                interstitialAd.loadAd();
                break;
            case R.id.img_save_photo:
            case R.id.imgSavedPhoto:
                openMyWorks();
                break;
            default:
                break;
        }
    }

    /**
     * setContentView runs before any findViewById, and activity is assigned before loadNativeAd
     * and fetchMoreApps read it. The native and interstitial ads begin loading before the views
     * are bound. "show_progress" and "direct_position" are rewritten on every create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        activity = this;
        loadNativeAd();
        loadInterstitialAd();
        handleNotificationIntent();
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // On a 1080 x 1920 display at 480 dpi, this stores " (1080 X 1920 Dpi-480)".
            String information = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi + ")";
            AppUtils.setString(getActivity(), "screen_information", information);
            // Written only when the key is empty, so it keeps the date of the first launch that
            // set it.
            if (AppUtils.getString(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                AppUtils.setString(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        initImageLoader();
        bindViews();
        layoutViews();
        // The permission state is updated only when permissions are already granted; otherwise it
        // is left alone.
        if (hasPermissions()) {
            AppUtils.updatePermissionState(getActivity(), false);
        }
        refreshDailyData();
        AppUtils.setBoolean(getActivity(), "show_progress", true);
        AppUtils.setInt(getActivity(), "direct_position", 5);

        ideasRecyclerView = findViewById(R.id.recyclerView);

        advertisingText = findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ideasRecyclerView.setLayoutManager(linearLayoutManager);
        ideasRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The remote list is requested only when there is a connection at creation time, and the
        // label is shown before any data arrives. Without a connection, a toast is shown, the
        // label is hidden, and moreAppsQueue stays null.
        if (ExitAdHelper.isNetworkConnected(activity)) {
            fetchMoreApps();
            advertisingText.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }


    }

    /**
     * Removing nextScreenTask keeps a pending post from running after this activity is gone. Only
     * the interstitial currently held in interstitialAd gets destroy() called on it. The more-apps request
     * queue is stopped.
     */
    @Override
    public void onDestroy() {
        try {
            AppCleanup.cleanUp(getActivity());
            handler.removeCallbacks(nextScreenTask);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (moreAppsQueue != null) {
            moreAppsQueue.stop();
        }
        // super.onDestroy runs last, after the handler callback, the interstitial and the request
        // queue have been released.
        super.onDestroy();
    }

    /**
     * grantResults is not read. Each known request code re-checks hasPermissions() and, if it is
     * now true, calls the entry method that asked. Unknown codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == AppConstants.REQUEST_MY_WORKS) {
            if (hasPermissions()) {
                openMyWorks();
            }
        } else if (requestCode == AppConstants.REQUEST_GALLERY) {
            if (hasPermissions()) {
                openGallery();
            }
        } else if (requestCode == AppConstants.REQUEST_CAMERA) {
            if (hasPermissions()) {
                openCamera();
            }
        } else if (requestCode == AppConstants.REQUEST_IDEAS) {
            if (hasPermissions()) {
                openIdeas();
            }
        }
    }

    /**
     * Public with a single View argument, the signature that a layout onClick attribute requires.
     * When online, it sets "app_open_count" to -1 before opening the rating flow; when offline, it
     * only shows a toast.
     */
    public void onClickRateUs(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                AppUtils.setInt(getActivity(), "app_open_count", -1);
                setExternalLaunch(true);
                AppPromoUtils.rateApp(getActivity());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Same network check and external-launch flag as onClickRateUs, but opens the more-apps page
     * through AppPromoUtils.
     */
    public void onClickMoreApps(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                setExternalLaunch(true);
                AppPromoUtils.openMoreApps(getActivity());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Offline, this only shows a toast. Online, it shares through AppPromoUtils rather than the
     * local shareApp used by the menu.
     */
    public void onClickShareApp(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                setExternalLaunch(true);
                AppPromoUtils.shareApp(getActivity());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Called from onCreate. A later tap on img_ideas or imgWhatsDp destroys this instance and
     * replaces it.
     */
    @Override
    public void loadInterstitialAd() {
        // Only onAdLoaded acts here. An error or a dismissal leaves the screen as it was, unlike
        // the interstitial created by an ideas tap, which continues to openIdeas.
        interstitialAd = new InterstitialAd(this, "");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }
}
