/*
 * Shared helpers that the screen subclasses inherit: a storage-permission check and request over
 * one fixed permission list, a progress dialog created on first use and consulted by isIdle,
 * toasts and messages, and ads. The banner itself is kept by MyApplication. A screen first records
 * the id of the layout that should hold it through setAdLayout or one of its aliases. Any
 * no-argument loader then calls loadBannerAd with that remembered id, so the id must be set before
 * those calls. Interstitials are built fresh on each request and show themselves once loaded.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppCleanup;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.state.StickerStateHolder;

/**
 * Base of every screen: activity getters, storage permissions, progress, messages and ads. Where
 * the screens use several names for one thing, one method holds the logic and the others delegate.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Read and write are checked and requested together, so the app counts as permitted only when
     * both are granted; the answer comes back through onRequestPermissionsResult with the caller's
     * request code.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * getClass() gives the runtime subclass, so each screen logs under its own name, for example
     * "CropActivity"; logTag copies the value once at construction and does not follow later
     * changes to TAG.
     */
    public String TAG = getClass().getSimpleName();
    public String logTag = TAG;
    public Handler handler = new Handler(Looper.getMainLooper());
    public StickerStateHolder messageHelper = new StickerStateHolder();
    /**
     * Both fields refer to the same holder object, so either name reaches the same state.
     */
    public StickerStateHolder dialogHelper = messageHelper;

    /**
     * Null until the first showProgress(true); the dialog is then reused, and isIdle treats null
     * as idle.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays 0 until setAdLayout or loadBannerAd records an id; showAds reads it.
     */
    private int adLayoutId;
    /** True while another app or screen was opened for a result. */
    private boolean externalLaunch;

    // ---- getters

    public Activity getActivity() {
        return this;
    }

    public Activity getActivityContext() {
        return getActivity();
    }

    public Activity getMainActivity() {
        return getActivity();
    }

    public Context getAppContext() {
        // The application context outlives this screen, so it suits objects kept beyond the
        // activity's lifetime.
        return getApplicationContext();
    }

    // ---- permissions

    public boolean hasPermissions() {
        for (String permission : STORAGE_PERMISSIONS) {
            // Returns at the first permission that is not granted; true needs every entry granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void askPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, requestCode);
    }

    public boolean hasStoragePermission() {
        return hasPermissions();
    }

    public void requestStoragePermission(int requestCode) {
        askPermissions(requestCode);
    }

    // ---- state flags and hooks

    public void setExternalLaunch(boolean external) {
        externalLaunch = external;
    }

    public void setWaitingForResult(boolean waiting) {
        setExternalLaunch(waiting);
    }

    public void setSharing(boolean sharing) {
        setExternalLaunch(sharing);
    }

    /** A click may go on unless a progress is showing. */
    public boolean isIdle() {
        return progressDialog == null || !progressDialog.isShowing();
    }

    /** Hides the soft keyboard. */
    public void hideOverlays() {
        // The keyboard is closed through the token of the focused view; with nothing focused there
        // is nothing to close.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void closePanels() {
        hideOverlays();
    }

    /** The hooks below mark steps of a screen's flow; screens that need them override them. */
    public void beforeAction() {
        Logger.debug(TAG, "beforeAction");
    }

    public void resetState() {
        Logger.debug(TAG, "resetState");
    }

    public void onPhotoSwitched() {
        Logger.debug(TAG, "onPhotoSwitched");
    }

    public void afterPhotoSwitched() {
        Logger.debug(TAG, "afterPhotoSwitched");
    }

    public void handlePagerClick() {
        Logger.debug(TAG, "handlePagerClick");
    }

    public void finishPagerClick() {
        Logger.debug(TAG, "finishPagerClick");
    }

    public void onEditCanceled() {
        Logger.debug(TAG, "onEditCanceled");
    }

    public void onInternetAvailable() {
        Logger.debug(TAG, "onInternetAvailable");
    }

    public void showPromo() {
        AppPromoUtils.openMoreApps(this);
    }

    // ---- progress and messages

    public void showProgress(boolean show) {
        if (show) {
            // Created once per screen and reused, so repeated calls never stack dialogs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(true);
            }
            // Skips a second show() and avoids showing a dialog on a screen that is already
            // closing.
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissing only a showing dialog makes showProgress(false) harmless before any
            // progress was shown.
            progressDialog.dismiss();
        }
    }

    public void setLoading(boolean loading) {
        showProgress(loading);
    }

    public boolean isNetworkConnected() {
        return AppUtils.isNetworkAvailable(this);
    }

    public void showToast(String message) {
        AppUtils.showToast(this, message);
    }

    public void showMessage(String message) {
        messageHelper.showMessage(this, message);
    }

    // ---- ads

    public void launchWithAd(Activity activity, Intent intent, int requestCode) {
        // The interstitial only starts loading here and shows itself later; the launch below does
        // not wait for it.
        showInterstitialAd();
        activity.startActivityForResult(intent, requestCode);
    }

    /** Puts the application's banner into the layout with this id and loads it. */
    public void loadBannerAd(int layoutId) {
        // The id is stored before the lookup, so a later showAds retries the same id even if the
        // view is missing now.
        adLayoutId = layoutId;
        ViewGroup layout = findViewById(layoutId);
        if (layout == null) {
            return;
        }
        // The cast requires the manifest's application class to be MyApplication.
        MyApplication app = (MyApplication) getApplication();
        // A failed request flags the banner for a fresh one.
        if (AppUtils.getBoolean(this, "reload_ad_view", false)) {
            // The flag is cleared right after the old banner is dropped, so only the next load
            // after a failure builds a new banner.
            app.destroyAd(this);
            AppUtils.setBoolean(this, "reload_ad_view", false);
        }
        // If no banner is available the layout is left as it is.
        View adView = app.getAdView(this);
        if (adView != null) {
            // Clearing first means repeated calls leave exactly one banner in the layout.
            layout.removeAllViews();
            layout.addView(adView);
        }
    }

    public void setAdLayout(int layoutId) {
        // Only records the id; nothing is shown until showAds or another loader runs.
        adLayoutId = layoutId;
    }

    public void showBannerAd(int layoutId) {
        setAdLayout(layoutId);
    }

    public void showAdLayout(int layoutId) {
        setAdLayout(layoutId);
    }

    public void setupAdLayout(int layoutId) {
        setAdLayout(layoutId);
    }

    public void showAds() {
        // Uses the last recorded id, so setAdLayout must come first.
        loadBannerAd(adLayoutId);
    }

    public void requestAds() {
        showAds();
    }

    public void loadAd() {
        showAds();
    }

    public void loadAds() {
        showAds();
    }

    public void loadBannerAd() {
        showAds();
    }

    public void showAd(int layoutId) {
        loadBannerAd(layoutId);
    }

    /** Resumes (true) or pauses (false) the banner. */
    public void toggleAds(boolean on) {
        // The banner belongs to the application object and is shared by the screens, so this
        // pauses or resumes it for all of them.
        MyApplication app = (MyApplication) getApplication();
        if (on) {
            app.resumeAd();
        } else {
            app.pauseAd();
        }
    }

    /** An interstitial that shows itself once loaded. */
    public void loadInterstitialAd() {
        // A new ad object is created on each call and kept only by its listener, so separate calls
        // load separate ads.
        final InterstitialAd ad = new InterstitialAd(this, "");
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad loaded) {
                // The ad appears as soon as it loads, whatever the user is doing by then.
                ad.show();
            }

            @Override
            public void onError(Ad failed, AdError adError) {
                // A failed load is only logged; nothing retries it.
                Logger.debug(TAG, "interstitial not loaded");
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }

            @Override
            public void onLoggingImpression(Ad impression) {
            }

            @Override
            public void onInterstitialDisplayed(Ad displayed) {
            }

            @Override
            public void onInterstitialDismissed(Ad dismissed) {
            }
        });
        // Loading runs asynchronously, and its outcome arrives through the listener above.
        ad.loadAd();
    }

    public void showInterstitialAd() {
        loadInterstitialAd();
    }

    /** Ad teardown for a closing screen. */
    public void cleanUp(boolean destroy) {
        // With false nothing is torn down.
        if (destroy) {
            AppCleanup.cleanUp(this);
        }
    }

    public void destroyAds(boolean destroy) {
        cleanUp(destroy);
    }
}
