/*
 * Draws the view's image as a filled circle. onDraw turns the drawable into a bitmap and wraps it
 * in a clamped BitmapShader, which is cached until the bitmap changes. It then scales the shader
 * to the view's smaller side and fills a circle with it. Drawables that are neither bitmaps nor
 * solid colours fall back to normal ImageView drawing.
 */
package com.norterix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

class ImageViewPlus extends AppCompatImageView {

    private Paint paint;
    private BitmapShader shader;
    private Matrix matrix;
    private Bitmap cachedBitmap;

    public ImageViewPlus(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        matrix = new Matrix();
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        if (bitmap != null) {
            // The diameter is the smaller side. A 200x120 view gives 120 and a circle centred at
            // (60,60), so in a wider view the circle sits at the left edge rather than the centre.
            int diameter = Math.min(getWidth(), getHeight());
            float scale = diameter;
            // The shader is rebuilt only when the bitmap object differs from the cached one; the
            // scale is applied on every draw because the view size can change.
            if (shader == null || !bitmap.equals(cachedBitmap)) {
                cachedBitmap = bitmap;
                shader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            if (shader != null) {
                // Each axis is scaled to the diameter separately. A 300x150 bitmap in a 120 circle
                // gets 0.4 by 0.8 and is stretched rather than cropped.
                matrix.setScale(scale / bitmap.getWidth(), scale / bitmap.getHeight());
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);

            float radius = (diameter) / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

        } else {
            super.onDraw(canvas);
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            // A colour drawable is painted into a new bitmap the size of its bounds, so each draw
            // produces a new bitmap and a new shader.
            Rect r = drawable.getBounds();
            int width = r.right - r.left;
            int height = r.bottom - r.top;
            int color = ((ColorDrawable) drawable).getColor();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bitmap;
        }
        return null;
    }
}
