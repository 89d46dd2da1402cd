/*
 * Shows the user's saved works as a paged three-by-three grid of image views and opens a tapped
 * work in ImageViewsActivity. reloadFrames posts a task that refills frameItems from
 * AppUtils.getSavedWorks when storage permission is held, then calls changePage. changePage clears
 * every cell, moves currentPage according to its mode and calls loadCurrentPage, which tags each
 * cell with its FrameItem and starts an ImageLoader load. The grid click listener reads that tag
 * back and turns the cell into an absolute list index, and the pager listener steps pages within
 * bounds worked out from totalCount. initImageLoader must run before any clearing or loading, and
 * a viewer result with request code 555 reloads the list.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.util.FrameImageUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.model.FrameItem;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.state.StickerStateHolder;
import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MyWorksActivity extends BaseActivity {

	/**
	 * Log tag: the runtime simple name of this class.
	 */
	private String tag = this.getClass().getSimpleName();

	private TextView noMediaText;

	/**
	 * The nine grid cells in reading order; cell n shows frameItems at currentPage * itemsPerPage
	 * + n - 1 and carries that FrameItem as its view tag, or null when the cell is blank.
	 */
	private ImageView gridImage1, gridImage2, gridImage3, gridImage4, gridImage5, gridImage6, gridImage7, gridImage8, gridImage9;

	/**
	 * One progress bar per cell, in the same order; each is shown while its cell's load runs and
	 * hidden on completion, failure, cancel or clear.
	 */
	private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6, progressBar7, progressBar8, progressBar9;

	private ImageView nextIcon, previousIcon;

	/**
	 * Library singleton set by initImageLoader before bindViews; clearImages and loadCurrentPage
	 * both dereference it.
	 */
	ImageLoader imageLoader;
	private StickerStateHolder stateHolder = new StickerStateHolder();
	/**
	 * Created with no looper argument, so it binds to the looper of the thread that constructs the
	 * activity, the main thread; reloadFrames posts its work here.
	 */
	private Handler handler = new Handler();
	/**
	 * Saved works for the whole gallery, not just the current page; reloadFrames clears and
	 * refills it, and the cell tags point at its elements.
	 */
	private ArrayList<FrameItem> frameItems = new ArrayList<>();

	/**
	 * Cell tap handler. Without storage permission it only requests it; a cell whose tag is null,
	 * such as a blank cell past the end of the list, only logs.
	 */
	View.OnClickListener gridClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {


			if (!hasStoragePermission()) {
				requestStoragePermission(AppConstants.STORAGE_PERMISSION);
			}
			else {
				FrameItem item = (FrameItem) (v.getTag());
				if (item != null) {

					// The absolute index is the page offset plus the cell's position. Example: on
					// the second page (currentPage 1), tapping gridImage4 gives 1 * 9 + 3 = 12.
					int index = currentPage * itemsPerPage;
					if (v == gridImage1) {
						// first cell keeps the page offset
					} else if (v == gridImage2) {
						index = index + 1;
					} else if (v == gridImage3) {
						index = index + 2;
					} else if (v == gridImage4) {
						index = index + 3;
					} else if (v == gridImage5) {
						index = index + 4;
					} else if (v == gridImage6) {
						index = index + 5;
					} else if (v == gridImage7) {
						index = index + 6;
					} else if (v == gridImage8) {
						index = index + 7;
					} else if (v == gridImage9) {
						index = index + 8;
					}

					openImageViewer(item, index);
				} else {
					Logger.debug(tag, "No photo");
				}
			}

		}
	};

	/**
	 * Passes the tapped item to the viewer as Gson JSON under "FrameCategory", with the start
	 * index and total count as decimal strings. Request code 555 is what onActivityResult checks
	 * before reloading. Any exception is logged and nothing opens.
	 */
	private void openImageViewer(FrameItem item, int index) {
		try {

			Gson gson = new Gson();
			String json = gson.toJson(item);
			Logger.debug(tag, "FrameCategory::" + json);

			Intent viewerIntent = new Intent(this, ImageViewsActivity.class);
			viewerIntent.putExtra("start", "" + index);
			viewerIntent.putExtra("total", "" + totalCount);
			viewerIntent.putExtra("FrameCategory", json);
			startActivityForResult(viewerIntent, 555);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Pager handler shared by nextButton and previousButton. While totalCount is 0, meaning no
	 * non-empty list has been loaded yet, it only logs.
	 */
	View.OnClickListener pagerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (totalCount != 0) {

				if (v == nextButton) {

					Logger.debug(tag, "page number:" + totalCount / itemsPerPage);

					// Integer division gives the last page index when the count is not a multiple
					// of itemsPerPage. Example: 20 items gives 20 / 9 = 2, so pages run 0 to 2,
					// and on page 2 next stops here.
					if (currentPage == totalCount / itemsPerPage) {

						setDarkTint();
						handlePagerClick();
						finishPagerClick();

						return;
					}
					// Catches the exact-multiple case that the check above misses. Example: 18
					// items gives 18 / 9 = 2, but page 2 would be empty; on page 1 start is 18,
					// equal to the size, so next stops.
					int start = (currentPage + 1) * itemsPerPage;
					if (frameItems.size() == start) {
						setDarkTint();
						handlePagerClick();
						finishPagerClick();
						return;
					}

					setGreyTint();
					resetGreyTint();
					// Reached only when the next page holds at least one item, so changePage(1)
					// never steps past the list from this button.
					changePage(1);
					handlePagerClick();
					finishPagerClick();
				} else if (v == previousButton) {

					// Page 0 is the floor; previous does not move from it, so currentPage never
					// goes negative through this button.
					if (currentPage == 0) {
						resetDarkTint();
						handlePagerClick();
						finishPagerClick();

					} else {

						setGreyTint();
						resetGreyTint();
						// Also reached through performClick from changePage mode 2 when the
						// current page has run out of items.
						changePage(-1);
						handlePagerClick();
						finishPagerClick();
					}

				}
			} else {
				Logger.debug(tag, "total page is " + totalCount);
			}
		}
	};

	/**
	 * Needs setContentView to have run first, since every view is looked up by id. Hides the
	 * empty-state text and all progress bars until data decides them, tints the bars, then queues
	 * the first load.
	 */
	private void bindViews() {

		noMediaText = findViewById(R.id.imgNoMedia);
		noMediaText.setBackgroundResource(R.drawable.bg_white);
		noMediaText.setText(R.string.no_download);
		noMediaText.setVisibility(View.GONE);

		pageText = findViewById(R.id.txt_page);
		// Kept invisible here; loadCurrentPage still writes the 1-based page number into it.
		pageText.setVisibility(View.INVISIBLE);

		nextIcon = findViewById(R.id.img_next);
		nextButton = findViewById(R.id.frm_next);
		nextButton.setOnClickListener(pagerClickListener);

		previousIcon = findViewById(R.id.img_previous);
		previousButton = findViewById(R.id.frm_previous);
		previousButton.setOnClickListener(pagerClickListener);

		gridImage1 = findViewById(R.id.image01);
		gridImage1.setOnClickListener(gridClickListener);

		gridImage2 = findViewById(R.id.image02);
		gridImage2.setOnClickListener(gridClickListener);

		gridImage3 = findViewById(R.id.image03);
		gridImage3.setOnClickListener(gridClickListener);

		gridImage4 = findViewById(R.id.image04);
		gridImage4.setOnClickListener(gridClickListener);


		gridImage5 = findViewById(R.id.image05);
		gridImage5.setOnClickListener(gridClickListener);


		gridImage6 = findViewById(R.id.image06);
		gridImage6.setOnClickListener(gridClickListener);


		gridImage7 = findViewById(R.id.image07);
		gridImage7.setOnClickListener(gridClickListener);


		gridImage8 = findViewById(R.id.image08);
		gridImage8.setOnClickListener(gridClickListener);


		gridImage9 = findViewById(R.id.image09);
		gridImage9.setOnClickListener(gridClickListener);


		progressBar1 = findViewById(R.id.progressBar01);
		progressBar1.setVisibility(View.GONE);
		progressBar2 = findViewById(R.id.progressBar02);
		progressBar2.setVisibility(View.GONE);
		progressBar3 = findViewById(R.id.progressBar03);
		progressBar3.setVisibility(View.GONE);
		progressBar4 = findViewById(R.id.progressBar04);
		progressBar4.setVisibility(View.GONE);
		progressBar5 = findViewById(R.id.progressBar05);
		progressBar5.setVisibility(View.GONE);
		progressBar6 = findViewById(R.id.progressBar06);
		progressBar6.setVisibility(View.GONE);
		progressBar7 = findViewById(R.id.progressBar07);
		progressBar7.setVisibility(View.GONE);
		progressBar8 = findViewById(R.id.progressBar08);
		progressBar8.setVisibility(View.GONE);
		progressBar9 = findViewById(R.id.progressBar09);
		progressBar9.setVisibility(View.GONE);

		applyProgressColor();

		// -2 matches none of changePage's modes, so currentPage is kept (0 on a fresh activity)
		// and the list is only reloaded and redrawn.
		reloadFrames(-2);
	}

	/**
	 * Resets every cell to a blank: it clears the bitmap and shows the transparent drawable. It
	 * drops the FrameItem tag so a tap only logs, and cancels the cell's display task so a load
	 * started for the previous page does not finish into it. The progress bars are then hidden. An
	 * exception at any step, such as a null imageLoader, is logged, and the remaining cells are
	 * left as they were.
	 */
	private void clearImages() {
		try {

			if (gridImage1 != null) {

				gridImage1.invalidate();
				gridImage1.setImageBitmap(null);
				gridImage1.setImageResource(R.drawable.transperent_full);
				gridImage1.setTag(null);

				imageLoader.cancelDisplayTask(gridImage1);

			}

			if (gridImage2 != null) {

				gridImage2.invalidate();
				gridImage2.setImageBitmap(null);
				gridImage2.setImageResource(R.drawable.transperent_full);
				gridImage2.setTag(null);
				imageLoader.cancelDisplayTask(gridImage2);
			}

			if (gridImage3 != null) {

				gridImage3.invalidate();
				gridImage3.setImageBitmap(null);
				gridImage3.setImageResource(R.drawable.transperent_full);
				gridImage3.setTag(null);
				imageLoader.cancelDisplayTask(gridImage3);
			}

			if (gridImage4 != null) {

				gridImage4.invalidate();
				gridImage4.setImageBitmap(null);
				gridImage4.setImageResource(R.drawable.transperent_full);
				gridImage4.setTag(null);

				imageLoader.cancelDisplayTask(gridImage4);

			}

			if (gridImage5 != null) {
				gridImage5.invalidate();
				gridImage5.setImageBitmap(null);
				gridImage5.setImageResource(R.drawable.transperent_full);
				gridImage5.setTag(null);
				imageLoader.cancelDisplayTask(gridImage5);

			}

			if (gridImage6 != null) {
				gridImage6.invalidate();
				gridImage6.setImageBitmap(null);
				gridImage6.setImageResource(R.drawable.transperent_full);
				gridImage6.setTag(null);
				imageLoader.cancelDisplayTask(gridImage6);

			}

			if (gridImage7 != null) {
				gridImage7.invalidate();
				gridImage7.setImageBitmap(null);
				gridImage7.setImageResource(R.drawable.transperent_full);
				gridImage7.setTag(null);
				imageLoader.cancelDisplayTask(gridImage7);

			}


			if (gridImage8 != null) {
				gridImage8.invalidate();
				gridImage8.setImageBitmap(null);
				gridImage8.setImageResource(R.drawable.transperent_full);
				gridImage8.setTag(null);
				imageLoader.cancelDisplayTask(gridImage8);

			}

			if (gridImage9 != null) {

				gridImage9.invalidate();
				gridImage9.setImageBitmap(null);
				gridImage9.setImageResource(R.drawable.transperent_full);
				gridImage9.setTag(null);

				imageLoader.cancelDisplayTask(gridImage9);
			}

			// The null checks matter because each visibility setter dereferences its bar
			// unconditionally.
			if (progressBar1 != null) {
				setProgressBar1Visible(false);
			}
			if (progressBar2 != null) {
				setProgressBar2Visible(false);
			}
			if (progressBar3 != null) {
				setProgressBar3Visible(false);
			}
			if (progressBar4 != null) {
				setProgressBar4Visible(false);
			}

			if (progressBar5 != null) {
				setProgressBar5Visible(false);
			}
			if (progressBar6 != null) {
				setProgressBar6Visible(false);
			}
			if (progressBar7 != null) {
				setProgressBar7Visible(false);
			}

			if (progressBar8 != null) {
				setProgressBar8Visible(false);
			}

			if (progressBar9 != null) {
				setProgressBar9Visible(false);
			}

		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * If getInstance throws, the error is logged and imageLoader stays null, so later clearing and
	 * loading throw inside their callers' try blocks and are only logged.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.error(e);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setWaitingForResult(false);
		// Only the viewer's request code triggers a reload. Mode 2 keeps the current page unless
		// works were removed and that page now lies past the end.
		if (requestCode == 555) {
			try {
				reloadFrames(2);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Order matters: the layout is set first so bindViews can find views, and the loader is set
	 * before bindViews so clearing and loading have imageLoader. Ads load only when
	 * AppUtils.shouldShowAds allows it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallary);

		initImageLoader();

		bindViews();

		if (AppUtils.shouldShowAds(getAppContext())) {
			loadBannerAd(R.id.adLayout);
			loadInterstitialAd();
		}
	}


	/**
	 * Ads are torn down first; pending loads are then cancelled and the cell drawables dropped
	 * before the base teardown.
	 */
	@Override
	public void onDestroy() {
		destroyAds(true);
		// Reset grid images and cancel pending loads
		clearImages();

		// Clear image bitmaps from the grid
		clearGridBitmaps();
		super.onDestroy();
	}


	private TextView pageText;
	/**
	 * Must equal the number of cells: the click index, the page offsets and the nine slot checks
	 * in loadCurrentPage all assume 9.
	 */
	private int itemsPerPage = 9;
	/**
	 * Zero-based page index, changed only in changePage.
	 */
	private int currentPage = 0;
	/**
	 * 0 while the loaded list is empty. While it is 0, the pager buttons only log.
	 */
	private int totalCount = 0;

	// Paging controls

	private FrameLayout nextButton, previousButton;

	private void setDarkTint() {
		Color.parseColor("#4D4D4D");
	}

	private void setGreyTint() {

		Color.parseColor("#424242");
	}

	private void resetDarkTint() {
		Color.parseColor("#4D4D4D");
	}

	private void resetGreyTint() {

		Color.parseColor("#424242");
	}

	/**
	 * Does nothing but zero totalCount when the list is empty. totalCount is only updated here.
	 */
	private void loadCurrentPage() {

		// Refreshed from the list on every page load, so the pager checks use the count from the
		// last redraw, not the live list size.
		int total = frameItems.size();
		totalCount = total;

		if (total > 0) {
			Logger.debug(tag, "total images :" + totalCount);

			// Shown 1-based, so page 0 displays "1".
			pageText.setText("" + (currentPage + 1));

			int start = currentPage * itemsPerPage;

			updateNavigationColors();

			// Each cell is filled only if its index lies inside the list, so on the last page the
			// trailing cells stay blank from clearImages. Example: 20 items on page 2 gives start
			// 18, so only gridImage1 and gridImage2 get items.
			if (frameItems.size() > start) {
				gridImage1.setTag(frameItems.get(start));

				imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
						frameItems.get(start)), gridImage1, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

						setProgressBar1Visible(true);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						setProgressBar1Visible(false);

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason fail_reason) {
						// On failure the same URI is requested once more without a listener, so
						// the retry cannot trigger another retry and does not drive the progress
						// bar.
						setProgressBar1Visible(false);
						imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
								frameItems.get(start)), gridImage1);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						setProgressBar1Visible(false);
					}
				});
			}

			// Cell 2 follows the same pattern at start + 1; cells 3 to 9 below use start + 2 to
			// start + 8.
			if (frameItems.size() > start + 1) {
				gridImage2.setTag(frameItems.get(start + 1));

				imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
						frameItems.get(start + 1)), gridImage2, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

						setProgressBar2Visible(true);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						setProgressBar2Visible(false);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason fail_reason) {
						setProgressBar2Visible(false);
						imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
								frameItems.get(start + 1)), gridImage2);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						setProgressBar2Visible(false);
					}
				});
			}

			if (frameItems.size() > start + 2) {
				gridImage3.setTag(frameItems.get(start + 2));


				imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
						frameItems.get(start + 2)), gridImage3, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

						setProgressBar3Visible(true);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						setProgressBar3Visible(false);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason fail_reason) {
						setProgressBar3Visible(false);
						imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
								frameItems.get(start + 2)), gridImage3);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						setProgressBar3Visible(false);
					}
				});
			}

			if (frameItems.size() > start + 3) {
				gridImage4.setTag(frameItems.get(start + 3));


				imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
						frameItems.get(start + 3)), gridImage4, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

						setProgressBar4Visible(true);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						setProgressBar4Visible(false);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason fail_reason) {
						setProgressBar4Visible(false);
						imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
								frameItems.get(start + 3)), gridImage4);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						setProgressBar4Visible(false);
					}
				});
			}

			if (frameItems.size() > start + 4) {
				gridImage5.setTag(frameItems.get(start + 4));

				imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
						frameItems.get(start + 4)), gridImage5, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

						setProgressBar5Visible(true);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						setProgressBar5Visible(false);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason fail_reason) {
						setProgressBar5Visible(false);
						imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
								frameItems.get(start + 4)), gridImage5);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						setProgressBar5Visible(false);
					}
				});
			}

			if (frameItems.size() > start + 5) {
				gridImage6.setTag(frameItems.get(start + 5));


				imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
						frameItems.get(start + 5)), gridImage6, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

						setProgressBar6Visible(true);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						setProgressBar6Visible(false);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason fail_reason) {
						setProgressBar6Visible(false);
						imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
								frameItems.get(start + 5)), gridImage6);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						setProgressBar6Visible(false);
					}
				});
			}

			if (frameItems.size() > start + 6) {
				gridImage7.setTag(frameItems.get(start + 6));


				imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
						frameItems.get(start + 6)), gridImage7, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

						setProgressBar7Visible(true);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						setProgressBar7Visible(false);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason fail_reason) {
						setProgressBar7Visible(false);
						imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
								frameItems.get(start + 6)), gridImage7);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						setProgressBar7Visible(false);
					}
				});
			}

			if (frameItems.size() > start + 7) {
				gridImage8.setTag(frameItems.get(start + 7));


				imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
						frameItems.get(start + 7)), gridImage8, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

						setProgressBar8Visible(true);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						setProgressBar8Visible(false);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason fail_reason) {
						setProgressBar8Visible(false);
						imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
								frameItems.get(start + 7)), gridImage8);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						setProgressBar8Visible(false);
					}
				});
			}

			if (frameItems.size() > start + 8) {
				gridImage9.setTag(frameItems.get(start + 8));



				imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
						frameItems.get(start + 8)), gridImage9, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

						setProgressBar9Visible(true);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						setProgressBar9Visible(false);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason fail_reason) {
						setProgressBar9Visible(false);
						imageLoader.displayImage(FrameImageUtils.getImageUri(getAppContext(),
								frameItems.get(start + 8)), gridImage9);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						setProgressBar9Visible(false);
					}
				});
			}

		}

	}

	/**
	 * Shows the empty-state text when no works are loaded and hides it otherwise; visibility
	 * changes only when it differs from the target.
	 */
	private void updateEmptyView() {

		if (frameItems != null && frameItems.isEmpty()) {
			if (noMediaText.getVisibility() == View.GONE) {
				noMediaText.setVisibility(View.VISIBLE);
			}
			resetDarkTint();
			setDarkTint();

		} else {
			if (noMediaText.getVisibility() == View.VISIBLE) {
				noMediaText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With a single page both branches run. Example: 5 items gives 5 / 9 = 0, which equals
	 * currentPage 0.
	 */
	private void updateNavigationColors() {


		if (currentPage == totalCount / itemsPerPage) {

			setDarkTint();

		}

		if (currentPage == 0) {

			resetDarkTint();
		}

	}

	/**
	 * The work runs later on the main thread through handler, so callers such as bindViews return
	 * before the list is filled. The list is emptied first; without storage permission it stays
	 * empty, no page is redrawn, and only the empty-state view is updated.
	 */
	public void reloadFrames(final int mode) {

		handler.post(new Runnable() {
			@Override
			public void run() {

				frameItems.clear();

				if (hasStoragePermission()) {
					frameItems.addAll(AppUtils.getSavedWorks());
					changePage(mode);
				}

				updateEmptyView();
			}
		});

	}

	/**
	 * Mode 1 or -1 steps one page, 0 returns to the first page, 2 keeps the page but steps back if
	 * it no longer has items, and any other value keeps the page. No bounds are checked here; the
	 * pager listener guards the steps. Every mode clears the grid first and ends by loading
	 * currentPage, and exceptions are logged.
	 */
	public void changePage(int mode) {

		try {

			clearImages();

			if (mode == 1) {
				currentPage++;
			} else if (mode == -1) {
				currentPage--;
			} else if (mode == 0) {
				currentPage = 0;
			} else if (mode == 2) {

				// Example: on page 1 with 10 items, deleting one in the viewer leaves 9. Start 9
				// is not below 9, so the simulated previous click runs changePage(-1) and loads
				// page 0, and the load after this block then runs again for page 0. This relies on
				// totalCount still holding the earlier non-zero count, because the pager ignores
				// clicks while it is 0.
				if (frameItems.size() > 0) {

					int start = currentPage * itemsPerPage;

					Logger.debug(tag, "frameData.size():" + frameItems.size());

					Logger.debug(tag, "start:" + start);
					if (frameItems.size() > start) {
						Logger.debug(tag, "No Need previous click");
					} else {
						Logger.debug(tag, "Need previous click");
						previousButton.performClick();
					}


				}

			}

			loadCurrentPage();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden bar takes no layout space. Called from cell 1's
	 * loader callbacks and from clearImages.
	 */
	public void setProgressBar1Visible(boolean visible) {

		if (visible) {
			progressBar1.setVisibility(View.VISIBLE);
		} else {
			progressBar1.setVisibility(View.GONE);
		}

	}

	/**
	 * Same as setProgressBar1Visible, for cell 2's bar.
	 */
	public void setProgressBar2Visible(boolean visible) {
		if (visible) {
			progressBar2.setVisibility(View.VISIBLE);
		} else {
			progressBar2.setVisibility(View.GONE);
		}

	}

	/**
	 * Same pattern for cell 3's bar.
	 */
	public void setProgressBar3Visible(boolean visible) {
		if (visible) {
			progressBar3.setVisibility(View.VISIBLE);
		} else {
			progressBar3.setVisibility(View.GONE);
		}

	}

	/**
	 * Same pattern for cell 4's bar.
	 */
	public void setProgressBar4Visible(boolean visible) {
		if (visible) {
			progressBar4.setVisibility(View.VISIBLE);
		} else {
			progressBar4.setVisibility(View.GONE);
		}

	}

	/**
	 * Tints all nine bars with the color stored under "APP_COLOR_THEME", falling back to
	 * "#424242". MULTIPLY scales each channel of the indeterminate drawable by that color. A
	 * stored string that Color.parseColor cannot read throws before any bar is touched, is logged,
	 * and leaves every bar untinted.
	 */
	public void applyProgressColor() {
		try {
			String defaultColor = "#424242";
			int default_color = Color.parseColor(defaultColor);

			String storedColor = AppUtils.getPreferenceString(getAppContext(), "APP_COLOR_THEME", defaultColor);

			int color = Color.parseColor(storedColor);

			progressBar1.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressBar2.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressBar3.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressBar4.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressBar5.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressBar6.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressBar7.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressBar8.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressBar9.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Same pattern for cell 5's bar.
	 */
	public void setProgressBar5Visible(boolean visible) {
		if (visible) {
			progressBar5.setVisibility(View.VISIBLE);
		} else {
			progressBar5.setVisibility(View.GONE);
		}

	}

	/**
	 * Drops each cell's drawable in three passes, each in its own try, so a failure in one pass
	 * does not skip the next. Called from onDestroy after clearImages.
	 */
	public void clearGridBitmaps() {

		try {
			gridImage1.setImageBitmap(null);
			gridImage2.setImageBitmap(null);
			gridImage3.setImageBitmap(null);
			gridImage4.setImageBitmap(null);
			gridImage5.setImageBitmap(null);
			gridImage6.setImageBitmap(null);
			gridImage7.setImageBitmap(null);
			gridImage8.setImageBitmap(null);
			gridImage9.setImageBitmap(null);
		} catch (Exception e) {
			Logger.error(e);
		}

		try {

			gridImage1.setImageResource(0);
			gridImage2.setImageResource(0);
			gridImage3.setImageResource(0);
			gridImage4.setImageResource(0);
			gridImage5.setImageResource(0);
			gridImage6.setImageResource(0);
			gridImage7.setImageResource(0);
			gridImage8.setImageResource(0);
			gridImage9.setImageResource(0);
		} catch (Exception e) {
			Logger.error(e);
		}

		try {
			gridImage1.setImageDrawable(null);
			gridImage2.setImageDrawable(null);
			gridImage3.setImageDrawable(null);
			gridImage4.setImageDrawable(null);
			gridImage5.setImageDrawable(null);
			gridImage6.setImageDrawable(null);
			gridImage7.setImageDrawable(null);
			gridImage8.setImageDrawable(null);
			gridImage9.setImageDrawable(null);
		} catch (Exception e) {
			Logger.error(e);
		}


	}

	/**
	 * Same pattern for cell 6's bar.
	 */
	public void setProgressBar6Visible(boolean visible) {
		if (visible) {
			progressBar6.setVisibility(View.VISIBLE);
		} else {
			progressBar6.setVisibility(View.GONE);
		}

	}

	/**
	 * Same pattern for cell 7's bar.
	 */
	public void setProgressBar7Visible(boolean visible) {
		if (visible) {
			progressBar7.setVisibility(View.VISIBLE);
		} else {
			progressBar7.setVisibility(View.GONE);
		}

	}

	/**
	 * Same pattern for cell 8's bar.
	 */
	public void setProgressBar8Visible(boolean visible) {
		if (visible) {
			progressBar8.setVisibility(View.VISIBLE);
		} else {
			progressBar8.setVisibility(View.GONE);
		}

	}

	/**
	 * Same pattern for cell 9's bar, the last cell.
	 */
	public void setProgressBar9Visible(boolean visible) {
		if (visible) {
			progressBar9.setVisibility(View.VISIBLE);
		} else {
			progressBar9.setVisibility(View.GONE);
		}

	}

}
