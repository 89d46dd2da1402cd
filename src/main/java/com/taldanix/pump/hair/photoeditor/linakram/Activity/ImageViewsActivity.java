/*
 * Shows one saved photo at a time in a zoomable full-screen view, and lets the user step through
 * the list, delete the photo, set it as wallpaper or share it. onCreate reads a start index, a
 * count and an optional JSON item from the intent. It then posts a list reload through handler and
 * builds the views, and the posted reload runs after onCreate returns. currentIndex, total, items
 * and currentItem are the shared state: the arrows move currentIndex, loadCurrentItem turns it
 * into currentItem, and displayCurrentImage loads that item asynchronously. The loader callbacks
 * then toggle the loading state, the action buttons and the arrow tint. Deleting a photo reloads
 * the list and lets handleNavigation pick a neighbouring index.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.model.FrameItem;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.state.StickerStateHolder;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.util.FrameImageUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.zoom.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageViewsActivity extends BaseActivity {
   /**
    * Used as the log tag for the debug lines in readIntentExtras and in the wallpaper callback.
    */
   private String tag = getClass().getSimpleName();
   private ZoomImageView fullPhotoZoom;
   /**
    * Shows the error messages for missing files and failed loads.
    */
   private StickerStateHolder stateHolder = new StickerStateHolder();
   private boolean imageLoaded = false;
   /**
    * Filled only inside the runnable posted by reloadItems, from AppUtils.getFrameItems, and left
    * empty when there is no network.
    */
   private ArrayList<FrameItem> items = new ArrayList<>();
   /**
    * Index into items of the photo on screen; set from the start extra, then moved one step at a
    * time by the arrows or after a delete.
    */
   private int currentIndex = 0;
   /**
    * First taken from the total extra, then overwritten with items.size() on every reload, so the
    * arrow limits follow the list actually read.
    */
   private int total = 0;
   /**
    * Serves the delete, wallpaper and share buttons; the action is chosen by comparing the clicked
    * view with each button field.
    */
   View.OnClickListener shareClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // With no connection all three actions are skipped, not only sharing, and the toast is
         // the only feedback.
         boolean offline = false;
         if(!ImageViewsActivity.this.isNetworkConnected()) {
            ImageViewsActivity.this.showToast(AppConstants.NO_INTERNET);
            offline = true;
         }

         // Clicks are ignored until an item has been chosen, either from the
         // extra or from the list.
         if(!offline) {
            if(ImageViewsActivity.this.currentItem != null) {
               // the download slot shows a delete icon and removes the current photo
               if(view == ImageViewsActivity.this.deleteButton) {
                  if(ImageViewsActivity.this.currentItem.imagePath != null && ImageViewsActivity.this.currentItem.imagePath.length() > 0) {
                     File file = new File(ImageViewsActivity.this.currentItem.imagePath);
                     AppUtils.deleteImage(ImageViewsActivity.this.getActivityContext(), file);
                     // After the file is removed, action 1 rebuilds the list and lets
                     // handleNavigation choose the photo to show next.
                     ImageViewsActivity.this.reloadItems(1);
                  } else {
                     ImageViewsActivity.this.stateHolder.showError(ImageViewsActivity.this.getActivityContext(), ImageViewsActivity.this.getString(R.string.Picture_not_exist_in_memory_card));
                  }
               } else if(view == ImageViewsActivity.this.wallpaperButton) {
                  ImageViewsActivity.this.setCurrentAsWallpaper();
               } else if(view == ImageViewsActivity.this.shareButton) {
                  ImageViewsActivity.this.shareCurrentPhoto();
               }
            }

         }
      }
   };
   /**
    * Serves both arrows; showNextPhoto and showPreviousPhoto do their own bounds checks, so a
    * click at either end only dims that arrow.
    */
   View.OnClickListener navClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         if(view == ImageViewsActivity.this.nextButton) {
            ImageViewsActivity.this.showNextPhoto();
         } else if(view == ImageViewsActivity.this.previousButton) {
            ImageViewsActivity.this.showPreviousPhoto();
         }

      }
   };
   /**
    * Kept so dismissShareDialog can close an earlier dialog before a new one is built.
    */
   private AlertDialog shareDialog;
   private FrameItem currentItem;
   private ImageView fullPhoto;
   ImageLoader imageLoader;
   private ImageView nextImage;
   private FrameLayout nextButton;
   private ImageView previousImage;
   private FrameLayout previousButton;
   private ImageView shareImage;
   private FrameLayout shareButton;
   private ImageView deleteImage;
   private FrameLayout deleteButton;
   private ImageView wallpaperImage;
   private FrameLayout wallpaperButton;
   /**
    * Created while the activity is constructed on the main thread, so posted work runs on the main
    * looper after the current callback, such as onCreate, returns.
    */
   Handler handler = new Handler();

   /**
    * Only dims arrows at the ends; brightening is done by showNextPhoto and showPreviousPhoto
    * before they load. With total 3, index 2 dims next and index 0 dims previous; with total 1
    * both arrows are dimmed.
    */
   private void updateNavigationState() {
      if(this.currentIndex == this.total - 1) {
         this.dimNextArrow();
      }

      if(this.currentIndex == 0) {
         this.dimPreviousArrow();
      }

   }

   private void dimNextArrow() {
      this.nextImage.setColorFilter(Color.parseColor("#4D4D4D"));
   }

   private void brightenNextArrow() {
      this.nextImage.setColorFilter(Color.parseColor("#FFFFFF"));
   }

   private void dimPreviousArrow() {
      this.previousImage.setColorFilter(Color.parseColor("#4D4D4D"));
   }

   private void brightenPreviousArrow() {
      this.previousImage.setColorFilter(Color.parseColor("#FFFFFF"));
   }

   /**
    * Both arrows are brightened before the load, so a step away from an edge re-enables the
    * opposite arrow; updateNavigationState dims again once the new photo has loaded. At the last
    * index nothing moves, but the switch hooks still run.
    */
   private void showNextPhoto() {
      if(this.currentIndex < this.total - 1) {
         ++this.currentIndex;
         this.brightenNextArrow();
         this.brightenPreviousArrow();
         this.loadCurrentItem();
         this.onPhotoSwitched();
         this.afterPhotoSwitched();
      } else {
         this.dimNextArrow();
         this.onPhotoSwitched();
         this.afterPhotoSwitched();
      }

   }

   /**
    * Mirror of showNextPhoto: at index 0 only the previous arrow is dimmed and the index stays
    * put.
    */
   private void showPreviousPhoto() {
      if(this.currentIndex > 0) {
         --this.currentIndex;
         this.brightenNextArrow();
         this.brightenPreviousArrow();
         this.loadCurrentItem();
         this.onPhotoSwitched();
         this.afterPhotoSwitched();
      } else {
         this.dimPreviousArrow();
         this.onPhotoSwitched();
         this.afterPhotoSwitched();
      }

   }

   private void loadCurrentItem() {
      try {
         // The size check skips the load when the list is shorter than the index, for example
         // before the posted reload has run or when offline; a negative index instead throws from
         // get and is only logged.
         if(this.items.size() > this.currentIndex) {
            this.currentItem = (FrameItem)this.items.get(this.currentIndex);
            this.displayCurrentImage();
         }
      } catch (Exception e) {
         Logger.logError(e);
      }

   }

   private void displayCurrentImage() {
      // Clears the old picture first so it does not stay visible while the next one loads.
      this.fullPhoto.setImageResource(android.R.color.transparent);
      this.fullPhoto.setImageBitmap((Bitmap)null);
      // The URI for the current item comes from FrameImageUtils, and results arrive through the
      // listener below.
      this.imageLoader.displayImage(FrameImageUtils.getImageUri(this.getActivityContext(), this.currentItem), this.fullPhoto, new ImageLoadingListener() {
         @Override
         public void onLoadingStarted(String imageUri, View view) {
            ImageViewsActivity.this.setLoading(true);
            // The action buttons stay disabled from here until onLoadingComplete, so delete,
            // wallpaper and share cannot act on an item whose image is not yet shown; after a
            // failure or cancel they stay disabled.
            ImageViewsActivity.this.disableShareButtons();
         }

         @Override
         public void onLoadingCancelled(String imageUri, View view) {
            try {
               ImageViewsActivity.this.setLoading(false);
            } catch (Exception e) {
               Logger.logError(e);
            }

         }

         @Override
         public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            try {
               ImageViewsActivity.this.setLoading(false);
               // The zoom wrapper is updated and reset only once the new bitmap is in the view.
               ImageViewsActivity.this.fullPhotoZoom.update();
               ImageViewsActivity.this.fullPhotoZoom.reset();
               ImageViewsActivity.this.imageLoaded = true;
               ImageViewsActivity.this.enableShareButtons();
               // Tints the arrows for the new index now that the load has settled.
               ImageViewsActivity.this.updateNavigationState();
            } catch (Exception e) {
               Logger.logError(e);
            }

         }

         @Override
         public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            try {
               ImageViewsActivity.this.setLoading(false);
               ImageViewsActivity.this.stateHolder.showError(ImageViewsActivity.this.getActivityContext(), ImageViewsActivity.this.getString(R.string.Fail_to_load_image));
            } catch (Exception e) {
               Logger.logError(e);
            }

         }
      });
   }

   private void enableShareButtons() {
      this.deleteButton.setEnabled(true);
      this.wallpaperButton.setEnabled(true);
      this.shareButton.setEnabled(true);
   }

   private void disableShareButtons() {
      this.deleteButton.setEnabled(false);
      this.wallpaperButton.setEnabled(false);
      this.shareButton.setEnabled(false);
   }

   /**
    * Dismisses only a showing dialog, then cancels and drops the reference, so the next
    * showShareDialog builds a new one; errors are logged, not thrown.
    */
   private void dismissShareDialog() {
      try {
         if(this.shareDialog != null) {
            if(this.shareDialog.isShowing()) {
               this.shareDialog.dismiss();
            }

            this.shareDialog.cancel();
            this.shareDialog = null;
         }
      } catch (Exception e) {
         Logger.logError(e);
      }

   }

   /**
    * A null or empty path shows the missing-file error instead of starting the wallpaper flow.
    */
   private void setCurrentAsWallpaper() {
      if(this.currentItem.imagePath != null && this.currentItem.imagePath.length() > 0) {
         this.setAsWallpaper(this.currentItem.imagePath);
      } else {
         this.stateHolder.showError(this.getActivityContext(), this.getString(R.string.Picture_not_exist_in_memory_card));
      }

   }

   /**
    * All three extras are read as strings; start and total go through Integer.parseInt, which
    * throws NumberFormatException on non-numeric text, and nothing here catches it.
    */
   private void readIntentExtras() {
      String value = null;
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         if(extras.containsKey("start")) {
            String startValue = extras.getString("start");
            this.currentIndex = Integer.parseInt(startValue);
         }

         if(extras.containsKey("total")) {
            value = extras.getString("total");
            this.total = Integer.parseInt(value);
         }

         if(extras.containsKey("FrameCategory")) {
            value = extras.getString("FrameCategory");
            Logger.logDebug(this.tag, "FrameCategory Image Deatails::" + value);
            this.currentItem = new FrameItem();
            // FrameCategory carries the item as JSON, which Gson maps onto FrameItem; a present
            // item makes initViews show it at once instead of waiting for the list.
            this.currentItem = new Gson().fromJson(value, FrameItem.class);
         }
      }

   }

   private void initImageLoader() {
      try {
         // displayCurrentImage and showShareDialog both read this field, so it must be set before
         // initViews runs.
         this.imageLoader = ImageLoader.getInstance();
      } catch (Exception e) {
         Logger.logError(e);
      }

   }

   /**
    * Must run after readIntentExtras, because the branch at its end depends on whether currentItem
    * came from the extras.
    */
   private void initViews() {
      this.nextImage = this.findViewById(R.id.img_next);
      this.nextButton = this.findViewById(R.id.frm_next);
      this.nextButton.setOnClickListener(this.navClickListener);
      this.previousImage = this.findViewById(R.id.img_previous);
      this.previousButton = this.findViewById(R.id.frm_previous);
      this.previousButton.setOnClickListener(this.navClickListener);
      this.shareImage = this.findViewById(R.id.imgShare);
      this.shareButton = this.findViewById(R.id.frmShare);
      this.shareButton.setOnClickListener(this.shareClickListener);
      this.deleteImage = this.findViewById(R.id.imgDownload);
      this.deleteImage.setImageResource(R.drawable.ic_delete);
      this.deleteButton = this.findViewById(R.id.frmDownload);
      this.deleteButton.setOnClickListener(this.shareClickListener);
      this.wallpaperImage = this.findViewById(R.id.imgSetAsWallpaper);
      this.wallpaperButton = this.findViewById(R.id.frmSetAsWallpaper);
      this.wallpaperButton.setOnClickListener(this.shareClickListener);
      this.fullPhoto = this.findViewById(R.id.imgFullPhoto);
      // The zoom wrapper takes the image view, so fullPhoto must be looked up first.
      this.fullPhotoZoom = new ZoomImageView(this.fullPhoto);
      this.fullPhotoZoom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // At this point the list is still empty, because reloadItems only posts its work. The first
      // photo shown therefore comes from the FrameCategory extra when it is present, else from the
      // posted reload.
      this.applyWhiteBackground();
      if(this.currentItem != null) {
         this.displayCurrentImage();
      } else {
         this.loadCurrentItem();
      }

   }

   /**
    * Runs after a delete, with total already set to the new list size. With 5 photos at index 4,
    * the delete gives total 4 and index equals total, so the view steps back to index 3. Deleting
    * the only photo gives total 0 and leaves the screen. At index 0, the photo that moved into
    * slot 0 is loaded. At index 2 of 5, total becomes 4 and the else branch steps back to index 1.
    */
   private void handleNavigation() {
      if(this.currentIndex == this.total) {
         if(this.total == 0) {
            this.getActivityContext().onBackPressed();
         } else {
            this.showPreviousPhoto();
         }
      } else if(this.total == 1 && this.currentIndex == 0) {
         this.loadCurrentItem();
      } else if(this.total > 1 && this.currentIndex == 0) {
         this.loadCurrentItem();
      } else {
         this.showPreviousPhoto();
      }

   }

   /**
    * Builds the share dialog for the file at path, with one button per target app plus a generic
    * share; any exception while building it is logged and no dialog appears.
    */
   public void showShareDialog(Activity activity, final String path) {
      try {
         this.dismissShareDialog();
         AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(this.getActivityContext()));
         View dialogView = this.getActivityContext().getLayoutInflater().inflate(R.layout.dialog_share_photo_layout, null);
         builder.setView(dialogView);
         ImageView cropPhoto = dialogView.findViewById(R.id.crop_photo);
         MemoryCacheUtils.removeFromCache("file://" + path, this.imageLoader.getMemoryCache());
         DiskCacheUtils.removeFromCache("file://" + path, this.imageLoader.getDiskCache());
         this.imageLoader.displayImage("file://" + path, cropPhoto);
         ImageView facebookShare = dialogView.findViewById(R.id.share_facebook);
         // Each target button closes the dialog, shows the loading state and hands the path and
         // app name to AppPromoUtils with that app's package name.
         facebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                  ImageViewsActivity.this.dismissShareDialog();
                  ImageViewsActivity.this.setLoading(true);
                  AppPromoUtils.shareToApp(ImageViewsActivity.this.getActivityContext(), path, ImageViewsActivity.this.getString(R.string.app_name), "com.facebook.katana");
               } catch (Exception e) {
                  Logger.logError(e);
               }

            }
         });
         ImageView whatsappShare = dialogView.findViewById(R.id.share_whatup);
         whatsappShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                  ImageViewsActivity.this.dismissShareDialog();
                  ImageViewsActivity.this.setLoading(true);
                  AppPromoUtils.shareToApp(ImageViewsActivity.this.getActivityContext(), path, ImageViewsActivity.this.getString(R.string.app_name), "com.whatsapp");
               } catch (Exception e) {
                  Logger.logError(e);
               }

            }
         });
         ImageView instagramShare = dialogView.findViewById(R.id.share_instagram);
         instagramShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                  ImageViewsActivity.this.dismissShareDialog();
                  ImageViewsActivity.this.setLoading(true);
                  AppPromoUtils.shareToApp(ImageViewsActivity.this.getActivityContext(), path, ImageViewsActivity.this.getString(R.string.app_name), "com.instagram.android");
               } catch (Exception e) {
                  Logger.logError(e);
               }

            }
         });
         ImageView googlePlusShare = dialogView.findViewById(R.id.share_gplus);
         googlePlusShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                  ImageViewsActivity.this.dismissShareDialog();
                  ImageViewsActivity.this.setLoading(true);
                  AppPromoUtils.shareToApp(ImageViewsActivity.this.getActivityContext(), path, ImageViewsActivity.this.getString(R.string.app_name), "com.google.android.apps.plus");
               } catch (Exception e) {
                  Logger.logError(e);
               }

            }
         });
         ImageView twitterShare = dialogView.findViewById(R.id.share_twitter);
         twitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                  ImageViewsActivity.this.dismissShareDialog();
                  ImageViewsActivity.this.setLoading(true);
                  AppPromoUtils.shareToApp(ImageViewsActivity.this.getActivityContext(), path, ImageViewsActivity.this.getString(R.string.app_name), "com.twitter.android");
               } catch (Exception e) {
                  Logger.logError(e);
               }

            }
         });
         ImageView otherShare = dialogView.findViewById(R.id.share_other);
         otherShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                  ImageViewsActivity.this.dismissShareDialog();
               } catch (Exception e) {
                  Logger.logError(e);
               }

               // Unlike the other targets, setLoading and the generic share run outside the try,
               // so an exception from them is not caught here.
               ImageViewsActivity.this.setLoading(true);
               AppPromoUtils.shareToOthers(ImageViewsActivity.this.getActivityContext(), path, ImageViewsActivity.this.getString(R.string.app_name));
            }
         });
         // only offer targets whose app is installed
         if(AppUtils.isAppInstalled(this.getActivityContext(), "com.facebook.katana")) {
            facebookShare.setVisibility(View.VISIBLE);
         } else {
            facebookShare.setVisibility(View.GONE);
         }

         if(AppUtils.isAppInstalled(this.getActivityContext(), "com.whatsapp")) {
            whatsappShare.setVisibility(View.VISIBLE);
         } else {
            whatsappShare.setVisibility(View.GONE);
         }

         if(AppUtils.isAppInstalled(this.getActivityContext(), "com.instagram.android")) {
            instagramShare.setVisibility(View.VISIBLE);
         } else {
            instagramShare.setVisibility(View.GONE);
         }

         if(AppUtils.isAppInstalled(this.getActivityContext(), "com.google.android.apps.plus")) {
            googlePlusShare.setVisibility(View.VISIBLE);
         } else {
            googlePlusShare.setVisibility(View.GONE);
         }

         if(AppUtils.isAppInstalled(this.getActivityContext(), "com.twitter.android")) {
            twitterShare.setVisibility(View.VISIBLE);
         } else {
            twitterShare.setVisibility(View.GONE);
         }

         // Created only after every visibility is set, so the dialog opens with just the installed
         // targets.
         this.shareDialog = builder.create();
         this.shareDialog.show();
         // getButton returns buttons only once the dialog is shown, so the colour is applied after
         // show. It comes from the APP_COLOR_THEME preference with #424242 as fallback, and an
         // unparseable value throws into the catch below.
         int themeColor = Color.parseColor(AppUtils.getStringPref(this.getActivityContext(), "APP_COLOR_THEME", "#424242"));
         this.shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
         this.shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
      } catch (Exception e) {
         Logger.logError(e);
      }

   }

   /**
    * Acts only when path names a regular file; otherwise nothing happens and no error is shown.
    * The file is first passed to MediaScannerConnection to obtain a content Uri for it.
    */
   public void setAsWallpaper(String path) {
      try {
         File file = new File(path);
         if(file.isFile()) {
            // A null MIME type array lets the scanner infer the type from the file itself.
            MediaScannerConnection.scanFile(this.getActivityContext(), new String[]{file.toString()}, (String[])null, new MediaScannerConnection.OnScanCompletedListener() {
               @Override
               public void onScanCompleted(String scannedPath, final Uri uri) {
                  try {
                     // The scan-completed callback can arrive off the main thread, so the loading
                     // view and the activity start are moved onto the UI thread.
                     ImageViewsActivity.this.getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           ImageViewsActivity.this.setLoading(false);
                           Logger.logDebug(ImageViewsActivity.this.tag, "picUri : " + String.valueOf(uri));

                           try {
                              // ACTION_ATTACH_DATA with an image type asks the user, through a
                              // chooser, to pick an app that will use the picture.
                              Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                              intent.addCategory(Intent.CATEGORY_DEFAULT);
                              intent.setDataAndType(uri, "image/*");
                              intent.putExtra("mimeType", "image/*");
                              ImageViewsActivity.this.startActivity(Intent.createChooser(intent, "Set as:"));
                           } catch (Exception e) {
                              Logger.logError(e);

                              // fall back to a plain viewer
                              try {
                                 Intent intent = new Intent();
                                 intent.setAction(Intent.ACTION_VIEW);
                                 intent.setDataAndType(uri, "image/*");
                                 ImageViewsActivity.this.startActivity(intent);
                              } catch (Exception viewError) {
                                 Logger.logError(viewError);
                              }
                           }

                        }
                     });
                  } catch (Exception e) {
                     Logger.logError(e);
                     ImageViewsActivity.this.setLoading(false);
                     ImageViewsActivity.this.stateHolder.showError(ImageViewsActivity.this.getActivityContext(), ImageViewsActivity.this.getString(R.string.Fail_to_load_image));
                  }

               }
            });
         }
      } catch (Exception e) {
         Logger.logError(e);
         this.setLoading(false);
         this.stateHolder.showError(this.getActivityContext(), this.getString(R.string.Fail_to_load_image));
      }

   }

   /**
    * Any action other than 1 is a plain reload. Because the work is posted, a call from onCreate
    * runs only after initViews has created the views that loadCurrentItem and handleNavigation
    * need.
    */
   public void reloadItems(final int action) {
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            ImageViewsActivity.this.items.clear();
            // Offline, the list stays empty and total becomes 0.
            if(ImageViewsActivity.this.isNetworkConnected()) {
               ImageViewsActivity.this.items.addAll(AppUtils.getFrameItems());
            }

            ImageViewsActivity.this.total = ImageViewsActivity.this.items.size();
            // 1 means a photo was just deleted, so move to a remaining one
            if(action == 1) {
               ImageViewsActivity.this.handleNavigation();
            } else if(ImageViewsActivity.this.currentItem == null) {
               // opened on the start index alone: show that photo now that the list is read
               ImageViewsActivity.this.loadCurrentItem();
            }

         }
      });
   }

   public void applyWhiteBackground() {
      try {
         Color.parseColor("#FFFFFF");
      } catch (Exception e) {
         Logger.logError(e);
      }

   }

   /**
    * Applies the same path check as the delete and wallpaper actions; a valid path opens the share
    * dialog on that file.
    */
   public void shareCurrentPhoto() {
      if(this.currentItem.imagePath != null && this.currentItem.imagePath.length() > 0) {
         this.showShareDialog(this.getActivityContext(), this.currentItem.imagePath);
      } else {
         this.stateHolder.showError(this.getActivityContext(), this.getString(R.string.Picture_not_exist_in_memory_card));
      }

   }

   /**
    * Clears the loading state whenever a result reaches this activity, which ends the spinner set
    * by the share targets when the started activity reports back.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      this.setLoading(false);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_image_views);
      // Order matters: extras first, then the loader, then the posted reload, then the views.
      this.readIntentExtras();
      this.initImageLoader();
      // Action 0 rebuilds the list without navigating, as opposed to the delete path; it shows the
      // start photo only when no item came with the extras.
      this.reloadItems(0);
      this.initViews();
      // The ad layout is shown and loaded only when AppUtils reports ads as enabled.
      if(AppUtils.isAdEnabled(this.getActivityContext())) {
         this.showAdLayout(R.id.adLayout);
         this.loadAd();
      }

   }

   @Override
   public void onDestroy() {
      try {
         // cleanUp errors are only logged, so super.onDestroy still runs.
         this.cleanUp(true);
      } catch (Exception e) {
         Logger.logError(e);
      }

      super.onDestroy();
   }
}
