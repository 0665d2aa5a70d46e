/*
 * Gives each item bottom room through getItemOffsets and paints the divider into that room in
 * onDraw; both read the same height, the drawable's intrinsic height, so the painted band fills
 * exactly the space reserved under each row.
 */
package com.selveza.antivitus.guuplus.app.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable, as high as its intrinsic height, below each item of a vertical RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    /**
     * @param orientation 1 (LinearLayoutManager.VERTICAL), the one list that uses this
     */
    public DividerItemDecoration(Context context, int orientation, @DrawableRes int dividerResId) {
        // Loaded once here; changing the drawable's intrinsic height changes the offset and the
        // painted band together.
        this.divider = ContextCompat.getDrawable(context, dividerResId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Every divider spans the list's width inside its left and right padding, whatever the
        // child's own width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts under the child's bottom margin and follows its translationY, so a divider
            // moves with a row while an item animation shifts it; e.g. bottom 200, margin 4,
            // translation 10.4 gives top 214.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge is offset, so each item, the last one included, gets space for one
        // divider below it.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
