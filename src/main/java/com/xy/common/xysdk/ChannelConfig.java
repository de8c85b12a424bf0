/*
 * Holds the active theme name under several aliases and loads theme images from assets/<name>/.
 * Every bitmap getter and both drawable getters go through loadBitmap. They therefore share the
 * same path and return null when a file is missing or unreadable. Only setTheme keeps the aliases
 * and both directory fields in step.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 渠道主题：主题名（如 "xy3default"、含 "liuyan" 的横版主题）与主题图片。
 * 图片放在 assets/&lt;主题目录&gt;/ 下，主题里没有的图片返回 null。
 */
public class ChannelConfig {
    /** 主题名，各界面以不同的名字读取，由 setTheme 一起设置 */
    public static String channel = "xy3default";
    /**
     * These copies are taken once when the class loads; a later direct write to channel does not
     * update them.
     */
    public static String channels = channel;
    public static String channelName = channel;
    /** 主题目录，带 "/" */
    public static String themePath = channel + "/";
    public static String themeDir = themePath;

    /** 应用主题名 name（assets 下的目录名） */
    public static void setTheme(String name) {
        channel = channels = channelName = name;
        // For example, setTheme("xy3default") makes themePath "xy3default/", so loadBitmap(ctx,
        // "logo.png") opens "xy3default/logo.png".
        themePath = themeDir = name + "/";
    }

    /** 读取主题图片，没有时返回 null */
    public static Bitmap loadBitmap(Context context, String fileName) {
        // try-with-resources closes the asset stream on every path; decodeStream returns null for
        // data it cannot decode, so callers see null either way.
        try (InputStream in = context.getAssets().open(themePath + fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getBitmap(Context context, String fileName) {
        return loadBitmap(context, fileName);
    }

    public static Bitmap getAssetBitmap(Context context, String fileName) {
        return loadBitmap(context, fileName);
    }

    public static Bitmap findBitmap(Context context, String fileName) {
        return loadBitmap(context, fileName);
    }

    public static Bitmap findImage(Context context, String fileName) {
        return loadBitmap(context, fileName);
    }

    public static Bitmap findAsset(Context context, String fileName) {
        return loadBitmap(context, fileName);
    }

    public static Bitmap getAsset(Context context, String fileName) {
        return loadBitmap(context, fileName);
    }

    /** 主题图片作为 Drawable，没有时返回 null */
    public static Drawable getDrawable(Context context, String fileName) {
        Bitmap bitmap = loadBitmap(context, fileName);
        // The null check makes a missing image give null instead of a drawable that wraps nothing.
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable loadDrawable(Context context, String fileName) {
        return getDrawable(context, fileName);
    }
}
