package com.xy.common.xysdk;

import java.util.List;

/**
 * PermissionManager 的权限请求结果回调
 */
public interface PermissionResultListener {
    /** 请求的权限都已处理或已授予 */
    void onComplete();

    /** 仍被拒绝的权限 */
    void onDenied(List<String> permissions);
}
