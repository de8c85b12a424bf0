/*
 * Builder-style loader: with creates a new instance, load and apply store the url and options, and
 * into starts an asynchronous Soul GET. Its BitmapCallback applies the optional transformation and
 * hands over the result. An empty url makes into do nothing; a null body is ignored, so the target
 * keeps what it showed.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ys.soul.Soul;
import com.ys.soul.callback.BitmapCallback;
import com.ys.soul.model.Response;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载：ImageLoader.with(ctx).load(url).apply(options).into(view 或 ImageTarget)。
 * 图片在后台下载解码，变换后在主线程交付；加载失败时目标保持原样。
 */
public class ImageLoader {
    /** 每个 ImageView 最后一次请求的地址，列表复用时旧请求的图不再覆盖新的 */
    private static final Map<ImageView, String> lastRequested = new WeakHashMap<ImageView, String>();

    public final Context context;
    public String url;
    public ImageOptions options;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        final String requested = url;
        // A later into() on the same view overwrites this entry. For example, if url A is
        // requested, then url B, and A arrives last, A's bitmap is dropped.
        lastRequested.put(view, requested);
        fetch(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                if (response.body() != null && TextUtils.equals(requested, lastRequested.get(view))) {
                    // The view's current size is passed to the transformation and is 0 if the view
                    // has not been laid out yet.
                    view.setImageBitmap(transform(response.body(), view.getWidth(), view.getHeight()));
                }
            }
        });
    }

    /**
     * Custom targets get no stale-request check: every finished request is delivered, and the
     * transformation receives a size of 0 by 0.
     */
    public void into(final ImageTarget<Drawable> target) {
        fetch(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                if (response.body() != null) {
                    target.onLoaded(new BitmapDrawable(context.getResources(), transform(response.body(), 0, 0)), null);
                }
            }
        });
    }

    private void fetch(BitmapCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            Soul.loopGet(url).execute(callback);
        }
    }

    private Bitmap transform(Bitmap bitmap, int width, int height) {
        // Without options or a transformation, the original bitmap is returned unchanged.
        return options == null || options.transformation == null ? bitmap : options.transformation.transform(bitmap, width, height);
    }
}
