/*
 * Resolves a layout id by name through ResourceUtils, passing the enum constant's name as the
 * resource type string.
 */
package com.xy.common.xysdk;

import android.content.Context;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 加载界面的布局查找，按枚举类型查 id。
 */
public class ResourceIds {

    public enum ResourceType {
        layout
    }

    public static int getResourceId(Context context, String name, ResourceType type) {
        return ResourceUtils.getIdentifier(context, type.name(), name);
    }
}
