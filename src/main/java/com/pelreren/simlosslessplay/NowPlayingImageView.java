/*
 * Draws a cover image into a top-left rectangle whose shape comes from the scale mode, cropping
 * the bitmap around its centre to that rectangle's aspect ratio, with adjustable opacity over a
 * background colour. loadImage stores a bitmap and requests layout; onMeasure then records the
 * view size, which getDrawBitmapRect and onDraw use. Without an image the view measures and draws
 * as a plain View, and the recorded size is left unchanged.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class NowPlayingImageView extends View {
    private float alpha = 1.0F;
    private int bkColor = 0xFF000000;
    private ScaleMode scaleType = ScaleMode.Normal;
    private Bitmap image;
    private int viewWidth;
    private int viewHeight;

    public NowPlayingImageView(Context context) {
        super(context);
    }
    public NowPlayingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Default mode example: a 1080x1920 view and a 500x400 image scale by 2.16 to 1080x864, while
     * square mode gives 1080x1080. A result larger than the view in either direction becomes the
     * full view rectangle. The default case needs a non-null image.
     */
    private RectF getDrawBitmapRect() {
        RectF r;
        // ordinal 1: square, 2: fill the view, others: keep the image's aspect ratio
        switch (scaleType.ordinal()) {
            case 1:
                r = new RectF(0, 0, viewWidth, viewWidth);
                break;
            case 2:
                r = new RectF(0, 0, viewWidth, viewHeight);
                break;
            default:
                float max = 1.0F;
                if (image.getWidth() > 0)
                    max = (float)viewWidth / image.getWidth();
                r = new RectF(0, 0, viewWidth, image.getHeight() * max);
                break;
        }
        if (r.width() > viewWidth || r.height() > viewHeight)
            r = new RectF(0, 0, viewWidth, viewHeight);
        return r;
    }

    /**
     * Decodes the bytes or the file, bounded by the screen size. A failed decode keeps the
     * previous image unless force is set, and force with no source clears the image; the return
     * value is the decoded bitmap or null.
     */
    public Bitmap loadImage(byte[] image, String file, boolean force) {
        Bitmap result = null;
        String message = "updateBackground updateNowPlayingImageDisplayCustomImage 2" + image + "," + file;
        if (image != null || file != null) {
            result = MainActivityV2.decodeCoverBitmap(image, file,
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, false);
            if (result != null || force) {
                this.image = result;
                requestLayout();
            }
        }
        else if (force) {
            this.image = null;
            requestLayout();
        }
        return result;
    }

    /**
     * Redraws only when either value actually changes.
     */
    public void setAlphaAndBkColor(float alpha, int bkColor) {
        if (this.alpha != alpha || bkColor != this.bkColor) {
            this.alpha = alpha;
            this.bkColor = bkColor;
            invalidate();
        }
    }

    public float getAlpha1() {
        return alpha;
    }

    /**
     * The height the image occupies, or 0 without an image; it depends on the size recorded by the
     * last onMeasure.
     */
    public int getImageScaledHeight() {
        if (image != null) {
            RectF r = getDrawBitmapRect();
            return (int)(r.height() > viewHeight ? viewHeight : r.height());
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float alpha;
        if (image != null) {
            String sizeMessage = "onMeasure onDraw " + viewWidth + " " + viewHeight;
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            int x = 0, y = 0, w = imageWidth, h = imageHeight;
            // save the matrix only
            canvas.save(1);
            RectF rectf = getDrawBitmapRect();
            // The background fills the rectangle only when the image is translucent, so the colour
            // shows through it.
            if (this.alpha < 1.0F) {
                Paint paint1 = new Paint();
                paint1.setColor(bkColor);
                canvas.drawRect(rectf, paint1);
            }
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha((int) (this.alpha * 255.0F));
            // Here alpha is a scale in source pixels per destination pixel, not opacity. Example:
            // an 800x400 image into a 400x400 rectangle is wider, so the scale is 1.0, w is 400
            // and x is 200, giving the centred source rectangle (200,0,600,400).
            if ((float)imageWidth / imageHeight <= rectf.width() / rectf.height()) {
                alpha = (float)imageWidth / rectf.width();
                h = (int)(alpha * rectf.height());
                y = (imageHeight - h) / 2;
            }
            else {
                alpha = (float)imageHeight / rectf.height();
                w = (int)(alpha * rectf.width());
                x = (imageWidth - w) / 2;
            }
            Rect rect = new Rect(x, y, w + x, h + y);
            String rectMessage = "onMeasure onDraw " + rect + " " + rectf;
            canvas.drawBitmap(image, rect, rectf, paint);
            canvas.restore();
        }
        else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes as they are, whatever the spec mode.
        if (image != null) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewWidth = measuredWidth;
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(viewWidth, viewHeight);
            String message = "onMeasure imageWidth=" + image.getWidth() + " imageHeight=" + image.getHeight() + " measureWidth=" + measuredWidth;
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * This changes only the opacity of the bitmap paint, separate from View.setAlpha; a redraw is
     * enough because the geometry is unchanged.
     */
    public void setAlpha1(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidate();
        }
    }

    public void setBkColor(int bkColor) {
        if (bkColor != this.bkColor) {
            this.bkColor = bkColor;
            invalidate();
        }
    }

    /**
     * A new mode changes the drawing rectangle, so a layout pass and a redraw are requested.
     */
    public void setScaleType(ScaleMode scaleType) {
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            requestLayout();
        }
    }
}
