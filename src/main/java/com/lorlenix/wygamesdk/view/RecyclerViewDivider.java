/*
 * Reserves room between rows in getItemOffsets and paints that room in onDraw, skipping the last
 * child in both. Orientation is compared with LinearLayout.VERTICAL, and any other value is
 * treated as horizontal.
 */
package com.lorlenix.wygamesdk.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.LinearLayout;

/**
 * A line of setSize pixels in setColor between the rows of a list: below each row of a vertical
 * list (orientation 1), right of each row of a horizontal one (0). None after the last row.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Paint paint = new Paint();
    /**
     * Thickness in pixels, 1 by default. It is read by both getItemOffsets and onDraw, so the
     * painted strip matches the reserved gap.
     */
    private int size = 1;

    public RecyclerViewDivider(int orientation) {
        this.orientation = orientation;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffdddddd);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    private static boolean isLast(View view, RecyclerView parent) {
        // Compares the child's index among the children currently attached to the RecyclerView,
        // not its adapter position.
        return parent.indexOfChild(view) == parent.getChildCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Stops one short of the child count, matching getItemOffsets, which gives the last child
        // no gap.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayout.VERTICAL) {
                // The strip starts at the child's bottom edge, where the reserved offset begins,
                // and spans the width inside the padding: with width 300, padding 10 on each side,
                // bottom 48 and size 1, it draws (10, 48, 290, 49).
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(),
                        left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
