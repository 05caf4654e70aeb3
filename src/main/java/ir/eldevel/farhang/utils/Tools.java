/*
 * Holds static and instance helpers that several screens use. Images go through showimage. A
 * shared three-thread pool runs download, each result goes into a process-wide LruCache keyed by
 * URL, and a post to the main thread sets the bitmap only if the ImageView's tag still holds that
 * URL. convert_uri_to_filePath is the only method that reads the stored context, so it needs the
 * Context constructor. CustomDialog builds a new dialog on every call and routes each button
 * through setTextOrHide and an Inf_Dialog callback.
 */
package ir.eldevel.farhang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import ir.eldevel.farhang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared UI helpers: image loading, status bar, grid columns, version, gallery paths and the
 * custom dialog.
 */
public class Tools {

    /**
     * At most three downloads run at once, and further showimage calls queue behind them.
     */
    private static final ExecutorService IMAGE_EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * sizeOf defaults to 1, so the limit of 30 counts bitmaps, not bytes. Adding a 31st evicts the
     * least recently used one.
     */
    private static final LruCache<String, Bitmap> IMAGE_CACHE = new LruCache<>(30);

    /**
     * Only Tools(Context) sets this field. The no-arg constructor leaves it null, and
     * convert_uri_to_filePath then cannot handle a non-file Uri.
     */
    private Context context;

    public Tools() {
    }

    public Tools(Context context) {
        this.context = context;
    }

    public static int getVersionCode(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 signals that the package lookup failed.
            return 0;
        }
    }

    public String getVersionNamePlain(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the version_unknown string when the package lookup fails.
            return ctx.getString(R.string.version_unknown);
        }
    }

    public static void systemBarLolipop(Activity act) {
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            // The window draws the status bar colour only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // is set and translucent status is off.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(act, R.color.colorPrimaryDark));
        }
    }

    /**
     * One column per 180dp of screen width, at least two.
     */
    public static int getGridSpanCount(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Worked example: 1080 px at density 3.0 is 360 dp, which gives 2 columns, and 1600 px at
        // density 2.0 is 800 dp, which gives 4. The cast truncates, so a 320 dp screen divides to
        // 1 and still gets the minimum of 2.
        float widthDp = metrics.widthPixels / metrics.density;
        return Math.max(2, (int) (widthDp / 180));
    }

    /**
     * Shows the placeholder, then loads the URL on a background thread and sets the bitmap on the
     * main thread, unless the view has been given another URL in the meantime (recycled rows).
     */
    public static void showimage(Context ctx, final ImageView img, final String url) {
        // The tag is set first, even on a cache hit, so a download still pending for this view's
        // earlier URL fails the tag check and is dropped.
        img.setTag(url);
        // LruCache rejects null keys, hence the guard before get.
        Bitmap cached = url == null ? null : IMAGE_CACHE.get(url);
        if (cached != null) {
            img.setImageBitmap(cached);
            return;
        }
        // The placeholder replaces the previous bitmap at once, so a recycled view never shows an
        // old image while loading.
        img.setImageResource(R.drawable.loading_placeholder);
        // A null or empty URL stops at the placeholder and is never downloaded or cached.
        if (url == null || url.isEmpty()) {
            return;
        }
        IMAGE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // Failed or undecodable downloads are not cached, so the next call for this URL
                // tries again.
                if (bitmap == null) {
                    return;
                }
                // The bitmap is cached before the tag check, so even when this view has moved on,
                // the next view asking for this URL gets it from memory.
                IMAGE_CACHE.put(url, bitmap);
                // Views may only be touched on the main thread, so the result is posted to its
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // url.equals is used rather than a call on the tag, because the tag is
                        // null after a later showimage with a null URL.
                        if (url.equals(img.getTag())) {
                            img.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null for any non-200 status, any I/O error, or data that BitmapFactory cannot
     * decode. The connection is disconnected on every path.
     */
    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A stalled server makes the read throw after these limits, which frees the pool
            // thread through the IOException branch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Greys the image out (saturation 0).
     */
    public void setLocked(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance, so the image keeps its shapes and
        // brightness but loses its colour.
        matrix.setSaturation(0);
        v.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public void setUnlocked(ImageView v) {
        // Clears every colour filter on the view, not only the one that setLocked set.
        v.clearColorFilter();
    }

    /**
     * A readable file path for a picked image: the path of a file:// Uri, the MediaStore DATA
     * column of a content:// Uri, or else a copy of the content in the cache folder.
     */
    public String convert_uri_to_filePath(Uri uri) throws IOException {
        // A file Uri already carries the path, so no resolver or context is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // query may return null, and then the copy below runs.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // The column may be absent (index -1), the cursor may be empty, or the value may
                // be null, as happens with providers that expose no file path. Each of these cases
                // falls through to copying.
                if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
        }
        // The name is unique per millisecond and always ends in .jpg, whatever the content. Every
        // call that reaches this point writes a new file.
        File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. For example, 20,000
            // bytes could arrive as reads of 8192, 8192 and 3616.
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } finally {
            in.close();
            os.close();
        }
        return out.getAbsolutePath();
    }

    /**
     * Shows a dialog on dlg_custom: a coloured header with the icon, title and message, and up to
     * three buttons. An empty label hides its button (and an empty title the title). Every button
     * dismisses the dialog and then calls its callback.
     */
    public void CustomDialog(boolean cancelable, Activity activity, String positive, String negative, String neutral,
                             String title, String message, @ColorRes int color, @DrawableRes int icon, final Inf_Dialog callback) {
        // A new Dialog on every call, so a view hidden by one call never stays hidden in the next
        // dialog.
        final Dialog dialog = new Dialog(activity);
        // requestWindowFeature has to come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_custom);
        dialog.setCancelable(cancelable);
        // Set after setContentView, so the dialog spans the screen width while its height follows
        // the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // color is a resource id, resolved here through ContextCompat.getColor.
        dialog.findViewById(R.id.dlg_rl_label).setBackgroundColor(ContextCompat.getColor(activity, color));
        ((ImageView) dialog.findViewById(R.id.dlg_img_label)).setImageResource(icon);
        setTextOrHide((TextView) dialog.findViewById(R.id.dlg_tv_title), title);
        setTextOrHide((TextView) dialog.findViewById(R.id.dlg_tv_message), message);

        TextView tvPositive = (TextView) dialog.findViewById(R.id.dlg_tv_positive);
        TextView tvNegative = (TextView) dialog.findViewById(R.id.dlg_tv_negative);
        TextView tvNeutral = (TextView) dialog.findViewById(R.id.dlg_tv_neutral);
        setTextOrHide(tvPositive, positive);
        setTextOrHide(tvNegative, negative);
        setTextOrHide(tvNeutral, neutral);
        // callback must be non-null, since each listener calls it without a check. Buttons hidden
        // as GONE keep their listeners but cannot be tapped.
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first leaves the dialog closed even if the callback throws or opens
                // another dialog.
                dialog.dismiss();
                callback.onPositive();
            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onNegative();
            }
        });
        tvNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onNeutral();
            }
        });
        dialog.show();
    }

    /**
     * Only hides and never makes a view visible again, which is enough because every dialog is
     * freshly inflated.
     */
    private static void setTextOrHide(TextView tv, String text) {
        if (text == null || text.isEmpty()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
        }
    }
}
