/*
 * Draws a drawable between items of a RecyclerView laid out by a LinearLayoutManager. The layout
 * manager's orientation chooses between a strip below each child and a strip to its right.
 * getItemOffsets reserves the drawable's intrinsic height or width for that strip. onDraw paints
 * into the reserved space before the children are drawn.
 */
package com.norterix.honor.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norterix.honor.util.ColorUtils;

public class DividerDecoration
  extends RecyclerView.ItemDecoration
{
  private Drawable divider;

  public DividerDecoration(Context context, int drawableRes)
  {
    this.divider = ColorUtils.getDrawable(context.getResources(), drawableRes);
  }

  /**
   * Both getItemOffsets and onDraw call this. Any other layout manager fails the cast, and the
   * ClassCastException is rethrown wrapped in an IllegalStateException.
   */
  private int getOrientation(RecyclerView recyclerView)
  {
    try
    {
      int orientation = ((LinearLayoutManager)recyclerView.getLayoutManager()).getOrientation();
      return orientation;
    }
    catch (ClassCastException e)
    {
      throw new IllegalStateException("DividerDecoration can only be used with a LinearLayoutManager.", e);
    }
  }

  /**
   * Places each strip at the child's right edge plus its right margin, one intrinsic width wide,
   * clamped within the horizontal padding. With right 150, margin 4 and width 2, it covers x 154
   * to 156.
   */
  public void drawHorizontal(Canvas canvas, RecyclerView recyclerView)
  {
    int top = recyclerView.getPaddingTop();
    int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
    int minLeft = recyclerView.getPaddingLeft();
    int maxRight = recyclerView.getWidth() - recyclerView.getPaddingRight();
    int childCount = recyclerView.getChildCount();
    for (int i = 0; ; i++)
    {
      if (i >= childCount)
        return;
      View child = recyclerView.getChildAt(i);
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
      int childRight = child.getRight();
      int left = Math.max(minLeft, childRight + layoutParams.rightMargin);
      int right = Math.min(maxRight, left + this.divider.getIntrinsicWidth());
      this.divider.setBounds(left, top, right, bottom);
      this.divider.draw(canvas);
    }
  }

  /**
   * Places each strip at the child's bottom plus its bottom margin, one intrinsic height tall,
   * clamped within the vertical padding. With bottom 200, margin 0 and height 2, it covers y 200
   * to 202.
   */
  public void drawVertical(Canvas canvas, RecyclerView recyclerView)
  {
    int left = recyclerView.getPaddingLeft();
    int right = recyclerView.getWidth() - recyclerView.getPaddingRight();
    int minTop = recyclerView.getPaddingTop();
    int maxBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
    int childCount = recyclerView.getChildCount();
    for (int i = 0; ; i++)
    {
      if (i >= childCount)
        return;
      View child = recyclerView.getChildAt(i);
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
      int childBottom = child.getBottom();
      int top = Math.max(minTop, childBottom + layoutParams.bottomMargin);
      int bottom = Math.min(maxBottom, top + this.divider.getIntrinsicHeight());
      this.divider.setBounds(left, top, right, bottom);
      this.divider.draw(canvas);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state)
  {
    super.getItemOffsets(outRect, view, recyclerView, state);
    // 1 is LinearLayoutManager.VERTICAL. Vertical lists reserve space below each item, and
    // horizontal lists reserve it to the right.
    if (getOrientation(recyclerView) == 1)
      outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
    else
      outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state)
  {
    // Drawing happens beneath the children, so the strips show only in the gaps that
    // getItemOffsets reserved.
    super.onDraw(canvas, recyclerView, state);
    if (getOrientation(recyclerView) == 1)
      drawVertical(canvas, recyclerView);
    else
      drawHorizontal(canvas, recyclerView);
  }
}
