package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.model;

/**
 * The app-data update sent with UPDATE_ACTION: service status, promo flag and an optional popup.
 */
public class UpdateResponse {

    public int status;
    public int flag;
    public Popup popup;

    public static class Popup {
        public int type;
        public int version;
        public String message;
    }
}
