/*
 * Looks up a resource id by type and name in the app's own package through
 * Resources.getIdentifier. getId, getResId and getResourceId are identical aliases.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * 按类型和名字查资源 id（"layout"、"id"、"string"、"drawable"...），查不到为 0。
 */
public class ResourceUtils {

    public static int getIdentifier(Context context, String type, String name) {
        // getIdentifier takes the name first and then the type, the reverse of this method's
        // parameters. It returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int getResId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int getResourceId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }
}
