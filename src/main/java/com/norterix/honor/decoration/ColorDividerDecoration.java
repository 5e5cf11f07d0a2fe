/*
 * Draws a solid colored bar under each visible RecyclerView child and reserves matching space
 * below every item. The builder resolves height, left padding and color from resources into pixels
 * and a color, and build() passes them to the private constructor.
 */
package com.norterix.honor.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration
{
    private int height;
    private int leftPadding;
    private int rightPadding;
    private Paint paint;

    /**
     * Reachable only through Builder.build().
     */
    private ColorDividerDecoration(int height, int leftPadding, int rightPadding, int color)
    {
        this.height = height;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        paint = new Paint();
        paint.setColor(color);
    }

    /**
     * Runs after the children are drawn, so the bar sits on top. Each bar spans from the child's
     * left plus leftPadding to its right minus rightPadding. Vertically it runs from the child's
     * bottom down by height; with bottom 300 and height 2 it covers y 300 to 302. The variable
     * named top holds that lower edge.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);
            final int bottom = child.getBottom();
            final int top = bottom + height;
            final int left = child.getLeft() + leftPadding;
            final int right = child.getRight() - rightPadding;
            canvas.save();
            canvas.drawRect(left, bottom, right, top, paint);
            canvas.restore();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Reserves height pixels below every item, the last one included, which gives the bar room
        // to sit in.
        outRect.set(0, 0, 0, height);
    }

    public static class Builder
    {
        private int height;
        private int leftPadding;
        private int rightPadding;
        private int color;
        private Resources resources;

        /**
         * Defaults are a 1-pixel bar (1 in COMPLEX_UNIT_PX), no padding and black.
         */
        public Builder(Context context)
        {
            resources = context.getResources();
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1,
                    context.getResources().getDisplayMetrics());
            leftPadding = 0;
            rightPadding = 0;
            color = Color.BLACK;
        }

        /**
         * Takes a dimension resource id and converts it to whole pixels.
         */
        public Builder setHeight(@DimenRes int height)
        {
            this.height = resources.getDimensionPixelSize(height);
            return this;
        }

        public Builder setLeftPadding(@DimenRes int leftPadding)
        {
            this.leftPadding = resources.getDimensionPixelSize(leftPadding);
            return this;
        }

        /**
         * Resolves the color resource and passes it on to setColor.
         */
        public Builder setColorResource(@ColorRes int id)
        {
            return setColor(resources.getColor(id));
        }

        public Builder setColor(@ColorInt int color)
        {
            this.color = color;
            return this;
        }

        public ColorDividerDecoration build()
        {
            return new ColorDividerDecoration(height, leftPadding, rightPadding, color);
        }
    }
}
