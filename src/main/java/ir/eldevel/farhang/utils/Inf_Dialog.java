/*
 * Callbacks that Tools.CustomDialog calls after it dismisses, one for each button.
 */
package ir.eldevel.farhang.utils;

/**
 * Button callbacks of Tools.CustomDialog.
 */
public interface Inf_Dialog {

    void onPositive();

    void onNegative();

    void onNeutral();
}
