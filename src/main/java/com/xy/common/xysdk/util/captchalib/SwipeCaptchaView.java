/*
 * Renders a slider puzzle on top of the displayed image. createCaptcha paints the image, as the
 * ImageView shows it, into an offscreen bitmap. It then picks a random gap and cuts a
 * puzzle-shaped piece from that spot. onDraw darkens the gap outline at gapX,gapY and draws the
 * piece on the same row at swipeX, which the caller moves with setCurrentSwipeValue while the user
 * drags. matchCaptcha compares swipeX with gapX and reports to the listener. createCaptcha needs a
 * laid-out, nonzero view size and must run before matchCaptcha, which does nothing while no piece
 * exists.
 */
package com.xy.common.xysdk.util.captchalib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * 滑动拼图验证码：从当前图片的随机位置切下一块拼图，原处留出缺口；
 * 拼图随滑动横移，松手时与缺口对齐（误差在 tolerance 内）即匹配成功。
 */
public class SwipeCaptchaView extends ImageView {
    private final Random random = new Random();
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 拼图块边长 */
    private final int pieceSize;
    /** 判定对齐的最大误差 */
    private final int tolerance;
    private OnCaptchaMatchListener listener;
    private Path shape;
    private Bitmap piece;
    private int gapX, gapY, swipeX;

    public interface OnCaptchaMatchListener {
        void matchSuccess(SwipeCaptchaView view, int positionX, int positionY);

        void matchFailed(SwipeCaptchaView view);
    }

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The piece side is 44dp. For example, density 2 gives 88px, and tolerance is then 11px
        // because integer division by 8 drops the remainder.
        pieceSize = (int) (44 * density);
        tolerance = pieceSize / 8;
        gapPaint.setColor(Color.parseColor("#99000000"));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(Math.max(1, density));
        outlinePaint.setColor(Color.WHITE);
    }

    public void setOnCaptchaMatchListener(OnCaptchaMatchListener listener) {
        this.listener = listener;
    }

    /** 拼图块的宽度：滑动范围为 0..(宽度 - 它) */
    public int getMaxSwipeValue() {
        return pieceSize;
    }

    /** 按当前图片生成一道新题，拼图回到最左边 */
    public void createCaptcha() {
        Drawable drawable = getDrawable();
        int width = getWidth(), height = getHeight();
        // The width must be at least three pieces so that the random bound below stays positive. A
        // view not yet laid out has size 0 and returns here, which leaves any previous puzzle
        // untouched.
        if (drawable == null || width < pieceSize * 3 || height < pieceSize) {
            return;
        }
        // 按 ImageView 实际显示的样子画出整图，再从中切块
        Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whole);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        drawable.draw(canvas);

        // gapX falls in [pieceSize, width - pieceSize), so the gap never starts where the piece
        // starts at 0. For example, width 300 and piece 88 give 88..211. gapY falls in [0, height
        // - pieceSize].
        gapX = pieceSize + random.nextInt(width - 2 * pieceSize);
        gapY = random.nextInt(height - pieceSize + 1);
        shape = puzzleShape(pieceSize);
        piece = Bitmap.createBitmap(pieceSize, pieceSize, Bitmap.Config.ARGB_8888);
        Canvas pieceCanvas = new Canvas(piece);
        pieceCanvas.clipPath(shape);
        // Drawing the whole image shifted by -gapX,-gapY moves the gap's pixels to the piece
        // origin, and the clip keeps only the puzzle outline.
        pieceCanvas.drawBitmap(whole, -gapX, -gapY, null);
        // The full-size bitmap is only needed to cut the piece, so it is recycled once the piece
        // holds its own pixels.
        whole.recycle();
        // Each new puzzle restarts the piece at the left edge, which is the drag's zero point.
        swipeX = 0;
        invalidate();
    }

    /** 方块加上、右两个半圆凸起 */
    private static Path puzzleShape(int size) {
        float r = size / 6f;
        Path path = new Path();
        path.addRect(0, r, size - r, size, Path.Direction.CW);
        path.addCircle((size - r) / 2f, r, r, Path.Direction.CW);
        path.addCircle(size - r, r + (size - r) / 2f, r, Path.Direction.CW);
        return path;
    }

    public void setCurrentSwipeValue(int value) {
        // The value is clamped to [0, width - pieceSize] so the piece never leaves the view. A
        // negative drag value gives 0.
        swipeX = Math.max(0, Math.min(value, getWidth() - pieceSize));
        invalidate();
    }

    /** 松手时判定：对齐回调 matchSuccess(拼图x, 拼图y)，否则 matchFailed */
    public void matchCaptcha() {
        if (listener == null || piece == null) {
            return;
        }
        // the result follows the end of the drag, as an animation's end would
        post(() -> {
            // A match means swipeX lies within tolerance on either side of gapX. For example, gapX
            // 150 with tolerance 11 accepts 139..161. The reported y is the gap row, since the
            // piece only moves sideways.
            if (Math.abs(swipeX - gapX) <= tolerance) {
                listener.matchSuccess(this, swipeX, gapY);
            } else {
                listener.matchFailed(this);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (piece == null) {
            return;
        }
        canvas.save();
        // The gap is drawn before the piece so that an aligned piece covers its own gap.
        canvas.translate(gapX, gapY);
        canvas.drawPath(shape, gapPaint);
        canvas.restore();
        canvas.save();
        canvas.translate(swipeX, gapY);
        canvas.drawBitmap(piece, 0, 0, null);
        canvas.drawPath(shape, outlinePaint);
        canvas.restore();
    }
}
