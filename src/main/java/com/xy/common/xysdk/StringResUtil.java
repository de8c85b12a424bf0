/*
 * Resolves a string resource id by name through ResourceUtils, with "string" as the type.
 */
package com.xy.common.xysdk;

import android.content.Context;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 按名字查字符串资源 id。
 */
public class StringResUtil {

    public static int getStringId(Context context, String name) {
        return ResourceUtils.getIdentifier(context, "string", name);
    }
}
