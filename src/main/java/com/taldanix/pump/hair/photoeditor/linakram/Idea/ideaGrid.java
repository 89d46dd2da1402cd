/*
 * Shows a category's remote images six at a time as a paged thumbnail grid and opens a tapped
 * image in IdeaWall. onCreate reads the category from the launching intent, picks the image total
 * and builds the URL prefix, then loads the first page. onClick moves the six shared index fields
 * a page forward or back, wrapping at both ends, and reloads through loadThumbnails.
 * loadThumbnails counts page loads, requests an interstitial on every fourth one, and asks Glide
 * for each tile with a listener that hides that tile's spinner when its load ends either way.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taldanix.pump.hair.photoeditor.linakram.Activity.BaseActivity;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.R;

public class ideaGrid extends BaseActivity implements View.OnClickListener {
    private TextView noMediaText;
    public InterstitialAd interstitialAd;
    /**
     * Total images in the category. The 90 default stays for any category text not matched in
     * onCreate, and both wrap checks in onClick depend on it.
     */
    int imageCount = 90;
    /**
     * The six index fields hold the 1-based numbers of the images on tiles one to six. They stay
     * consecutive, index1 to index1+5, because every change sets or shifts all six together.
     */
    int index1;
    int index2;
    int index3;
    int index4;
    int index5;
    int index6;
    int firstIndex = 1;
    /**
     * Set in onCreate to the server path, ending in the encoded space and open parenthesis.
     * loadThumbnails appends a number and the closing part, and tile clicks pass it on unchanged.
     */
    String urlPrefix;
    /**
     * Page size, equal to the tile count, so one next press moves 1..6 to 7..12.
     */
    int pageStep = 6;
    /**
     * Counts loadThumbnails calls for the interstitial schedule, including the first page load in
     * onCreate.
     */
    int loadCount = 0;
    ImageView image01;
    ImageView image02;
    ImageView image03;
    ImageView image04;
    ImageView image05;
    ImageView image06;
    FrameLayout frameNext;
    FrameLayout framePrevious;
    FrameLayout frameImage01;
    FrameLayout frameImage02;
    FrameLayout frameImage03;
    FrameLayout frameImage04;
    FrameLayout frameImage05;
    FrameLayout frameImage06;
    /**
     * progressBar00 is separate from the six per-tile bars and is only hidden, once, at the end of
     * onCreate.
     */
    ProgressBar progressBar00;
    ProgressBar progressBar01;
    ProgressBar progressBar02;
    ProgressBar progressBar03;
    ProgressBar progressBar04;
    ProgressBar progressBar05;
    ProgressBar progressBar06;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);

        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("url_path")) {
            urlPrefix = getIntent().getExtras().getString("url_path");
            // Known categories set the total: English and hug 144, Hindi 60, love 90. equals is
            // case-sensitive, so any other text keeps the 90 default.
            if(urlPrefix.equals("English")){
                imageCount = 144;
            }else if (urlPrefix.equals("Hindi")){
                imageCount = 60;
            }else if (urlPrefix.equals("hug")){
                imageCount = 144;
            }else if (urlPrefix.equals("love")){
                imageCount = 90;
            }
            // Image files are named "1 (<n>).jpg" on the server
            urlPrefix = "http://media.example/idea/"+urlPrefix+"/1%20(";
        } else {
            finish();
        }

        // The first page always shows images 1 to 6.
        index1 = 1;
        index2 = 2;
        index3 = 3;
        index4 = 4;
        index5 = 5;
        index6 = 6;
        noMediaText = findViewById(R.id.imgNoMedia);
        frameNext = findViewById(R.id.frm_next);
        framePrevious = findViewById(R.id.frm_previous);
        frameImage01 = findViewById(R.id.frmImage01);
        frameImage02 = findViewById(R.id.frmImage02);
        frameImage03 = findViewById(R.id.frmImage03);
        frameImage04 = findViewById(R.id.frmImage04);
        frameImage05 = findViewById(R.id.frmImage05);
        frameImage06 = findViewById(R.id.frmImage06);

        progressBar00 = findViewById(R.id.progressBar00);
        progressBar01 = findViewById(R.id.progressBar01);
        progressBar02 = findViewById(R.id.progressBar02);
        progressBar03 = findViewById(R.id.progressBar03);
        progressBar04 = findViewById(R.id.progressBar04);
        progressBar05 = findViewById(R.id.progressBar05);
        progressBar06 = findViewById(R.id.progressBar06);

        image01 = findViewById(R.id.image01);
        image02 = findViewById(R.id.image02);
        image03 = findViewById(R.id.image03);
        image04 = findViewById(R.id.image04);
        image05 = findViewById(R.id.image05);
        image06 = findViewById(R.id.image06);


        // Both navigation frames and all six tile frames share this activity as listener, and
        // onClick tells them apart by view id.
        frameNext.setOnClickListener(this);
        framePrevious.setOnClickListener(this);

        frameImage01.setOnClickListener(this);
        frameImage02.setOnClickListener(this);
        frameImage03.setOnClickListener(this);
        frameImage04.setOnClickListener(this);
        frameImage05.setOnClickListener(this);
        frameImage06.setOnClickListener(this);

        // Without a network only an alert is shown and no thumbnails are requested. The tiles stay
        // empty until a next or previous press loads a page.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadThumbnails(index1, index2, index3, index4, index5, index6);
        } else {
            dialogHelper.showAlert(getActivityContext(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
        progressBar00.setVisibility(View.GONE);

        // Banner and interstitial setup through the inherited loadBannerAd and loadAds also happen
        // only when a network is present at creation.
        if(AppUtils.isNetworkAvailable(getActivityContext())) {
            loadBannerAd(R.id.adLayout);
            loadAds();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases Glide's in-memory cache after leaving, since the grid may have decoded many
        // thumbnails across pages.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroys the last interstitial created by showInterstitialAd so it is released together
        // with the activity.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent mainIntent;
        switch (v.getId()) {

            case R.id.frm_previous:
                Logger.log(TAG, "im1ooo-->" + index1);
                // On the first page the indices jump to the last six images. With 90 images that
                // is 85..90.
                if (index1 <= 1) {
                    // Wrap around to the last page
                    index1 = imageCount - 5;
                    index2 = imageCount - 4;
                    index3 = imageCount - 3;
                    index4 = imageCount - 2;
                    index5 = imageCount - 1;
                    index6 = imageCount;
                    // Tile clicks read the same fields, so after the wrap a tapped tile still
                    // opens the image its thumbnail shows.
                    loadThumbnails(index1, index2, index3, index4, index5, index6);
                    Logger.log(TAG, "im1IN-->" + index1);
                } else {
                    // Steps back one page: 7..12 becomes 1..6.
                    index1 -= pageStep;
                    index2 -= pageStep;
                    index3 -= pageStep;
                    index4 -= pageStep;
                    index5 -= pageStep;
                    index6 -= pageStep;

                    loadThumbnails(index1, index2, index3, index4, index5, index6);

                    Logger.log(TAG, "im1OUT-->" + index1);
                }
                break;

            case R.id.frm_next:
                // Reached when the last tile shows the final image, e.g. 85..90 of 90. All three
                // category counts are multiples of six, so index6 lands exactly on imageCount.
                if (index6 >= imageCount) {
                    // Wrap around to the first page
                    index1 = 1;
                    index2 = 2;
                    index3 = 3;
                    index4 = 4;
                    index5 = 5;
                    index6 = 6;
                    loadThumbnails(index1, index2, index3, index4, index5, index6);
                } else {
                    // Advances one page: 1..6 becomes 7..12. With 60 images the last forward step
                    // lands on 55..60, and the next press is caught by the check above and wraps.
                    index1 += pageStep;
                    index2 += pageStep;
                    index3 += pageStep;
                    index4 += pageStep;
                    index5 += pageStep;
                    index6 += pageStep;

                    loadThumbnails(index1, index2, index3, index4, index5, index6);
                }
                break;

            // The six tile cases differ only in the view id and the index field they read. Each
            // hands IdeaWall the number currently on that tile and the category prefix, leaving
            // this grid on the back stack beneath it.
            case R.id.frmImage01:
                mainIntent = new Intent(getBaseContext(), IdeaWall.class);
                mainIntent.putExtra("imgposition", index1);
                mainIntent.putExtra("imgurl_name", urlPrefix);
                startActivity(mainIntent);
                break;
            case R.id.frmImage02:
                mainIntent = new Intent(getBaseContext(), IdeaWall.class);
                mainIntent.putExtra("imgposition", index2);
                mainIntent.putExtra("imgurl_name", urlPrefix);
                startActivity(mainIntent);
                break;
            case R.id.frmImage03:
                mainIntent = new Intent(getBaseContext(), IdeaWall.class);
                mainIntent.putExtra("imgposition", index3);
                mainIntent.putExtra("imgurl_name", urlPrefix);
                startActivity(mainIntent);
                break;
            case R.id.frmImage04:
                mainIntent = new Intent(getBaseContext(), IdeaWall.class);
                mainIntent.putExtra("imgposition", index4);
                mainIntent.putExtra("imgurl_name", urlPrefix);
                startActivity(mainIntent);
                break;
            case R.id.frmImage05:
                mainIntent = new Intent(getBaseContext(), IdeaWall.class);
                mainIntent.putExtra("imgposition", index5);
                mainIntent.putExtra("imgurl_name", urlPrefix);
                startActivity(mainIntent);
                break;
            case R.id.frmImage06:
                mainIntent = new Intent(getBaseContext(), IdeaWall.class);
                mainIntent.putExtra("imgposition", index6);
                mainIntent.putExtra("imgurl_name", urlPrefix);
                startActivity(mainIntent);
                break;


            default:
                break;
        }

    }

    @Override
    public void showInterstitialAd() {
        // A new interstitial is created on every call; the previous one is destroyed first.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(this, "");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Shows the ad as soon as it has loaded. The other callbacks are empty, so a
                // failed load shows nothing and paging carries on unaffected.
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }


            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        // Loading is asynchronous, so this returns at once and loadThumbnails continues with the
        // image requests.
        interstitialAd.loadAd();

    }

    /**
     * Shows all six tile spinners, then starts six independent Glide requests. Each listener hides
     * its own spinner on success or failure and returns false, so Glide still applies the result
     * to the ImageView itself.
     */
    private void loadThumbnails(int id1, int id2, int id3, int id4, int id5, int id6) {
        loadCount++;
        // Show an interstitial on every fourth page load
        if (loadCount % 4 == 0) {
            // loadCount increments before the check. The first page in onCreate is load 1, and
            // three next or previous presses make load 4, which triggers the first interstitial;
            // loads 8, 12 and so on follow.
            showInterstitialAd();
        }

        // Spinners are re-shown on every page because the listeners hid them after the previous
        // load finished.
        progressBar01.setVisibility(View.VISIBLE);
        progressBar02.setVisibility(View.VISIBLE);
        progressBar03.setVisibility(View.VISIBLE);
        progressBar04.setVisibility(View.VISIBLE);
        progressBar05.setVisibility(View.VISIBLE);
        progressBar06.setVisibility(View.VISIBLE);

        // The URL closes the prefix's open parenthesis, so id 7 requests the file named 1 (7).jpg
        // in the category folder. centerCrop fills the tile and crops any overflow.
        Glide.with(getApplicationContext()).load(urlPrefix + id1 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar01.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar01.setVisibility(View.GONE);
                return false;
            }
        }).into(image01);


        // Tiles two to six repeat the first request with their own number, spinner and ImageView.
        // The requests run concurrently and may finish in any order.
        Glide.with(getApplicationContext()).load(urlPrefix + id2 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar02.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar02.setVisibility(View.GONE);
                return false;
            }
        }).into(image02);

        Glide.with(getApplicationContext()).load(urlPrefix + id3 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar03.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar03.setVisibility(View.GONE);
                return false;
            }
        }).into(image03);

        Glide.with(getApplicationContext()).load(urlPrefix + id4 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar04.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar04.setVisibility(View.GONE);
                return false;
            }
        }).into(image04);

        Glide.with(getApplicationContext()).load(urlPrefix + id5 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar05.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar05.setVisibility(View.GONE);
                return false;
            }
        }).into(image05);


        // This is the last tile, and the method returns while all six loads may still be pending.
        // A page started before they finish replaces each tile's request, because Glide cancels an
        // earlier load into the same ImageView.
        Glide.with(getApplicationContext()).load(urlPrefix + id6 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar06.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar06.setVisibility(View.GONE);
                return false;
            }
        }).into(image06);
    }
}
