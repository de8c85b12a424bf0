/*
 * Permission result callback that reuses the query callback shape; its default onFailure forwards
 * to onFail, so implementers only write onSuccess and onFail.
 */
package com.xy.common.xysdk.Interface;

/**
 * 权限申请的结果：授予时 onSuccess，拒绝时 onFail。
 */
public interface PermissionCallback extends AccountQueryCallback {
    void onFail(int code, String msg);

    @Override
    default void onFailure(int code, String msg) {
        onFail(code, msg);
    }
}
