// Stand-in for the SwipeLayout of the com.daimajia.swipe library, which is not served here.
// Only what the app uses: a row whose first child is the bottom view (its buttons) and whose
// last child is the surface view; open() slides the surface aside to show the bottom view.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The bottom view sits at the right edge; opening moves the surface left by its width. A
 * horizontal swipe opens (leftwards) or closes (rightwards) the layout as well.
 */
public class SwipeLayout extends FrameLayout {

    private boolean open;
    private float downX;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void open() {
        open = true;
        update();
    }

    public void close() {
        open = false;
        update();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        update();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bottom view's width is only known after layout.
        update();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                if (dx < 0) open(); else close();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void update() {
        if (getChildCount() < 2) return;
        View bottom = getChildAt(0);
        View surface = getChildAt(getChildCount() - 1);
        bottom.setVisibility(open ? VISIBLE : INVISIBLE);
        surface.setTranslationX(open ? -bottom.getWidth() : 0);
    }
}
