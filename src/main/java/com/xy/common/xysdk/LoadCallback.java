/*
 * Receives load-flow events: LoadController.bindCallback turns each message number into one of
 * these calls. Progress comes as current, total and a description; onError gets the raw Message,
 * and onExtra gets an arbitrary object.
 */
package com.xy.common.xysdk;

import android.os.Message;

/**
 * 加载消息的回调，LoadController.bindCallback 按消息号分发
 */
public interface LoadCallback {
    void onProgress(int current, int total, Object desc);

    void onBaseReady();

    void onVersionLoaded();

    void onVersionError();

    void onPatchReady();

    void onError(Message msg);

    void onUnzipFailed();

    void onInit();

    void onUnzipSuccess();

    void onDownloadProgress();

    void onSoLoaded();

    void onAndroidAssetReady();

    void onAndroidAssetFailed();

    void onDexLoaded();

    void onNecessaryResLoaded();

    void onNecessaryResFailed();

    void onIdle();

    void onExtra(Object obj);
}
