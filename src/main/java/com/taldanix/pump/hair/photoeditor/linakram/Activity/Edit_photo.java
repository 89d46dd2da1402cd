/*
 * Hosts the photo editing screen: it shows the chosen photo, stacks sticker bitmaps on a canvas
 * layout, and renders the main frame to a PNG that it hands to CropActivity. onCreate reads the
 * "image_uri" extra, registers a receiver for "ACTION_DASH" broadcasts and binds the buttons. It
 * then starts a chain of background tasks that copies the "sticker" asset files under
 * AppPromoUtils.basePath, extracts sticker.zip there and deletes the zip. Category buttons open
 * StickerList or a sticker dialog that opens StikerEdit. A broadcast carrying "sticker_path" loads
 * that file and adds it as a StickerView; currentSticker tracks the one in edit mode. The edited
 * flag decides whether back press asks to save.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.SpacingItemDecoration;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.touch.MultiTouchListener;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.touch.TouchCallback;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.sticker.StickerView;
import com.taldanix.pump.hair.photoeditor.linakram.textstate.LabelState;
import com.taldanix.pump.hair.photoeditor.linakram.util.StickerAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Edit_photo extends BaseActivity implements View.OnClickListener {

    /**
     * stickerFolderName names both the sticker directory and the zip (zipPath ends in
     * "sticker.zip"), while assetFolderName is the assets folder that gets copied; both are
     * "sticker", so a sticker.zip inside the assets folder is copied to exactly the path
     * extractZip reads.
     */
    String stickerFolderName = "sticker";
    String assetFolderName = "sticker";

    ImageLoader imageLoader;

    /**
     * Taken from the "image_uri" extra in onCreate and shown in mainButton by Glide.
     */
    String imagePath;
    /**
     * Both are set in onCreate from AppPromoUtils.basePath before copyStickerAssets starts the
     * copy and extract chain that reads them.
     */
    String extractDir, zipPath;
    RelativeLayout mainFrame;
    RelativeLayout canvasLayout;
    ImageView mainButton;
    ImageView celebrityButton;
    ImageView menButton;
    ImageView womenButton;
    ImageView kidsButton;
    ImageView otherButton;
    ImageView nextButton;
    ImageView lockButton;

    /**
     * Set by every button click in onClick and by the Save button of the save dialog;
     * onBackPressed reads it to choose between the save dialog and a plain back.
     */
    boolean edited = false;
    /**
     * Used by SaveFilesTask, which writes to basePath + "temp.png" with these defaults; the same
     * name is used on every save, and Bitmap.compress ignores the quality value for PNG.
     */
    private int imageQuality = 100;
    private String imageFormat = "png";
    private String tempName = "temp";

    /**
     * Only assigned and logged in the sticker dialog click handler.
     */
    Uri stickerUri;
    /**
     * The sticker currently in edit mode; selectSticker and the onEdit callback switch it, and
     * deselectSticker turns off its edit mode but keeps the reference.
     */
    private StickerView currentSticker;
    private AlertDialog saveDialog;
    private Dialog stickerDialog;

    /**
     * unregisterReceiver throws when the receiver was never registered, which happens when
     * onCreate finishes early for a missing "image_uri" and onDestroy still runs; the catch
     * absorbs that.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses if showing, cancels, and clears the field, so showSaveDialog can build a fresh
     * dialog without an earlier one staying on screen.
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
     * emojiItemsSecond feeds the sticker dialog's adapter while its click handler reads labels
     * from emojiItems by the same position, so both lists must keep the same order and length;
     * both are built from the same listing.
     */
    ArrayList<LabelState> emojiItems = new ArrayList<LabelState>();
    ArrayList<LabelState> emojiItemsSecond = new ArrayList<LabelState>();

    /**
     * Fills the two emoji lists from the asset listing on a worker thread; onPostExecute does
     * nothing beyond the superclass call.
     */
    private void loadEmojiAssets() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Void loadEmojis(Void... params) {

                try {
                    String[] assets = getAssets().list("emoji1");
                    getAssets().list("emoji2");
                    getAssets().list("emoji3");
                    getAssets().list("emoji4");
                    getAssets().list("emoji5");

                    // Both lists come from the "emoji1" listing, which keeps each adapter position
                    // pointing at the same label in emojiItems.
                    String[] assetsSecond = getAssets().list("emoji1");

                    // Clearing first keeps a repeated run from appending a second copy of every
                    // entry.
                    emojiItems.clear();
                    for (String file : assets) {
                        LabelState item = new LabelState();
                        // The label is an asset-relative path; for a file "a.png" it becomes
                        // "emoji1/a.png", and the dialog later prefixes "/android_asset/".
                        item.label = "emoji1/" + file;
                        emojiItems.add(item);
                    }

                    emojiItemsSecond.clear();
                    for (String file : assetsSecond) {
                        LabelState item = new LabelState();
                        item.label = "emoji1/" + file;
                        emojiItemsSecond.add(item);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Runs on the AsyncTask worker thread and only delegates, so the asset listing stays
            // off the main thread.
            @Override
            protected Void doInBackground(Void... params) {
                return loadEmojis(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onEmojisLoaded(aVoid);
            }

            protected void onEmojisLoaded(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Turns off edit mode on the previous sticker before turning it on for the new one, so only
     * one sticker shows as being edited; a failure is logged and leaves the selection as far as it
     * got.
     */
    private void selectSticker(StickerView stickerView) {
        try {
            if (currentSticker != null)
                currentSticker.setInEdit(false);
            currentSticker = stickerView;
            currentSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Listens for the plain action string "ACTION_DASH"; onDestroy pairs this with
     * unregisterStickerReceiver.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies in 1024-byte chunks until read returns -1; a 2500-byte stream is written as 1024,
     * 1024 and 452 bytes. Neither stream is closed here, so the caller owns closing them.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Shows the progress indicator, copies the asset files on a worker thread, then starts
     * extractZip from onPostExecute on the main thread, so extraction only begins once copying has
     * returned; extractZip hides the progress when it is done.
     */
    private void copyStickerAssets() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.log(TAG, "##COPYAZIP");
                showProgress(true);
            }

            protected Void copyInBackground(Void... params) {
                try {
                    copyAssetsToDirectory();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return copyInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onCopyFinished(aVoid);
            }

            protected void onCopyFinished(Void aVoid) {
                Logger.log(TAG, "##extractZIP START");
                extractZip();
            }

            // No publishProgress call exists in this task, so this hook receives nothing.
            protected void onCopyProgress(String... path) {

            }

            @Override
            protected void onProgressUpdate(String... values) {
                onCopyProgress(values);
            }
        }.execute();
    }

    /**
     * Copies each entry listed under the "sticker" assets folder to a flat file whose name is
     * appended directly to AppPromoUtils.basePath; a failure on one file is logged and the loop
     * moves to the next.
     */
    private void copyAssetsToDirectory() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetFolderName);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            try {

                InputStream in = assetManager.open(assetFolderName + "/" + filename);
                Log.e(TAG, "assets Path : " + assetFolderName + "/" + filename);
                // The output file keeps the asset's own name, so an asset named sticker.zip lands
                // at zipPath.
                OutputStream out = new FileOutputStream(AppPromoUtils.basePath + filename);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * Fetches the Universal Image Loader singleton; the receiver calls this right before
     * loadStickerImage so imageLoader is set when the caches are cleared.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Any existing sticker dialog is dismissed first so only one stays open; the new one is full
     * screen, not cancelable by outside touches, and shows emojiItemsSecond in a two-column grid.
     */
    public void showStickerDialog(final Context context) {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(Edit_photo.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);
        RecyclerView recyclerView = stickerDialog.findViewById(R.id.recyclerViewEmojie);
        recyclerView.setLayoutManager(new GridLayoutManager(Edit_photo.this, 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Half of inline_padding on the left and right edges of the list.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        final StickerAdapter stickerAdapter = new StickerAdapter(Edit_photo.this, emojiItemsSecond);
        recyclerView.setAdapter(stickerAdapter);

        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The asset path is built as "/android_asset/" + label and passed to StikerEdit
                // under "sticker_path"; the dialog closes only after startActivity returns without
                // throwing.
                stickerUri = Uri.parse("/android_asset/" + emojiItems.get(position).label);
                String stickerPath = "/android_asset/" + emojiItems.get(position).label;
                System.out.println("stiker_path--------1" + stickerUri.toString());
                try {
                    Intent editIntent = new Intent(getApplicationContext(), StikerEdit.class);
                    editIntent.putExtra("sticker_path", stickerPath);
                    startActivity(editIntent);
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        // The back icon closes the dialog without starting anything.
        ImageView imgBack = stickerDialog.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
    }

    /**
     * A null bitmap is ignored. Otherwise the new StickerView fills the canvas layout, is
     * centered, is added to both canvasLayout and stickerViews, and becomes the selected sticker;
     * its delete callback removes it from both again.
     */
    public void addStickerView(final Bitmap bitmap) {
        if (bitmap != null) {
            try {
                final StickerView sticker = new StickerView(Edit_photo.this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDelete() {
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }

                    // Moves edit mode from the current sticker to the one that reported the edit.
                    @Override
                    public void onEdit(StickerView sticker) {
                        currentSticker.setInEdit(false);
                        currentSticker = sticker;
                        currentSticker.setInEdit(true);
                    }
                });

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.addView(sticker, params);
                stickerViews.add(sticker);
                selectSticker(sticker);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Only turns off edit mode; currentSticker stays set so the next selection can switch it
     * cleanly.
     */
    public void deselectSticker() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }

    /**
     * Save keeps the user on this screen and marks the work as edited, while Discard finishes the
     * activity. The buttons are tinted only after show(), because AlertDialog creates its buttons
     * when shown; the positive color comes from the "APP_COLOR_THEME" preference with "#424242" as
     * default, and a malformed value is caught by the outer catch after the dialog is already
     * visible.
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));

            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null)
                            dialog.dismiss();
                        edited = true;
                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null)
                            dialog.dismiss();
                        getActivity().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            saveDialog = builder.create();
            saveDialog.show();

            // Tint the dialog buttons
            int color = Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Drops sticker edit mode first, then asks about saving only if something set edited;
     * otherwise the normal back behavior runs.
     */
    @Override
    public void onBackPressed() {
        deselectSticker();
        if (edited) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Any click marks the work edited, drops sticker edit mode and runs the BaseActivity hooks
     * before the switch on the view id picks the action.
     */
    @Override
    public void onClick(View view) {
        edited = true;
        deselectSticker();
        beforeAction();
        hideOverlays();

        switch (view.getId()) {
            case R.id.img_next:
                try {
                    // Renders mainFrame, including the stickers added to canvasLayout inside it,
                    // on a worker thread and opens CropActivity with the result.
                    new SaveFilesTask(true, false).execute(mainFrame);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;
            case R.id.img_main:
                deselectSticker();
                break;
            case R.id.img_celebrity:
                deselectSticker();
                showStickerDialog(getActivity());
                break;
            case R.id.img_men:
                // StickerList gets the group key "c" plus sixteen folder paths under "c1" to
                // "c16"; keys "c17" to "c20" are filled with "NO/NO/NO".
                Intent intentM = new Intent(getApplicationContext(), StickerList.class);
                intentM.putExtra("c", "one");
                intentM.putExtra("c1", "sticker/men/hair_style/");
                intentM.putExtra("c2", "sticker/men/mustache/");
                intentM.putExtra("c3", "sticker/men/beard/");
                intentM.putExtra("c4", "sticker/men/goggles/");
                intentM.putExtra("c5", "sticker/men/caps/");
                intentM.putExtra("c6", "sticker/men/turben/");
                intentM.putExtra("c7", "sticker/men/tie/");
                intentM.putExtra("c8", "sticker/men/eye_lence/");
                intentM.putExtra("c9", "sticker/men/suit/");
                intentM.putExtra("c10", "sticker/men/jacket/");
                intentM.putExtra("c11", "sticker/men/kurta/");
                intentM.putExtra("c12", "sticker/men/shirt/");
                intentM.putExtra("c13", "sticker/men/sherwani/");
                intentM.putExtra("c14", "sticker/men/tshirt/");
                intentM.putExtra("c15", "sticker/men/police_suit/");
                intentM.putExtra("c16", "sticker/men/six_pack/");
                intentM.putExtra("c17", "NO" + "/" + "NO" + "/" + "NO");
                intentM.putExtra("c18", "NO" + "/" + "NO" + "/" + "NO");
                intentM.putExtra("c19", "NO" + "/" + "NO" + "/" + "NO");
                intentM.putExtra("c20", "NO" + "/" + "NO" + "/" + "NO");
                startActivity(intentM);

                break;
            case R.id.img_women:
                // Same layout as the men case with group "two", eighteen folder paths, and
                // "NO/NO/NO" in "c19" and "c20".
                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("c", "two");
                intent.putExtra("c1", "sticker/women/hairstyle/");
                intent.putExtra("c2", "sticker/women/flower_crown/");
                intent.putExtra("c3", "sticker/women/gold_crown/");
                intent.putExtra("c4", "sticker/women/chain/");
                intent.putExtra("c5", "sticker/women/neckless/");
                intent.putExtra("c6", "sticker/women/bindi/");
                intent.putExtra("c7", "sticker/women/eyebrow/");
                intent.putExtra("c8", "sticker/women/eyelashes/");
                intent.putExtra("c9", "sticker/women/earing/");
                intent.putExtra("c10", "sticker/women/piercing/");
                intent.putExtra("c11", "sticker/women/lips/");
                intent.putExtra("c12", "sticker/women/caps/");
                intent.putExtra("c13", "sticker/women/goggles/");
                intent.putExtra("c14", "sticker/women/short_dress/");
                intent.putExtra("c15", "sticker/women/long_dress/");
                intent.putExtra("c16", "sticker/women/shari/");
                intent.putExtra("c17", "sticker/women/sweatshirt/");
                intent.putExtra("c18", "sticker/women/tshirt/");
                intent.putExtra("c19", "NO" + "/" + "NO" + "/" + "NO");
                intent.putExtra("c20", "NO" + "/" + "NO" + "/" + "NO");

                startActivity(intent);

                break;
            case R.id.img_kids:
                // Unlike the other categories, only "sticker_type" with "kid" is sent, with no
                // folder keys.
                Intent kidsIntent = new Intent(getApplicationContext(), StickerList.class);
                kidsIntent.putExtra("sticker_type", "kid");
                startActivity(kidsIntent);
                break;
            case R.id.img_other:
                // Group "three" with ten folder paths; "c11" to "c20" all carry "NO/NO/NO".
                Intent intentO = new Intent(getApplicationContext(), StickerList.class);
                intentO.putExtra("c", "three");
                intentO.putExtra("c1", "sticker/other/birthday/");
                intentO.putExtra("c2", "sticker/other/love/");
                intentO.putExtra("c3", "sticker/other/monstar/");
                intentO.putExtra("c4", "sticker/other/text/");
                intentO.putExtra("c5", "sticker/other/dogy_face/");
                intentO.putExtra("c6", "sticker/other/emoji/");
                intentO.putExtra("c7", "sticker/other/flower/");
                intentO.putExtra("c8", "sticker/other/creackers/");
                intentO.putExtra("c9", "sticker/other/animal/");
                intentO.putExtra("c10", "sticker/other/girl/");
                intentO.putExtra("c11", "NO" + "/" + "NO" + "/" + "NO");
                intentO.putExtra("c12", "NO" + "/" + "NO" + "/" + "NO");
                intentO.putExtra("c13", "NO" + "/" + "NO" + "/" + "NO");
                intentO.putExtra("c14", "NO" + "/" + "NO" + "/" + "NO");
                intentO.putExtra("c15", "NO" + "/" + "NO" + "/" + "NO");
                intentO.putExtra("c16", "NO" + "/" + "NO" + "/" + "NO");
                intentO.putExtra("c17", "NO" + "/" + "NO" + "/" + "NO");
                intentO.putExtra("c18", "NO" + "/" + "NO" + "/" + "NO");
                intentO.putExtra("c19", "NO" + "/" + "NO" + "/" + "NO");
                intentO.putExtra("c20", "NO" + "/" + "NO" + "/" + "NO");
                startActivity(intentO);

                break;
            default:
                break;
        }
    }

    /**
     * The order matters: without an "image_uri" extra the activity finishes and returns before the
     * receiver is registered or any view is bound. The asset copy starts last, after the sticker
     * folder exists and the views are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);

        // This runs before the extra check, so the emoji listing starts even when the activity is
        // about to finish.
        loadEmojiAssets();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            Logger.log(TAG, "file_path:" + imagePath);
        } else {
            finish();
            return;
        }


        registerStickerReceiver();
        canvasLayout = findViewById(R.id.canvasView);

        lockButton = findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);


        // Prepare path for Extracting Zip
        extractDir = AppPromoUtils.basePath;
        zipPath = AppPromoUtils.basePath + stickerFolderName + ".zip";

        // Create sticker Folder
        File folder = new File(AppPromoUtils.basePath + stickerFolderName);
        // Creates basePath + "sticker" with any missing parents when it is not already a
        // directory.
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }

        mainFrame = findViewById(R.id.layout_main_frame);
        // Any touch on the main frame goes through touchListener, which deselects the current
        // sticker.
        mainFrame.setOnTouchListener(new MultiTouchListener(touchListener));

        celebrityButton = findViewById(R.id.img_celebrity);
        mainButton = findViewById(R.id.img_main);
        mainButton.setOnClickListener(this);
        menButton = findViewById(R.id.img_men);
        womenButton = findViewById(R.id.img_women);
        kidsButton = findViewById(R.id.img_kids);
        otherButton = findViewById(R.id.img_other);
        nextButton = findViewById(R.id.img_next);

        Glide.with(getActivity()).load(imagePath).into(mainButton);

        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Banner and ad requests run only when AppUtils reports ads as enabled; onResume repeats
        // the same check.
        if (AppUtils.isAdEnabled(getActivity())) {
            showBannerAd(R.id.adLayout);
            requestAds();
        }
        copyStickerAssets();
    }

    /**
     * Toggles locked: unlocking attaches a MultiTouchListener to mainButton and switches to the
     * unlock icon, and locking removes the touch listener. Because locked starts true, the first
     * tap unlocks.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deselectSticker();
            if (v == lockButton) {
                if (locked) {
                    locked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    mainButton.setOnTouchListener(new MultiTouchListener(touchListener));
                } else {
                    locked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainButton.setOnTouchListener(null);
                }
            }
        }
    };
    /**
     * Declared after the listener but read only at click time, so its initial true is already in
     * place.
     */
    boolean locked = true;

    /**
     * Every touch event deselects the current sticker; the per-action branches are empty.
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouchCallback(View view, MotionEvent event) {
            deselectSticker();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    /**
     * Acts only on "ACTION_DASH" intents whose extras contain "sticker_path"; it sets imageLoader
     * before loading the file at that path as a new sticker.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("sticker_path")) {
                    initImageLoader();
                    String path = bundle.getString("sticker_path");
                    Logger.log(TAG, "sticker_path:--NEW " + path);
                    loadStickerImage(path);
                }
            }
        }
    };
    /**
     * Holds the views added by addStickerView, in the order they were added; onDelete removes
     * entries again.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();

    public void loadStickerImage(String filepath) {
        Logger.log(TAG, "sticker_path OLD:" + filepath);
        String source = "file://" + filepath;

        // Drop any cached copy so the edited sticker is reloaded from disk
        MemoryCacheUtils.removeFromCache(source, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(source, imageLoader.getDiskCache());

        imageLoader.loadImage(source, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                showProgress(false);
                if (bitmap != null) {
                    Logger.log(TAG, " photoImg.getHeight():" + bitmap.getHeight());
                    Logger.log(TAG, "photoImg.getWidth():" + bitmap.getWidth());
                    addStickerView(bitmap);
                }

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStickerReceiver();
    }

    /**
     * Opens the zip, creates the target folder one level deep, and writes each file entry under
     * it, skipping entries that resolve outside the target. Directory entries only get their
     * parent folders created, and nested files create their own parents. Any exception stops the
     * remaining entries and is logged, and the zip is closed in finally.
     */
    public void unzip(String _zipFile, String _targetLocation) {
        ZipFile zip = null;
        try {
            File zipFile = new File(_zipFile);
            zip = new ZipFile(zipFile);

            //create target location folder if not exist
            File targetDir = new File(_targetLocation);
            targetDir.mkdir();
            // The canonical form is needed because isInsideDirectory compares it with each entry's
            // canonical path; a relative or symlinked target would not match.
            String targetPath = targetDir.getCanonicalPath();


            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(_targetLocation, currentEntry);
                // An entry such as "../x.png" resolves to a canonical path outside targetPath, so
                // it is logged and skipped.
                if (!isInsideDirectory(targetPath, destFile)) {
                    Logger.log(TAG, "ERROR: skipping entry outside target: " + currentEntry);
                    continue;
                }
                File destinationParent = destFile.getParentFile();

                // create the parent directory structure if needed
                destinationParent.mkdirs();


                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zip
                            .getInputStream(entry));
                    int currentByte;
                    // establish buffer for writing file
                    byte data[] = new byte[2048];

                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            2048);

                    // read and write until last byte is encountered
                    while ((currentByte = is.read(data, 0, 2048)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    dest.flush();
                    dest.close();
                    is.close();
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "ERROR: " + e.getMessage());
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                Logger.log(TAG, "ERROR: " + e.getMessage());
            }
        }
    }

    /**
     * Compares canonical paths, adding a trailing separator to the base first so that with base
     * "/data/sticker" a file "/data/stickerX/a" does not count as inside, while "/data/sticker/a"
     * and the base itself do.
     */
    private boolean isInsideDirectory(String basePath, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Unzips zipPath into extractDir on a worker thread, then on the main thread deletes the zip
     * and hides the progress shown by copyStickerAssets.
     */
    public void extractZip() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Void unzipInBackground(Void... params) {
                try {
                    unzip(zipPath, extractDir);

                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return unzipInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onUnzipFinished(aVoid);
            }

            protected void onUnzipFinished(Void aVoid) {
                super.onPostExecute(aVoid);
                File file = new File(zipPath);
                file.delete();
                // When the plain delete leaves the file in place, it also tries the context's
                // deleteFile with the bare name and a delete through the canonical path.
                if (file.exists()) {
                    try {
                        getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                showProgress(false);
                Logger.log(TAG, "##extractZIP DONE");
            }

            protected void onUnzipProgress(String... strings) {
                super.onProgressUpdate(strings);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                onUnzipProgress(values);
            }
        }.execute();
    }

    /**
     * Banner and ad requests are repeated on every resume, so on first launch they run after both
     * onCreate and onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isAdEnabled(getActivity())) {
            showBannerAd(R.id.adLayout);
            requestAds();
        }
    }

    /**
     * Shows progress, renders the given layout to a bitmap on the worker thread and writes it as
     * PNG to basePath + "temp.png", then on the main thread opens CropActivity with the returned
     * URI under "image_uri". A null or empty URI, or an exception while starting it, shows the
     * failed_to_save toast.
     */
    private class SaveFilesTask extends AsyncTask<RelativeLayout, String, String> {
        final boolean cropAfterSave, keepTemp;

        public SaveFilesTask(boolean cropAfterSave, boolean keepTemp) {
            this.cropAfterSave = cropAfterSave;
            this.keepTemp = keepTemp;
        }

        /**
         * Only the first argument is rendered; a null bitmap or any exception leaves the result
         * null, which onSaveFinished treats as failure.
         */
        protected String saveCanvasImage(RelativeLayout... params) {
            String uri = null;
            try {
                final Bitmap bitmap = AppUtils.getBitmapFromView(params[0]);
                if (bitmap != null) {
                    // The file name uses imageFormat, but the compression format is always PNG.
                    uri = AppUtils.writeBitmap(bitmap, new File(AppPromoUtils.basePath, tempName + "." + imageFormat), Bitmap.CompressFormat.PNG, imageQuality);
                }
            } catch (Exception e) {
                Logger.logError(getActivity(), "SaveFilesTask", e);
            }
            return uri;
        }

        protected void onSaveFinished(String uri) {
            super.onPostExecute(uri);
            try {
                showProgress(false);
                if (uri != null && uri.length() != 0) {
                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);
                    intent.putExtra("image_uri", uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {
            return saveCanvasImage(params);
        }

        @Override
        protected void onPostExecute(String uri) {
            onSaveFinished(uri);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }
    }
}
