/*
 * Runs a photo editing screen built around one background ImageView, with a canvas of sticker
 * views drawn over it. A file path from the launching intent is loaded through the image loader
 * into originalBitmap. Lookup filters, color matrix adjustments from two sliders and brush strokes
 * on an overlay then change what is shown. Crop, photo pick, sticker and text screens return their
 * results through onActivityResult, keyed by request code. One click listener routes every toolbar
 * and panel button, and the edited flag decides whether leaving asks to save. Saving renders the
 * main frame to a file off the UI thread, then either shares it or closes the screen.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.Brusheffect.BrushResourceManager;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.filter.ColorFilters;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.model.UpdateResponse;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.sticker.StickerView;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.state.StickerStateHolder;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.touch.MultiTouchListener;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.touch.TouchCallback;
import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.taldanix.pump.hair.photoeditor.linakram.textstate.TextSwitch;
import com.taldanix.pump.hair.photoeditor.linakram.util.FilterAdapter;
import com.taldanix.pump.hair.photoeditor.linakram.util.StickerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Much of the toolbar state lives in field flags and in which panel or indicator view is VISIBLE.
 * The slider listeners, resetAdjustSeekBar, the cancel button and the save-effect button all work
 * out the active adjustment by checking the indicators in the same order. Only one indicator
 * should be visible at a time, so hideIndicators runs before any indicator is shown.
 */
public class MagicActivity extends BaseActivity {
    private String tag = getClass().getSimpleName();
    /**
     * Shows the user-facing messages on this screen: the missing picture notice and the messages
     * driven by update broadcasts.
     */
    private StickerStateHolder toastHelper = new StickerStateHolder();
    /**
     * Path of the image in use. It is set from the image_uri extra and replaced when a picked
     * image resolves to an existing file. A cropped result is loaded from its own path and does
     * not change this value.
     */
    private String imagePath;
    UpdateReceiver updateReceiver;
    ImageLoader imageLoader;
    File imageFile;
    /**
     * The base image that every lookup filter is applied to and that the remove-all button
     * restores. setMainBitmap replaces it after each successful load.
     */
    private Bitmap originalBitmap;
    /**
     * The bitmap from the most recent FilterTask, or the same object as originalBitmap after a
     * load or after filter 0.
     */
    private Bitmap currentBitmap;
    /**
     * The sticker last put in edit mode, or null before the first sticker is added.
     * deselectSticker turns its edit mode off without clearing the reference.
     */
    private StickerView activeSticker;
    /**
     * Holds the exit prompt so that confirmExit and dismissSaveDialog can close an earlier one
     * before a new one is built.
     */
    private AlertDialog saveDialog;
    /**
     * Created once in onCreate and shared with gpuImage by every FilterTask. Each task sets a new
     * lookup table bitmap on it before filtering.
     */
    private GPUImageLookupFilter lookupFilter;
    private GPUImage gpuImage;
    /**
     * The frame whose rendered pixels SaveTask writes to the output file.
     */
    RelativeLayout mainFrame;
    /**
     * Parent of every sticker view. The remove-all button empties it together with stickerViews.
     */
    RelativeLayout canvasView;
    ImageView backgroundImage;
    LinearLayout bottomMenu;
    ImageView cropIcon;
    ImageView addPhotoIcon;
    ImageView emojiIcon;
    ImageView saveIcon;
    ImageView backIcon;
    ImageView effectIcon;
    ImageView emojiRemoveIcon;
    ImageView textIcon;
    ImageView lockIcon;
    ImageView adjustIcon;
    ImageView magicBrushIcon;
    HorizontalScrollView effectScrollView;
    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;
    ImageView brightnessIcon, contrastIcon, saturationIcon, exposureIcon, hueIcon, tempIcon, cancelIcon, saveEffectIcon;
    LinearLayout brightnessLayout, contrastLayout, saturationLayout, exposureLayout, hueLayout, tempLayout;
    private LinearLayout effectsHorLayout, adjustLayout, brushLayout;
    View brightnessIndicator, contrastIndicator, saturationIndicator, exposureIndicator, hueIndicator, tempIndicator;
    LinearLayout adjustSeekBarLayout, colorBottomLayout;
    private RecyclerView effectsRecycler, brushEffectsRecycler;
    private LinearLayout brushEffectsLayout;
    private OverlayBrushView brushOverlay;
    private BrushResourceManager brushResourceManager;
    private LinearLayout brushDeleteLayout, brushUndoLayout, brushDoneLayout;
    /**
     * Set right after loadFilters is started, not when it finishes, so the filter list task runs
     * at most once per activity instance.
     */
    private boolean filtersLoaded = false;

    /**
     * One listener serves every button and compares the clicked view by identity. resetState and
     * closePanels run before any branch. A click is handled only when isIdle() returns true.
     * Otherwise ALERT_MESSAGE is shown and the click goes no further.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            resetState();
            closePanels();
            // While the base class reports it is busy, blocked skips every branch, so the click
            // does nothing beyond the two reset calls and the message.
            boolean blocked = false;
            if (!isIdle()) {
                showMessage(AppConstants.ALERT_MESSAGE);
                blocked = true;
            }
            if (!blocked) {
                // Each accepted click takes the active sticker out of edit mode before the branch
                // for that button runs.
                deselectSticker();
                // Crop works on imageFile, which is the opened or picked file, not on what is
                // currently shown. openCrop shows a message instead of launching when that file is
                // missing.
                if (view == cropIcon) {
                    brushLayout.setVisibility(View.GONE);
                    adjustLayout.setVisibility(View.GONE);
                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }
                        openCrop();
                    } catch (Exception exc) {
                        Logger.logException(exc);
                    }
                } else if (view == addPhotoIcon) {
                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }
                        pickImage();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == emojiIcon) {
                    brushLayout.setVisibility(View.GONE);
                    adjustLayout.setVisibility(View.GONE);
                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }
                        toggleAds(false);
                        Intent intent = new Intent(getActivity(), StickerActivity.class);
                        if (AppUtils.shouldShowAd(getActivity())) {
                            launchWithAd(getActivity(), intent, 333);
                        } else {
                            startActivityForResult(intent, 333);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == textIcon) {
                    brushLayout.setVisibility(View.GONE);
                    adjustLayout.setVisibility(View.GONE);
                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }
                        toggleAds(false);
                        Intent intent = new Intent(getActivity(), TextActivity.class);
                        if (AppUtils.shouldShowAd(getActivity())) {
                            launchWithAd(getActivity(), intent, 444);
                        } else {
                            startActivityForResult(intent, 444);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == effectIcon) {
                    brushLayout.setVisibility(View.GONE);
                    adjustLayout.setVisibility(View.GONE);
                    try {
                        if (!filtersLoaded) {
                            loadFilters();
                            filtersLoaded = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                            return;
                        }
                        showView(effectsHorLayout);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == emojiRemoveIcon) {
                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }
                        canvasView.removeAllViews();
                        stickerViews.clear();
                        if (originalBitmap != null) {
                            setMainBitmap(originalBitmap);
                        } else {
                            loadImage(imagePath, false);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == saveIcon) {
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }
                        new SaveTask(true, false).execute(mainFrame);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == lockIcon) {
                    if (isLocked) {
                        isLocked = false;
                        lockIcon.setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new MultiTouchListener(lockTouchListener));
                    } else {
                        isLocked = true;
                        lockIcon.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }
                } else if (view == adjustIcon) {
                    toggleAdjustPanel();
                } else if (view == magicBrushIcon) {
                    deselectSticker();
                    hideView(effectsHorLayout);
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);
                    try {
                        if (!brushLoaded) {
                            loadBrushes();
                            brushLoaded = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == brushDeleteLayout) {
                    brushOverlay.clearStrokes();
                } else if (view == brushUndoLayout) {
                    brushOverlay.undoStroke();
                } else if (view == brushDoneLayout) {
                    // Done sets passThrough to true. Picking a brush in loadBrushes sets it back to
                    // false.
                    brushOverlay.passThrough = true;
                    brushLayout.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                } else if (view == brightnessLayout) {
                    hideIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(brightnessLayout, brightnessLayout);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == contrastLayout) {
                    hideIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(contrastIndicator, contrastIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == saturationLayout) {
                    hideIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == exposureLayout) {
                    hideIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(exposureIndicator, exposureIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == hueLayout) {
                    hideIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(hueIndicator, hueIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == tempLayout) {
                    hideIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == cancelIcon) {
                    backgroundImage.setColorFilter(0);
                    makeGone(adjustSeekBarLayout);
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(70);
                    }
                } else if (view == saveEffectIcon) {
                    if (colorBottomLayout.getVisibility() == View.VISIBLE) {
                        Bitmap adjusted;
                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            adjusted = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjusted);
                            makeGone(adjustSeekBarLayout);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            adjusted = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjusted);
                            makeGone(adjustSeekBarLayout);
                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            adjusted = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjusted);
                            makeGone(adjustSeekBarLayout);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            adjusted = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjusted);
                            makeGone(adjustSeekBarLayout);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            adjusted = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjusted);
                            makeGone(adjustSeekBarLayout);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            adjusted = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjusted);
                            makeGone(adjustSeekBarLayout);
                        }
                    }
                } else if (view == backIcon) {
                    if (edited) {
                        deselectSticker();
                        confirmExit();
                        return;
                    }
                    finish();
                }
            }
        }
    };
    /**
     * Thumbnail asset URIs for the brush list. A list position is also the index passed to
     * getBrushRes, so the order here decides which brush each thumbnail selects.
     */
    private ArrayList<String> brushPaths = new ArrayList<>();
    /**
     * Set right after loadBrushes is started, so the brush list task runs at most once per
     * activity instance.
     */
    private boolean brushLoaded = false;
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // The range is 0..200 with 100 as neutral. The offset is progress - 100, so 150 gives +50
        // and 30 gives -70. The != 100 check is just a shortcut, as progress - 100 is already 0 at
        // 100.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The adjustment this slider drives is chosen again on every change from the visible
            // indicator. When no indicator is visible, or only the temperature one, the slider
            // applies nothing.
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Brightness Adjust Seekbar");
                int offset = 0;
                if (progress != 100) {
                    offset = progress - 100;
                }
                backgroundImage.setColorFilter(ColorFilters.brightness(offset));
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Contrast Adjust Seekbar");
                int offset = 0;
                if (progress != 100) {
                    offset = progress - 100;
                }
                backgroundImage.setColorFilter(ColorFilters.contrast(offset));
            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Saturation Adjust Seekbar");
                int offset = 0;
                if (progress != 100) {
                    offset = progress - 100;
                }
                backgroundImage.setColorFilter(ColorFilters.saturation(offset));
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Exposure Adjust Seekbar");
                int offset = 0;
                if (progress != 100) {
                    offset = progress - 100;
                }
                // Exposure and hue take the offset as a float. At progress 200 both receive 100.0,
                // and at 0 both receive -100.0.
                backgroundImage.setColorFilter(ColorFilters.exposure((float) offset));
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Hue Adjust Seekbar");
                int offset = 0;
                if (progress != 100) {
                    offset = progress - 100;
                }
                backgroundImage.setColorFilter(ColorFilters.hue((float) offset));
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {
        // Both bar positions are ignored. Only the red, green and blue channels of the picked
        // color reach the temperature filter, so 0xFFFF8000 gives 255, 128 and 0. Nothing is
        // applied unless the temperature indicator is visible.
        public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorFilters.temperature(Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
    };
    /**
     * Every sticker view added to canvasView. A sticker leaves the list on its own delete, and the
     * remove-all button clears the whole list.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Set by a filter choice, a new sticker, a sticker edit, a replaced main image and touches on
     * an unlocked background. A successful save clears it. It decides whether back asks to save.
     */
    boolean edited = false;
    /**
     * True means the background ignores touches. The lock button flips it and swaps the touch
     * listener to match.
     */
    boolean isLocked = true;
    /**
     * The handler only reacts to ACTION_DOWN: touching the background marks the image edited
     * and takes the active sticker out of edit mode. The UP and MOVE branches
     * do nothing.
     */
    TouchCallback lockTouchListener = new TouchCallback() {
        public void onTouchCallback(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                edited = true;
                deselectSticker();
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };
    /**
     * Quality and format passed to AppUtils.saveBitmap: quality 100 with the png format.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    /**
     * A fixed prefix plus the whole seconds since the epoch, computed once when the activity
     * object is created. Every save from one instance of this screen therefore passes the same
     * name.
     */
    private String saveFileName = "Lil Pump Hair Photo Editor_" + (System.currentTimeMillis() / 1000);
    /**
     * One entry per filter, 21 in all once built. A list position is the filter index FilterTask
     * receives, and the flag marks the selected entry.
     */
    private ArrayList<TextSwitch> filterItems = new ArrayList<>();

    /**
     * ImageLoader.getInstance returns the shared loader. loadImage and the brush list adapter both
     * use imageLoader, so this must run before initViews.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Binds every view, routes all buttons to clickListener and the two sliders to their
     * listeners, and sets up both recycler views as horizontal lists with no adapter yet.
     * loadBrushes and loadFilters attach the adapters later.
     */
    private void initViews() {
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        cropIcon = (ImageView) findViewById(R.id.img_crop);
        cropIcon.setOnClickListener(this.clickListener);
        addPhotoIcon = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoIcon.setOnClickListener(this.clickListener);
        emojiIcon = (ImageView) findViewById(R.id.img_emoji);
        emojiIcon.setOnClickListener(this.clickListener);
        textIcon = (ImageView) findViewById(R.id.img_textplus);
        textIcon.setOnClickListener(this.clickListener);
        effectIcon = (ImageView) findViewById(R.id.img_effect);
        effectIcon.setOnClickListener(this.clickListener);
        emojiRemoveIcon = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveIcon.setOnClickListener(this.clickListener);
        saveIcon = (ImageView) findViewById(R.id.img_save);
        saveIcon.setOnClickListener(this.clickListener);
        lockIcon = (ImageView) findViewById(R.id.img_lock);
        lockIcon.setOnClickListener(this.clickListener);
        adjustIcon = (ImageView) findViewById(R.id.img_adj);
        adjustIcon.setOnClickListener(this.clickListener);
        magicBrushIcon = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushIcon.setOnClickListener(this.clickListener);
        effectScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        brightnessIcon = (ImageView) findViewById(R.id.img_brightness);
        contrastIcon = (ImageView) findViewById(R.id.img_contrast);
        saturationIcon = (ImageView) findViewById(R.id.img_saturation);
        exposureIcon = (ImageView) findViewById(R.id.img_exposure);
        hueIcon = (ImageView) findViewById(R.id.img_hue);
        tempIcon = (ImageView) findViewById(R.id.img_temp);
        cancelIcon = (ImageView) findViewById(R.id.img_cancel);
        cancelIcon.setOnClickListener(this.clickListener);
        saveEffectIcon = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectIcon.setOnClickListener(this.clickListener);
        backIcon = (ImageView) findViewById(R.id.img_back);
        backIcon.setOnClickListener(this.clickListener);
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
        adjustSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        tempSeekBar.setOnColorChangeListener(this.colorChangeListener);
        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);
        brightnessLayout.setOnClickListener(this.clickListener);
        contrastLayout.setOnClickListener(this.clickListener);
        saturationLayout.setOnClickListener(this.clickListener);
        exposureLayout.setOnClickListener(this.clickListener);
        hueLayout.setOnClickListener(this.clickListener);
        tempLayout.setOnClickListener(this.clickListener);
        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);
        adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        colorBottomLayout = (LinearLayout) findViewById(R.id.bottom_view_color);
        adjustLayout = (LinearLayout) findViewById(R.id.ll_adj);
        brushLayout = (LinearLayout) findViewById(R.id.ll_bursh);
        // Created here and used only when a brush is picked, to turn a list position into the
        // brush passed to the overlay.
        brushResourceManager = BrushResourceManager.create(getActivity());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);
        brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteLayout.setOnClickListener(this.clickListener);
        brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoLayout.setOnClickListener(this.clickListener);
        brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneLayout.setOnClickListener(this.clickListener);
        brushEffectsLayout = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsRecycler = (RecyclerView) findViewById(R.id.brush_effects_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsRecycler.setLayoutManager(linearLayoutManager);
        brushEffectsRecycler.setItemAnimator(new DefaultItemAnimator());
        effectsHorLayout = (LinearLayout) findViewById(R.id.effects_hor);
        adjustLayout = (LinearLayout) findViewById(R.id.ll_adj);
        effectsRecycler = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsRecycler.setLayoutManager(linearLayoutManager2);
        effectsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Passing true scales the opened image to the display width minus the background margins,
        // the same way a cropped image is scaled.
        loadImage(imagePath, true);
    }

    /**
     * Fills the list on a background thread with ten fixed asset URIs, b1 to b10. The adapter is
     * attached and progress is cleared back on the UI thread.
     */
    private void loadBrushes() {
        new AsyncTask<Void, Integer, Void>() {

            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            protected Void doInBackground(Void... voidArr) {
                try {
                    // Clearing first means a repeated call replaces the ten entries instead of
                    // appending another ten.
                    brushPaths.clear();
                    brushPaths.add("assets://brushthumb/b1.png");
                    brushPaths.add("assets://brushthumb/b2.png");
                    brushPaths.add("assets://brushthumb/b3.png");
                    brushPaths.add("assets://brushthumb/b4.png");
                    brushPaths.add("assets://brushthumb/b5.png");
                    brushPaths.add("assets://brushthumb/b6.png");
                    brushPaths.add("assets://brushthumb/b7.png");
                    brushPaths.add("assets://brushthumb/b8.png");
                    brushPaths.add("assets://brushthumb/b9.png");
                    brushPaths.add("assets://brushthumb/b10.png");
                    return null;
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            protected void onPostExecute(Void voidArr) {
                super.onPostExecute(voidArr);
                StickerAdapter stickerAdapter = new StickerAdapter(MagicActivity.this, brushPaths, imageLoader);
                brushEffectsRecycler.setAdapter(stickerAdapter);
                stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {

                    public void onItemClick(View view, final int position) {
                        // The Handler is created on the UI thread inside the click callback, so
                        // the runnable runs there 500 ms later. That is the only place the overlay
                        // gets a brush and has passThrough set to false.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Position 0, the b1 thumbnail, asks the manager for brush 0, and
                                // position 9 asks for brush 9.
                                brushOverlay.setBrush(brushResourceManager.getBrushRes(position));
                                brushOverlay.passThrough = false;
                            }
                        }, 500);
                    }
                });
                showProgress(false);
            }
        }.execute();
    }

    /**
     * The brush panel and the effects row are always closed first. The adjustment row then
     * toggles: it fades out if it is visible and fades in otherwise.
     */
    private void toggleAdjustPanel() {
        brushLayout.setVisibility(View.GONE);
        hideView(effectsHorLayout);
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            hideView(adjustLayout);
        } else {
            showView(adjustLayout);
        }
    }

    /**
     * Listens only to local broadcasts whose action is the package name followed by
     * .UPDATE_ACTION. onDestroy unregisters the receiver.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses the dialog if it is on screen, cancels it and drops the reference, so the next
     * confirmExit builds a new one. Does nothing when no dialog exists.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds entries named filter_0 to filter_20, all unselected. Calling it again rebuilds the
     * same 21 entries rather than adding more.
     */
    private void createFilterItems() {
        filterItems.clear();
        for (int i = 0; i < 21; i++) {
            filterItems.add(new TextSwitch("filter_" + i, false));
        }
    }

    /**
     * Item 0, the unfiltered image, starts selected. A tap clears every flag, selects the tapped
     * item, marks the image edited and starts a FilterTask for that position, so exactly one item
     * is flagged after each tap.
     */
    private void loadFilters() {
        new AsyncTask<Void, Integer, Void>() {
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            protected Void doInBackground(Void... voidArr) {
                try {
                    createFilterItems();
                    return null;
                } catch (Exception e) {
                    Logger.logException(e);
                    return null;
                }
            }

            protected void onPostExecute(Void voidArr) {
                super.onPostExecute(voidArr);
                if (filterItems.size() > 0) {
                    filterItems.get(0).flag = true;
                }
                FilterAdapter filterAdapter = new FilterAdapter(MagicActivity.this, filterItems);
                effectsRecycler.setAdapter(filterAdapter);
                filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {

                    public void onItemClick(View view, int position) {
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).flag = false;
                        }
                        filterItems.get(position).flag = true;
                        edited = true;
                        new FilterTask(position).execute();
                    }
                });
                showProgress(false);
            }
        }.execute();
    }

    private void makeVisible(final View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The previous sticker leaves edit mode before the new one enters it. A null argument throws
     * inside the try, and the exception is logged, leaving activeSticker null.
     */
    private void setActiveSticker(StickerView sticker) {
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = sticker;
            activeSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Removes the file URI from both the memory and disk caches first, so a file rewritten at the
     * same path is decoded again rather than served from cache. With isCroppedImage set, the
     * bitmap is scaled to fit the width before it becomes the main image. A failed or cancelled
     * load only clears progress and keeps the current image.
     */
    private void loadImage(final String imagePath, final boolean isCroppedImage) {
        Logger.info(this.tag, "file_path:" + imagePath);
        MemoryCacheUtils.removeFromCache(("file://" + imagePath), imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(("file://" + imagePath), imageLoader.getDiskCache());
        imageLoader.loadImage(("file://" + imagePath), new ImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
                Logger.info(tag, "onLoadingStarted");
                showProgress(true);
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Logger.info(tag, "Image Loaded");
                showProgress(false);
                if (isCroppedImage) {
                    setMainBitmap(scaleBitmap(bitmap, computeScale(bitmap)));
                } else {
                    setMainBitmap(bitmap);
                }
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.info(tag, "onLoadingFailed");
                showProgress(false);
            }

            public void onLoadingCancelled(String imageUri, View view) {
                Logger.info(tag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    /**
     * Scale that makes the bitmap as wide as the display minus the background image's left and
     * right margins. A 1080 wide display with margins of 20 each and a 2080 wide bitmap gives 1040
     * / 2080 = 0.5.
     */
    private float computeScale(Bitmap bitmap) {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        return ((float) ((width - layoutParams.leftMargin) - layoutParams.rightMargin)) / ((float) bitmap.getWidth());
    }

    private void makeGone(final View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Sends the path under image-path with request 393. The cropped result comes back under
     * cropp_path and is loaded scaled.
     */
    private void startCrop(String path) {
        toggleAds(false);
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image-path", path);
        if (AppUtils.shouldShowAd(getActivity())) {
            launchWithAd(getActivity(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    /**
     * Null is ignored. A non-null bitmap becomes both the original and the current image, so
     * filter selection starts over from it. Only a bitmap that replaces one marks the image edited;
     * the first is the opened photo.
     */
    private void setMainBitmap(Bitmap resizedBitmap) {
        if (resizedBitmap != null) {
            if (this.originalBitmap != null) {
                edited = true;
            }
            this.originalBitmap = resizedBitmap;
            this.currentBitmap = this.originalBitmap;
            backgroundImage.setImageBitmap(this.originalBitmap);
        }
    }

    /**
     * Both sides are multiplied by the same scale and truncated to int, with filtering on. A 2080
     * x 1560 bitmap at 0.5 becomes 1040 x 780, and a width of 1001 at 0.3 becomes 300.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return Bitmap.createScaledBitmap(bitmap, (int) (((float) bitmap.getWidth()) * scale), (int) (scale * ((float) bitmap.getHeight())), true);
    }

    /**
     * MATCH_PARENT in both directions and CENTER_IN_PARENT. The new sticker goes
     * into stickerViews and becomes the active one, so the previous sticker leaves edit mode.
     */
    public void addStickerBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                edited = true;
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(bitmap);
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    // Deleting a sticker takes it out of both stickerViews and canvasView, so the
                    // remove-all button and this path leave the two in step.
                    public void onDelete() {
                        stickerViews.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    // Moves edit mode from the current active sticker to the one being edited and
                    // marks the image edited.
                    public void onEdit(StickerView sticker) {
                        activeSticker.setInEdit(false);
                        activeSticker = sticker;
                        edited = true;
                        activeSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(stickerView, layoutParams);
                stickerViews.add(stickerView);
                setActiveSticker(stickerView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Passes the saved file path to SharePhoto under image_uri and closes this screen, so sharing
     * ends editing.
     */
    public void shareImage(String savedPath) {
        Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
        intent.putExtra("image_uri", savedPath);
        startActivity(intent);
        finish();
    }

    /**
     * Fades the view to alpha 0 over 100 ms and sets it INVISIBLE when the fade ends, so it keeps
     * its layout space. The alpha stays at 0 afterwards, so showView, not setVisibility alone, has
     * to be used to bring the view back.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * After this call no adjustment is active until one indicator is made visible again. INVISIBLE
     * keeps each indicator's space in the row.
     */
    public void hideIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * For the five slider adjustments it sets the range to 0..200 with progress 100, the neutral
     * point where the offset is 0. For temperature it moves the color bar to position 50. With no
     * indicator visible it does nothing.
     */
    public void resetAdjustSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            tempSeekBar.setColorBarPosition(50);
        }
    }

    /**
     * Turns off edit mode on the last active sticker. It does nothing before any sticker exists.
     */
    public void deselectSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Request codes: 444 returns text, 333 a sticker (both as text_path), 292 returns a picked image, 393 returns a cropped image.
     * Progress is cleared first because pickImage turns it on before
     * launching.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        showProgress(false);
        Logger.info(this.tag, "requestCode: " + requestCode);
        Logger.info(this.tag, "resultCode : " + resultCode);
        if (requestCode == 444 || requestCode == 333) {
            if (AppUtils.shouldShowAd(getActivity())) {
                showAd(R.id.adLayout);
            }
            // Both screens return a file path under text_path. A path that decodes to null is
            // skipped, and a decode exception is logged.
            if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null && intent.getExtras().containsKey("text_path")) {
                String stickerPath = intent.getStringExtra("text_path");
                if (stickerPath != null && stickerPath.length() != 0) {
                    try {
                        Bitmap stickerBitmap = BitmapFactory.decodeFile(stickerPath);
                        if (stickerBitmap != null) {
                            Logger.info(this.tag, "decodeFile getHeight is " + stickerBitmap.getHeight());
                            Logger.info(this.tag, "decodeFile getHeight is " + stickerBitmap.getWidth());
                            addStickerBitmap(stickerBitmap);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        } else if (requestCode == 292) {
            if (AppUtils.shouldShowAd(getActivity())) {
                showAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                // resetState runs before the picked image is read.
                resetState();
                if (intent != null) {
                    // If no path resolves from the returned URI, imageFile keeps its earlier
                    // value. The existence check below then tests the previous file and can reload
                    // it.
                    if (intent.getData() != null) {
                        Uri data = intent.getData();
                        Logger.info(this.tag, "tmp_fileUri : " + data.getPath());
                        String pathFromUri = FileUtils.getPathFromUri(getActivity(), data);
                        if (!(pathFromUri == null || pathFromUri.length() == 0)) {
                            Logger.info(this.tag, "selectedImagePath : " + pathFromUri);
                            this.imageFile = new File(pathFromUri);
                            Logger.info(this.tag, "fileUri : " + this.imageFile.getAbsolutePath());
                        }
                    }
                }
                if (this.imageFile == null || !this.imageFile.exists()) {
                    this.toastHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                    return;
                } else {
                    this.imagePath = this.imageFile.getAbsolutePath();
                    Logger.info(this.tag, "file_path::" + this.imagePath);
                    loadImage(this.imagePath, false);
                    return;
                }
            }
        } else if (requestCode == 393) {
            if (AppUtils.shouldShowAd(getActivity())) {
                showAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null && intent.getExtras().containsKey("cropp_path")) {
                String cropPath = intent.getStringExtra("cropp_path");
                if (cropPath != null && cropPath.length() != 0) {
                    // The cropped file is loaded scaled, but imageFile is not changed. A second
                    // crop starts again from the opened or picked file.
                    loadImage(cropPath, true);
                }
            }
        }
    }

    /**
     * Back first closes an open effects row, then asks to save if anything changed, and only after
     * that leaves the screen.
     */
    public void onBackPressed() {
        if (this.effectsHorLayout.getVisibility() == View.VISIBLE) {
            hideView(this.effectsHorLayout);
        } else if (this.edited) {
            deselectSticker();
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Without the image_uri extra the screen finishes and sets nothing up. The image loader is
     * obtained before initViews because initViews ends by loading imagePath.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_magic);
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_uri")) {
            finish();
            return;
        } else {
            // image_uri carries a plain file path that is used directly to build a File, not a
            // content URI.
            this.imagePath = getIntent().getExtras().getString("image_uri");
            this.imageFile = new File(this.imagePath);
        }
        initImageLoader();
        registerUpdateReceiver();
        this.lookupFilter = new GPUImageLookupFilter();
        this.gpuImage = new GPUImage(getActivity());
        initViews();
    }

    /**
     * toggleAds(true) and unregistering the receiver share one try, so a failure in either is
     * logged and super.onDestroy still runs.
     */
    public void onDestroy() {
        try {
            toggleAds(true);
            unregisterUpdateReceiver();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Counterpart of hideView. It fades alpha to 1 over 100 ms and sets VISIBLE only when the fade
     * ends, so a view that was INVISIBLE is not drawn until then.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any earlier dialog is dismissed first, so repeated back presses do not stack dialogs. Button
     * colors are set after show(). A theme preference that parseColor cannot read throws
     * after the dialog is already shown, and the outer catch logs it.
     */
    public void confirmExit() {
        try {
            dismissSaveDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getAlertContext(getActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            // Save runs SaveTask(true, true), which closes the screen after a successful save
            // instead of sharing.
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        new SaveTask(true, true).execute(mainFrame);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            // Discard closes the screen without saving.
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getActivity().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            this.saveDialog = builder.create();
            this.saveDialog.show();
            // The positive button uses the APP_COLOR_THEME preference, or #424242 when it is not
            // set.
            int parseColor = Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#424242"));
            this.saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            this.saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(parseColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Progress is turned on before the picker opens and turned off in onActivityResult.
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the picker out of the recent apps list. The result
     * arrives as request 292.
     */
    public void pickImage() {
        try {
            toggleAds(false);
            showProgress(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (AppUtils.shouldShowAd(getActivity())) {
                launchWithAd(getActivity(), intent, 292);
            } else {
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Crops imageFile, the opened or last picked file. The output of an earlier crop is not used
     * as the input to a new one.
     */
    public void openCrop() {
        if (this.imageFile == null || !this.imageFile.exists()) {
            this.toastHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        String absolutePath = this.imageFile.getAbsolutePath();
        Logger.info(this.tag, "file_path::" + absolutePath);
        startCrop(absolutePath);
    }

    /**
     * Applies one lookup filter to originalBitmap, never to the last result, so choosing a filter
     * replaces the previous one instead of stacking on it.
     */
    private class FilterTask extends AsyncTask<Void, Integer, Bitmap> {
        /**
         * The constructor always overwrites this value with the tapped list position.
         */
        int filterIndex = 1;

        public FilterTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        protected Bitmap doInBackground(Void... voidArr) {
            try {
                // Index 0 restores the unfiltered image; the rest apply lookup table drawables
                if (this.filterIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {
                    // Position n loads the drawable named lookup(n - 1), so position 1 uses
                    // lookup0 and position 20 uses lookup19.
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (this.filterIndex - 1), "drawable", getPackageName())));
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(lookupFilter);
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // If an exception is thrown, currentBitmap keeps its previous value, and onPostExecute
            // shows that bitmap again.
            return currentBitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            showProgress(false);
            if (bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Saves the rendered frame on a background thread. The two flags decide what follows a
     * successful save.
     */
    private class SaveTask extends AsyncTask<RelativeLayout, Integer, String> {
        final boolean finishAfterSave;
        final boolean shareAfterSave;

        public SaveTask(boolean shareAfterSave, boolean finishAfterSave) {
            this.shareAfterSave = shareAfterSave;
            this.finishAfterSave = finishAfterSave;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        protected String doInBackground(RelativeLayout... frames) {
            String savedPath = null;
            try {
                // frames[0] is the view to capture, and both places that start this task pass
                // mainFrame. A null capture skips saving, leaves savedPath null and leads to the
                // failure toast.
                Bitmap bitmapFromView = AppUtils.getBitmapFromView(frames[0]);
                if (bitmapFromView != null) {
                    savedPath = AppUtils.saveBitmap(getActivity(), bitmapFromView, saveFileName, saveQuality, saveFormat);
                }
            } catch (Exception e) {
                Logger.logException(getActivity(), "SaveFilesTask", e);
            }
            return savedPath;
        }

        protected void onPostExecute(String savedPath) {
            super.onPostExecute(savedPath);
            try {
                showProgress(false);
                if (!(savedPath == null || savedPath.length() == 0)) {
                    edited = false;
                    // finishAfterSave is checked first, so SaveTask(true, true) closes the screen
                    // without sharing. Only SaveTask(true, false) opens the share screen. If the
                    // path is null or empty, edited stays true and the failure is shown.
                    if (this.finishAfterSave) {
                        getActivity().finish();
                    } else if (this.shareAfterSave) {
                        shareImage(savedPath);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }

    /**
     * Handles update broadcasts sent through LocalBroadcastManager to this screen. It reads a JSON
     * payload and updates the no-service and promo preferences to match.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        private UpdateReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            Logger.info(MagicActivity.this.tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            if (intent.getAction().equals(MagicActivity.this.getActivity().getPackageName() + ".UPDATE_ACTION")) {
                Logger.info(MagicActivity.this.tag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle extras = intent.getExtras();
                // The payload key is the package name followed by .SPLASH_DATA. A missing or empty
                // payload is ignored.
                if (extras != null && extras.containsKey(MagicActivity.this.getActivity().getPackageName() + ".SPLASH_DATA")) {
                    String json = extras.getString(MagicActivity.this.getActivity().getPackageName() + ".SPLASH_DATA");
                    if (json != null && json.length() > 0) {
                        Logger.info(MagicActivity.this.tag, "UpdateAppData response:" + json);
                        UpdateResponse updateResponse = new Gson().fromJson(json, new TypeToken<UpdateResponse>() {
                        }.getType());
                        // Status 1 or 2 clears the no-service flag, and status 3 sets it and shows
                        // a message. Any other status changes nothing.
                        if (updateResponse != null && (updateResponse.status == 1 || updateResponse.status == 2)) {
                            AppUtils.setPref(MagicActivity.this.getActivity(), AppConstants.KEY_NO_SERVICE, false);
                            // flag 1 turns the promo preference on and shows the promo right away.
                            // Any other value turns the preference off.
                            if (updateResponse.flag == 1) {
                                AppUtils.setPref(MagicActivity.this.getActivity(), AppConstants.KEY_SHOW_PROMO, true);
                                MagicActivity.this.showPromo();
                            } else {
                                AppUtils.setPref(MagicActivity.this.getActivity(), AppConstants.KEY_SHOW_PROMO, false);
                            }
                            if (updateResponse.popup != null && (updateResponse.popup.type == 1 || updateResponse.popup.type == 2)) {
                                // The popup appears only when its version is higher than the
                                // installed version code. Version 12 against installed 10 shows
                                // it, and an equal version does not.
                                if (updateResponse.popup.version > AppUtils.getVersionCode(MagicActivity.this.getActivity())) {
                                    MagicActivity.this.toastHelper.showMessage(MagicActivity.this.getActivity(), updateResponse.popup.type, updateResponse.popup.message);
                                }
                            }
                        } else if (updateResponse != null && updateResponse.status == 3) {
                            AppUtils.setPref(MagicActivity.this.getActivity(), AppConstants.KEY_NO_SERVICE, true);
                            MagicActivity.this.toastHelper.showMessage(MagicActivity.this.getActivity(), MagicActivity.this.getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }
}
