/*
 * Sends each screen message to one of two outputs: a toast through AppUtils.showToast, or an
 * AlertDialog whose single OK button only closes it. The plain text calls (showToast, showMessage
 * with a string, showError) all end in a toast. showAlert, the popup overload with a type, and the
 * four-argument showMessage with asDialog set all end in showDialog. No state is kept, so calls
 * can come in any order.
 */
package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.state;

import android.app.Activity;
import android.app.AlertDialog;

import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;

/**
 * The screens' message helper: short messages as toasts, alerts and popups as dialogs.
 */
public class StickerStateHolder {

    public StickerStateHolder() {
    }

    public void showToast(Activity activity, String message) {
        AppUtils.showToast(activity, message);
    }

    public void showMessage(Activity activity, String message) {
        showToast(activity, message);
    }

    public void showError(Activity activity, String message) {
        showToast(activity, message);
    }

    public void showAlert(Activity activity, String title, String message) {
        showDialog(activity, title, message, true);
    }

    /**
     * The update popup: type 1 can be dismissed, other types only through its button.
     */
    public void showMessage(Activity activity, int type, String message) {
        showDialog(activity, null, message, type == 1);
    }

    /**
     * asDialog picks a dialog over a toast; cancelable only matters for the dialog and is ignored
     * on the toast path.
     */
    public void showMessage(Activity activity, String message, boolean cancelable, boolean asDialog) {
        if (asDialog) {
            showDialog(activity, null, message, cancelable);
        } else {
            showToast(activity, message);
        }
    }

    /**
     * The OK button has no listener, so tapping it only dismisses the dialog. cancelable decides
     * whether back and outside taps can also close it. A null title, as every message overload
     * passes, leaves the dialog without a title line.
     */
    private void showDialog(Activity activity, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
