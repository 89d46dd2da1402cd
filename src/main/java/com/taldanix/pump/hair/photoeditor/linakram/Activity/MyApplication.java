/*
 * Sets up process-wide services when the app starts: it saves a user-agent string, configures the
 * Universal Image Loader singleton and creates a reusable Toast. It also holds one shared Google
 * Mobile Ads banner that activities get through getAdView. getAdView either detaches the existing
 * banner from its old parent or builds a new one and requests an ad. The adLoading flag is set
 * only by the banner listener's onAdLoaded callback, and it gates resumeAd and pauseAd. Two
 * media-scanner helpers register a saved file with the gallery and log the outcome.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
	
	/**
	 * Tag for this class's Logger.log calls (onCreate uses its own tag), taken from the runtime
	 * class's simple name so a subclass logs under its own name.
	 */
	private String logTag = getClass().getSimpleName();
	
	private ArrayList<Object> items = new ArrayList<Object>();

	/**
	 * The single shared banner. It is null before the first loadAd and after destroyAd; otherwise
	 * it holds the last view built by loadAd.
	 */
	public AdView adView;
	
	public void initImageLoader() {
		try {
			// Passing true asks StorageUtils to prefer external storage for the image cache
			// directory when it is available.
			File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
			Logger.log(logTag, "cacheDir:" + cacheDir.getAbsolutePath());
			// These defaults apply to every display call that passes no options of its own: cache
			// in memory and on disk, honour EXIF orientation, and decode at ARGB_8888 scaled
			// exactly to the target size.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.considerExifParams(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			// Threads run at priority 3, below the normal 5. The loader keeps only one decoded
			// size per image in memory, weak references let the garbage collector reclaim bitmaps,
			// and the disk cache never evicts.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache()).diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(defaultOptions).build();
			// Any ImageLoader display must come after this init. If setup throws, the exception is
			// only logged, and startup continues with the loader uninitialised.
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the current toast instead of
	 * queueing another one. It is created in onCreate, and showToast recreates it if it is null.
	 */
	Toast toast;



	
	public void showToast(final Activity activity,final String text){
		// Toast work is posted to the activity's UI thread, so showToast can be called from any
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if(toast==null){
						toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
					}
					toast.setText(text);
					// Messages longer than 40 characters stay up longer: a 41-character text gets
					// LENGTH_LONG, while a 40-character text gets LENGTH_SHORT. A null text ends
					// in an exception that the catch only logs, so nothing is shown.
					toast.setDuration(text.length()>40?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
					toast.show();
				}catch(Exception ex){
					Logger.logException(ex);
				}
			}
		});
	}



	
	private int retryCount=0;

	/**
	 * This is true only after onAdLoaded fires. loadAd, onAdFailedToLoad and destroyAd all reset
	 * it to false.
	 */
	public boolean adLoading=false;

	/**
	 * Replaces adView with a new instance and starts a request. The previous instance is not
	 * detached or destroyed here, so call destroyAd first when one exists.
	 */
	public void loadAd(final Context context) {
		try {
			// adLoading stays false until the listener's onAdLoaded callback sets it; resumeAd and
			// pauseAd do nothing until then.
			adLoading=false;
			adView = new AdView(context);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);

			// The three device ids from AppPromoUtils are registered as test devices for this
			// request.
			AdRequest.Builder requestBuilder=new AdRequest.Builder().addTestDevice(AppPromoUtils.deviceID).addTestDevice(AppPromoUtils.deviceID_V2).addTestDevice(AppPromoUtils.deviceID_V3);

			adView.loadAd(requestBuilder.build());
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					try {
						// The destroyed view stays assigned to adView, so getAdView keeps
						// returning it until destroyAd or loadAd replaces it.
						adLoading = false;
						try {
							if (adView != null) {
								adView.destroy();
							}
							// flag the ad view so that it gets reloaded
							AppUtils.saveBoolean(context, "reload_ad_view", true);
						}catch (Exception ex){
							Logger.logException(ex);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoading = true;
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
			});
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * This returns true as soon as loadAd assigns adView, before any ad has arrived; getAdLoading
	 * reports whether onAdLoaded has fired.
	 */
	public boolean isAdLoaded(){
		if(adView!=null){
			return true;
		}
		return false;
	}

	/**
	 * Detaches the view from its parent before destroying it, then clears adView and the flag even
	 * when adView was already null. A failure while detaching is logged and destroy() still runs.
	 */
	public void destroyAd(Context context) {
		try {
			Logger.log(logTag, "call:addDestory");
			if (adView != null) {
				try {
					if (adView.getParent() != null) {
						((ViewGroup) adView.getParent()).removeView(adView);
					}
				}catch(Exception ex){
					Logger.logException(ex);
				}
				adView.destroy();
			}
			adView = null;
			adLoading=false;
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}



	/**
	 * Checks the adLoading flag first, then asks adView itself through isLoading(); either one being true
	 * counts as loading.
	 */
	public boolean isAdLoading(){
		if(adView!=null && adLoading){
			Logger.log(logTag, "isAdloading:true");
			return true;
		}

		// This covers the window between loadAd and the listener callback, when adLoading is still
		// false.
		if(adView!=null && adView.isLoading()){
			Logger.log(logTag,"isAdloading:true");
			return true;
		}

		Logger.log(logTag,"isAdloading:false");
		return false;
	}

	public boolean getAdLoading(){
		return adLoading;
	}

	/**
	 * The banner's lifecycle calls are forwarded only once an ad has loaded, as recorded in
	 * adLoading.
	 */
	public void resumeAd(){
		if(adView!=null && adLoading){
			adView.resume();
		}
	}

	public void pauseAd(){
		if(adView!=null && adLoading){
			adView.pause();
		}
	}

	/**
	 * Scans the file with a null MIME type, so the scanner infers the type itself. On completion
	 * with a non-null uri, it deletes that media-store row and broadcasts ACTION_MEDIA_MOUNTED
	 * with the uri.
	 */
	public void scanFileAndNotify(File file) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Logger.log(logTag, "Gallery Refreshed Successfully");
							try {
								if (path != null) {
									Logger.log(logTag, "Gallery Refreshed path:" + path);
								}
								if (uri != null) {
									Logger.log(logTag, "Gallery Refreshed uri:" + uri);
									getApplicationContext().getContentResolver().delete(uri, null, null);
									getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
								}
							} catch (Exception ex) {
								Logger.logException(ex);
							}
						}
					}

			);
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Runs the same scan as scanFileAndNotify, but the callback only logs the path and uri it
	 * receives.
	 */
	public void scanFileForLog(File file) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Logger.log(logTag, "Gallery Refreshed Successfully");
							try {
								if (uri != null) {
									Logger.log(logTag, "Gallery Refreshed uri:" + uri);
								}
								if(path!=null){
									Logger.log(logTag, "Gallery Refreshed path:" + path);

								}
							} catch (Exception ex) {
								Logger.logException(ex);
							}
						}
					}

			);
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * An existing banner is removed from its current parent, because a View can have only one
	 * parent and the caller will add it to a new layout. When adView is null, loadAd builds a new
	 * banner with the given context. The returned view may still be loading, and it is null if
	 * loadAd failed before assigning it.
	 */
	public AdView getAdView(Context context){
		if(adView!=null) {
			Logger.log(logTag, "getAdView:!null");
			try {
				if (adView.getParent() != null) {
					((ViewGroup) adView.getParent()).removeView(adView);
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}else{
			Logger.log(logTag,"getAdView:null");
			loadAd(context);
		}
		return adView;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// AppUtils is initialised first, ahead of the saveString and getSavedString calls below.
		AppUtils.initialize(true, this.getApplicationContext());

		try {
			// The version code and name are appended with no space. For example, versionCode 12
			// and versionName "1.2" add "(12;1.2)". If http.agent is null, the saved value becomes
			// "null(12;1.2)".
			String userAgentAppend = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" +
					getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName +
					")";

			String userAgent = System.getProperty("http.agent") + userAgentAppend;
			AppUtils.saveString(getApplicationContext(), "User_Agent", userAgent);
			Logger.log("onCreate", "http.agent:" + AppUtils.getSavedString(getApplicationContext(), "User_Agent", ""));
		}catch(PackageManager.NameNotFoundException e){
			Logger.logException(e);
		}
		
		initImageLoader();

		// The toast is created ahead of time so the first showToast reuses it.
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
	}
}
