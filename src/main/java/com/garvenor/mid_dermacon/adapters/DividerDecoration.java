/*
 * Draws a grey divider after every row of a RecyclerView. getItemOffsets reserves a gap below each
 * row, or to its right for a horizontal LinearLayoutManager, and onDraw paints that gap. Both
 * methods use the same thickness, so the line fills the gap exactly.
 */
package com.garvenor.mid_dermacon.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel grey line after each row, across the list, or beside each row when the list runs
 * horizontally.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public DividerDecoration(Context ctx) {
        paint.setColor(Color.parseColor("#DDDDDD"));
        // The thickness is the screen density truncated, with a floor of 1. Density 2.0 gives 2 px
        // and 1.5 gives 1 px; 0.75 gives 0, which is raised to 1.
        height = Math.max(1, (int) ctx.getResources().getDisplayMetrics().density);
    }

    private boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Layout managers other than LinearLayoutManager count as vertical.
        return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isVertical(parent)) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, height, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        boolean vertical = isVertical(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (vertical) {
                // The line runs from the left padding to the right padding, starting at the row's
                // bottom edge.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + height, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
