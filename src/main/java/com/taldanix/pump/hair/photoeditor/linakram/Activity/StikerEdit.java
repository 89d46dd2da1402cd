/*
 * The asset sticker is decoded once into a bitmap and shown. On done that same bitmap is written
 * to basePath/sticker_edit.png, and the file path is broadcast as "sticker_path", the key this
 * screen also reads. If loading fails, the screen shows a message and closes before any button is
 * wired.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.R;

import java.io.File;
import java.io.InputStream;

/**
 * Shows the asset sticker given as "sticker_path" ("/android_asset/..."). Done writes it to a
 * file under basePath and sends that file to the editor through the ACTION_DASH broadcast.
 */
public class StikerEdit extends BaseActivity {

    /**
     * Removed from the front of the extra to get the name AssetManager expects:
     * "/android_asset/sticker/a.png" becomes "sticker/a.png".
     */
    private static final String ASSET_PREFIX = "/android_asset/";

    private Bitmap sticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_stiker_edit);

        // A missing extra makes loadSticker throw inside its try, so it returns null and lands on
        // the failure path below.
        sticker = loadSticker(getIntent().getStringExtra("sticker_path"));
        if (sticker == null) {
            Toast.makeText(this, R.string.Fail_to_load_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.edit_stiker_image)).setImageBitmap(sticker);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.edit_stiker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file has a fixed name, so each done overwrites the previous sticker file.
                File file = new File(AppPromoUtils.basePath, "sticker_edit.png");
                file.getParentFile().mkdirs();
                String path = AppUtils.writeBitmap(sticker, file, Bitmap.CompressFormat.PNG, 100);
                if (path == null) {
                    Toast.makeText(StikerEdit.this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                    return;
                }
                sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", path));
                finish();
            }
        });
    }

    /** The asset named by a "/android_asset/..." path, or null. */
    private Bitmap loadSticker(String path) {
        try {
            // A null path, a path shorter than the prefix and a missing asset all end in the catch
            // below and yield null.
            InputStream in = getAssets().open(path.substring(ASSET_PREFIX.length()));
            // decodeStream returns null for data that is not an image, which the caller treats as
            // a failed load.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
