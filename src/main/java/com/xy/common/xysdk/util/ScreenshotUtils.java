/*
 * Renders the current activity window into a bitmap, and writes a bitmap as a PNG into the shared
 * Pictures collection through MediaStore. The two methods are independent: capture may return
 * null, and saveToGallery needs a non-null bitmap, since it calls compress on it.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.OutputStream;

/**
 * 截取当前界面并存入系统相册
 */
public class ScreenshotUtils {

    /** 当前窗口的截图，界面尚未布局或失败时为 null */
    public static Bitmap capture(Activity activity) {
        try {
            View view = activity.getWindow().getDecorView();
            // A window that is not laid out yet has zero size, and createBitmap throws for zero
            // dimensions, so the method returns null early.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return null;
            }
            // ARGB_8888 takes four bytes per pixel, so a 1080×2340 window needs about 10 MB.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 以 PNG 存入相册的 Pictures 目录，成功返回 true */
    @SuppressWarnings("deprecation")
    public static boolean saveToGallery(Context context, Bitmap bitmap) {
        // The millisecond timestamp keeps file names distinct between saves.
        String name = "xy_" + System.currentTimeMillis() + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // From Android 10 the location is given as RELATIVE_PATH and the provider places the file.
        // Earlier versions need an absolute DATA path in the public Pictures directory, which is
        // created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, name).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            // insert creates the gallery entry before any bytes are written. If writing fails
            // afterwards, the entry is deleted at the end, so no empty image is left behind.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // PNG is lossless, so the quality value 100 has no effect. A null stream or a
                // failed compress leaves the block without returning, and the code falls through
                // to the deletion.
                if (out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
        return false;
    }
}
