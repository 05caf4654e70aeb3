/*
 * Implemented by callers; each method receives the dialog so the caller can dismiss it.
 */
package ir.eldevel.farhang.utils;

import android.app.Dialog;

/**
 * Button callbacks of the dialogs built by DialogUtils.
 */
public interface CallbackDialog {

    void onPositiveClick(Dialog dialog);

    void onNegativeClick(Dialog dialog);
}
