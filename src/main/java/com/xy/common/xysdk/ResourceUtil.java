/*
 * Same lookup as ResourceIds, but for the id type: the enum name "id" is passed as the resource
 * type.
 */
package com.xy.common.xysdk;

import android.content.Context;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 加载界面的资源查找，按枚举类型查 id。
 */
public class ResourceUtil {

    public enum ResType {
        id
    }

    public static int getIdentifier(Context context, String name, ResType type) {
        return ResourceUtils.getIdentifier(context, type.name(), name);
    }
}
