/*
 * Callbacks that Unzipper uses to report progress and outcome.
 */
package com.xy.common.xysdk;

import java.io.IOException;

/**
 * 解压回调
 */
public interface UnzipCallback {
    void onProgress(int done, int total);

    void success();

    void onError(IOException e);

    void onEmptyInput();
}
