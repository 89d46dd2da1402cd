package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.SpacingItemDecoration;
import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.taldanix.pump.hair.photoeditor.linakram.util.StickerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The stickers of the folders passed as "c1".."c20" ("NO/NO/NO" is none), or of the kids folder
 * for "sticker_type" "kid", read from the extracted sticker folders under basePath. A tap sends
 * the picked file to the editor through the ACTION_DASH broadcast and closes the list.
 */
public class StickerList extends BaseActivity {

    /**
     * Relative to AppPromoUtils.basePath and appended to it as is, trailing slash included.
     */
    static final String KIDS_FOLDER = "sticker/kids/";

    private final ArrayList<String> stickerPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_sticker_list);

        ArrayList<String> folders = new ArrayList<String>();
        // With "kid", any "c" extras are ignored.
        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            folders.add(KIDS_FOLDER);
        } else {
            // Keys are read from c1 to c20 in order; missing keys and the "NO/NO/NO" placeholder
            // are skipped, and each value is joined directly onto basePath the same way
            // KIDS_FOLDER is.
            for (int i = 1; i <= 20; i++) {
                String folder = getIntent().getStringExtra("c" + i);
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    folders.add(folder);
                }
            }
        }
        ArrayList<String> uris = new ArrayList<String>();
        for (String folder : folders) {
            File[] files = new File(AppPromoUtils.basePath + folder).listFiles();
            // listFiles returns null for a missing folder or a non-directory, and such a folder is
            // simply left out.
            if (files == null) {
                continue;
            }
            // File ordering compares paths, so stickers appear in name order within each folder.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are skipped, and both lists grow together, so index i names the same
                // file in each.
                if (file.isFile()) {
                    stickerPaths.add(file.getAbsolutePath());
                    uris.add("file://" + file.getAbsolutePath());
                }
            }
        }

        RecyclerView recyclerView = findViewById(R.id.edit_sticker_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        StickerAdapter adapter = new StickerAdapter(this, uris, ImageLoader.getInstance());
        adapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An implicit broadcast reaches whichever receiver is registered for "ACTION_DASH"
                // at that moment.
                sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", stickerPaths.get(position)));
                finish();
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
