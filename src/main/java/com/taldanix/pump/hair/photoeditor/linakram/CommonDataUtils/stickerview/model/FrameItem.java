package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.model;

/**
 * One saved work: the absolute path of its image file.
 */
public class FrameItem {

    public String imagePath;

    public FrameItem() {
    }
}
