package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls;

/**
 * Shared keys, messages and request codes. The request codes differ from each other and from the
 * literal codes the screens handle themselves (111, 191, 292, 333, 393, 444, 555, 9824).
 */
public class AppConstants {

    public static final String ALERT_MESSAGE = "Please wait...";
    public static final String NO_INTERNET = "No internet connection";

    public static final String KEY_NO_SERVICE = "no_service";
    public static final String KEY_SHOW_PROMO = "show_promo";

    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_GALLERY = 102;
    public static final int REQUEST_IDEAS = 103;
    public static final int REQUEST_MY_WORKS = 104;
    public static final int STORAGE_PERMISSION = 105;
}
