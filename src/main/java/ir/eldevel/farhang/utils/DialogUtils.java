/*
 * Dialog builders bound to one Activity, used for both context and strings. Every builder goes
 * through buildDialogView, which makes a title-less, non-cancelable, full-width dialog from a
 * layout; the builders then fill title, content, icon and buttons by view id. buildDialogNotif
 * composes its text and delegates to the String overload of buildDialogInfo, where the resource-id
 * overload also ends.
 */
package ir.eldevel.farhang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import ir.eldevel.farhang.R;

/**
 * Builds the app's info, warning and notification dialogs. Each builder returns the dialog
 * without showing it; the buttons only call the callback, which decides whether to dismiss.
 */
public class DialogUtils {

    /**
     * Serves as each dialog's context and resolves the string resources.
     */
    private Activity activity;

    public DialogUtils(Activity activity) {
        this.activity = activity;
    }

    private Dialog buildDialogView(@LayoutRes int layout) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Back press and outside taps are ignored, so the only way out is a button whose callback
        // dismisses the dialog.
        dialog.setCancelable(false);
        // Full width, height wrapping the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * title or negative -1: no title / no negative button.
     */
    public Dialog buildDialogWarning(@StringRes int title, @StringRes int msg, @StringRes int positive, @StringRes int negative, @DrawableRes int icon, final CallbackDialog callback) {
        final Dialog dialog = buildDialogView(R.layout.dialog_warning);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        // -1 means no title: the view is hidden instead of getString being called with it.
        if (title == -1) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(activity.getString(title));
        }
        ((TextView) dialog.findViewById(R.id.content)).setText(activity.getString(msg));
        ((ImageView) dialog.findViewById(R.id.icon)).setImageResource(icon);

        // The positive button is always shown and always wired to onPositiveClick.
        Button btPositive = (Button) dialog.findViewById(R.id.bt_positive);
        btPositive.setText(activity.getString(positive));
        btPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPositiveClick(dialog);
            }
        });

        Button btNegative = (Button) dialog.findViewById(R.id.bt_negative);
        // With negative -1 the button is hidden and no listener is attached, so onNegativeClick is
        // never called from this dialog.
        if (negative == -1) {
            btNegative.setVisibility(View.GONE);
        } else {
            btNegative.setText(activity.getString(negative));
            btNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onNegativeClick(dialog);
                }
            });
        }
        return dialog;
    }

    public Dialog buildDialogInfo(@StringRes int title, @StringRes int content, @StringRes int bt_text_pos, @DrawableRes int icon, final CallbackDialog callback) {
        // Resolves the three string ids first and delegates to the String overload, so both
        // overloads produce the same dialog.
        return buildDialogInfo(activity.getString(title), activity.getString(content), activity.getString(bt_text_pos), icon, callback);
    }

    public Dialog buildDialogInfo(String title, String content, String bt_text_pos, @DrawableRes int icon, final CallbackDialog callback) {
        final Dialog dialog = buildDialogView(R.layout.dialog_info);

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        ((ImageView) dialog.findViewById(R.id.icon)).setImageResource(icon);

        // Only the positive button is wired here, so onNegativeClick is never called from an info
        // dialog.
        Button btPositive = (Button) dialog.findViewById(R.id.bt_positive);
        btPositive.setText(bt_text_pos);
        btPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPositiveClick(dialog);
            }
        });
        return dialog;
    }

    /**
     * The info dialog with the subtitle as the first line of the content.
     */
    public Dialog buildDialogNotif(String title, String subtitle, String message, String bt_text_pos, @DrawableRes int icon, final CallbackDialog callback) {
        // Example: subtitle "Sale" and message "Today" give "Sale\n\nToday"; a null or empty
        // subtitle leaves just the message.
        String content = (subtitle == null || subtitle.isEmpty()) ? message : subtitle + "\n\n" + message;
        return buildDialogInfo(title, content, bt_text_pos, icon, callback);
    }
}
