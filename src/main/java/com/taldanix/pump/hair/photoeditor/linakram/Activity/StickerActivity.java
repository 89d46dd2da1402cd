/*
 * Asset names under emoji1 are turned into LabelState items whose label is the asset path, and
 * these fill a four-column grid. A tap copies that asset into a new cache file and returns its
 * path to the caller.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.taldanix.pump.hair.photoeditor.linakram.textstate.LabelState;
import com.taldanix.pump.hair.photoeditor.linakram.util.StickerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The emoji stickers of assets/emoji1 in a grid. A tap copies the sticker to a file and returns
 * RESULT_OK with its path under "text_path", the key MagicActivity reads for request 333 as for text.
 */
public class StickerActivity extends BaseActivity {
    private final ArrayList<LabelState> stickers = new ArrayList<>();

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.magic_activity_sticker);
        findViewById(R.id.magic_sticker_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        try {
            // list() gives bare file names, hence the added folder prefix; if it throws, the grid
            // shows only the items added so far.
            for (String file : getAssets().list("emoji1")) {
                LabelState item = new LabelState();
                item.label = "emoji1/" + file;
                stickers.add(item);
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        RecyclerView grid = findViewById(R.id.magic_sticker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        StickerAdapter adapter = new StickerAdapter(this, stickers);
        adapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                returnSticker(stickers.get(position).label);
            }
        });
        grid.setAdapter(adapter);
    }

    private void returnSticker(String assetPath) {
        try {
            // The timestamp gives each pick its own cache file, so paths returned earlier stay
            // valid.
            File file = new File(getCacheDir(), "sticker_" + System.currentTimeMillis() + "_" + new File(assetPath).getName());
            String path = FileUtils.copyToFile(getAssets().open(assetPath), file);
            // When the copy gives no path no result is set, and the caller sees the default
            // cancelled result.
            if (path != null) {
                setResult(RESULT_OK, new Intent().putExtra("text_path", path));
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        // The screen closes whether the copy worked or not.
        finish();
    }
}
