/*
 * Shows a saved image, passed in the "image_uri" extra, and offers buttons to share it to specific
 * apps or through a general share. onCreate closes the screen at once when the extra is missing.
 * Otherwise it loads the image with Glide, sets up BaseActivity's ads when AppUtils allows, and
 * requests a com.facebook.ads banner in every case. Each app-specific button passes imageUri, the
 * app name and a target package name to AppPromoUtils.shareImageToApp. Each of those buttons is
 * hidden unless AppUtils reports its package installed. Back closes the screen, and home restarts
 * SplashActivity in a fresh task.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;

public class SharePhoto extends BaseActivity {
    /**
     * Holds the string read from the extra. It is set before anything else in onCreate and used
     * for the Glide load and every share call.
     */
    private String imageUri;

    /**
     * Builds a banner 50 dp high and adds it to banner_container before loading, so the view is
     * already in the layout when an ad fills it. Each listener callback shows a long Toast naming
     * the event, and onError includes the error message.
     */
    public void loadBannerAd(){
        final AdView bannerAd =  new AdView(this, "", AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Toast.makeText(getMainActivity(), "Ad loaded!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(getMainActivity(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(getMainActivity(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(getMainActivity(), "Impression logged!", Toast.LENGTH_LONG).show();
            }
        });
        bannerAd.loadAd();
    }

    ImageView shareImageView, backButton, homeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);

        // All three checks must pass. A key present with a null value still passes, and imageUri
        // then becomes null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
        } else {
            // Returning right after finish keeps the rest of onCreate from touching views or
            // reading imageUri.
            finish();
            return;
        }

        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton = findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the back stack, so the splash screen
                // opens in a new task and Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        shareImageView = findViewById(R.id.img_share);
        // Glide loads the image asynchronously, so img_share fills after onCreate returns.
        Glide.with(getMainActivity()).load(imageUri).into(shareImageView);
        // BaseActivity's ads are set up in adLayout only when canShowAds allows it, while the
        // banner below is requested either way.
        if (AppUtils.canShowAds(getMainActivity())) {
            setAdLayout(R.id.adLayout);
            showAds();
        }


        loadBannerAd();


        ImageView share_facebook = findViewById(R.id.share_facebook);
        share_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each app-specific share is wrapped in try/catch, so a failed share is only
                    // logged. The last argument is the package name of the app to share to.
                    AppPromoUtils.shareImageToApp(getMainActivity(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });


        ImageView share_whatup = findViewById(R.id.share_whatup);
        share_whatup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppPromoUtils.shareImageToApp(getMainActivity(), imageUri, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });

        ImageView share_instagram = findViewById(R.id.share_instagram);
        share_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppPromoUtils.shareImageToApp(getMainActivity(), imageUri, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });

        ImageView share_gplus = findViewById(R.id.share_gplus);
        share_gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppPromoUtils.shareImageToApp(getMainActivity(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });

        ImageView share_twitter = findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppPromoUtils.shareImageToApp(getMainActivity(), imageUri, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });

        ImageView share_other = findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The general share passes no package. The sharing flag is set before
                // AppPromoUtils.shareImage is called.
                setSharing(true);
                AppPromoUtils.shareImage(getMainActivity(), imageUri, getString(R.string.app_name));
            }
        });

        // only show the buttons of apps that are installed
        boolean isFacebookInstalled = AppUtils.isAppInstalled(getMainActivity(), "com.facebook.katana");
        // Visibility is set explicitly in both branches, so whatever the layout declares for these
        // buttons does not matter.
        if (isFacebookInstalled) {
            share_facebook.setVisibility(View.VISIBLE);
        } else {
            share_facebook.setVisibility(View.GONE);
        }

        // The package name checked here matches the one its share button passes to
        // shareImageToApp. The same holds for each block below.
        boolean isWhatsupInstalled = AppUtils.isAppInstalled(getMainActivity(), "com.whatsapp");
        if (isWhatsupInstalled) {
            share_whatup.setVisibility(View.VISIBLE);
        } else {
            share_whatup.setVisibility(View.GONE);
        }

        boolean isInstagramInstalled = AppUtils.isAppInstalled(getMainActivity(), "com.instagram.android");
        if (isInstagramInstalled) {
            share_instagram.setVisibility(View.VISIBLE);
        } else {
            share_instagram.setVisibility(View.GONE);
        }

        boolean isGPlusInstalled = AppUtils.isAppInstalled(getMainActivity(), "com.google.android.apps.plus");
        if (isGPlusInstalled) {
            share_gplus.setVisibility(View.VISIBLE);
        } else {
            share_gplus.setVisibility(View.GONE);
        }

        boolean isTwitterInstalled = AppUtils.isAppInstalled(getMainActivity(), "com.twitter.android");
        if (isTwitterInstalled) {
            share_twitter.setVisibility(View.VISIBLE);
        } else {
            share_twitter.setVisibility(View.GONE);
        }


    }


}
