/*
 * Receiver for loaded images of type T; ImageLoader calls onLoaded with a non-null drawable and a
 * null transition.
 */
package com.xy.common.xysdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * ImageLoader 的自定义接收者：图片到了（主线程）时回调 onLoaded
 */
public abstract class ImageTarget<T> {

    public abstract void onLoaded(@NonNull T resource, @Nullable ImageTransition<? super T> transition);
}
