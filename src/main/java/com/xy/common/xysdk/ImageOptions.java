/*
 * Carries the optional transformation for ImageLoader; both factories build the same options.
 */
package com.xy.common.xysdk;

import com.xy.common.xysdk.widget.ImageTransformation;

/**
 * ImageLoader 的加载选项：到图后要做的变换
 */
public class ImageOptions {
    public ImageTransformation transformation;

    public static ImageOptions transform(ImageTransformation transformation) {
        ImageOptions options = new ImageOptions();
        options.transformation = transformation;
        return options;
    }

    public static ImageOptions transformOf(ImageTransformation transformation) {
        return transform(transformation);
    }
}
