package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.util;

import android.content.Context;

import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.model.FrameItem;

/**
 * The image loader URI of a saved work. The path is kept as it is (not encoded), as the loader's
 * file scheme reads it back literally.
 */
public class FrameImageUtils {

    public static String getImageUri(Context context, FrameItem item) {
        return "file://" + item.imagePath;
    }
}
