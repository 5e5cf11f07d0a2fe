/*
 * Draws 1-pixel separator lines in the v4_base_line color between the children of a RecyclerView
 * laid out vertically or horizontally. getItemOffsets reserves one pixel after each item. onDraw
 * paints into that gap for every visible child except the last, and the orientation set at
 * construction chooses the direction.
 */
package com.norterix.honor.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norterix.honor.R;
import com.norterix.honor.util.ColorUtils;

class DividerItemDecoration extends RecyclerView.ItemDecoration
{

    private int orientation;

    private final int[] attrs = {android.R.attr.listDivider};

    /**
     * Fill paint with anti-aliasing, created once in the constructor and reused for every draw.
     */
    private final Paint dividerPaint;

    public DividerItemDecoration(Context context, int orientation)
    {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs);
        styledAttributes.recycle();

        setOrientation(orientation);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        dividerPaint.setColor(ColorUtils.getColor(context.getResources(), R.color.v4_base_line));
        dividerPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * Only LinearLayoutManager.HORIZONTAL or VERTICAL are accepted; any other value throws,
     * including when it comes through the constructor.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent)
    {
        int left = parent.getPaddingLeft();

        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // The loop stops at childCount - 1, so 5 visible children get 4 lines and none follows the
        // last.
        for (int i = 0; i < childCount-1; i++) {

            View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just past the child's bottom margin, is one pixel tall, and spans
            // the parent's width inside its left and right padding.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + 1;
            if(dividerPaint != null)
            {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }

        }

    }


    public void drawHorizontal(Canvas c, RecyclerView parent)
    {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount-1; i++) {

            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + 1;
            if(dividerPaint != null)
            {
                // The vertical line stops 2 pixels above the parent's bottom padding edge.
                c.drawRect(left, top, right, bottom-2, dividerPaint);
            }

        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if(orientation == LinearLayoutManager.VERTICAL)
        {
            // Reserves one pixel below every item, the last included, even though no line is drawn
            // after the last.
            outRect.set(0, 0, 0, 1);
        }
        else
        {
            outRect.set(0, 0, 1, 0);
        }

    }
}
