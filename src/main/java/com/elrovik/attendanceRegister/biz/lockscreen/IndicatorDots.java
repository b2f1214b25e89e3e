/*
 * Shows one filled dot for each entered PIN digit and animates each change through a
 * LayoutTransition. Each call to updateDot adds or removes a single dot, or clears every dot when
 * the length is zero or less. Dot size and margins come from dimension resources. The view's
 * height is forced to one dot diameter once it is attached.
 */
package com.elrovik.attendanceRegister.biz.lockscreen;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elrovik.attendanceRegister.R;

/**
 * Simple view for holding an animating set of dots, one dot for each
 * entered digit.
 */
public class IndicatorDots extends LinearLayout {

    private static final int DEFAULT_ANIMATION_DURATION = 200;

    private int dotDiameter;
    private int dotSpacing;
    private int dotEmpty;
    private int dotFilled;
    /**
     * Number of dots currently shown; updateDot compares the new length with it to decide whether
     * to add a dot or remove one.
     */
    private int length;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        length = 0;
        initView(context);

        dotDiameter = (int) getResources().getDimension(R.dimen.lockscreen_dot_diameter);
        dotSpacing = (int) getResources().getDimension(R.dimen.lockscreen_dot_spacing);
        dotEmpty = getResources().getIdentifier("lockscreen_dot_empty", "drawable", getContext().getPackageName());
        dotFilled = getResources().getIdentifier("lockscreen_dot_filled", "drawable", getContext().getPackageName());
    }

    private void initView(Context context) {
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(DEFAULT_ANIMATION_DURATION);
        // A zero start delay makes new dots appear at once instead of waiting for other layout
        // changes to finish.
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        setLayoutTransition(transition);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Done here and not in the constructor, because layout params exist only after the view
        // has been added to a parent.
        getLayoutParams().height = dotDiameter;
        requestLayout();
    }

    public void updateDot(int length) {

        // Each call is expected to change the length by exactly one. A longer value inserts one
        // dot at index length-1, so going from 2 to 3 adds a dot at index 2. A shorter value
        // removes the dot at index length, so going from 3 to 2 removes index 2.
        if (length > 0) {
            if (length > this.length) {
                View dot = new View(getContext());
                fillDot(dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotDiameter, dotDiameter);
                params.setMargins(dotSpacing, 0, dotSpacing, 0);
                dot.setLayoutParams(params);
                addView(dot, length - 1);
            } else {
                removeViewAt(length);
            }
            this.length = length;
        } else {
            removeAllViews();
            this.length = 0;
        }
    }

    private void fillDot(View dot) {
        dot.setBackgroundResource(dotFilled);
    }
}
