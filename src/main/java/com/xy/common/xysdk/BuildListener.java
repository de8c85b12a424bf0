/*
 * Callback for a build job that reports progress as done and total counts, plus success and
 * failure.
 */
package com.xy.common.xysdk;

/**
 * 打包回调
 */
public interface BuildListener {
    void onProgress(long done, long total);

    void success();

    void onFailure();
}
