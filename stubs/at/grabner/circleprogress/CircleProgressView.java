// Stand-in for the CircleProgressView of the at.grabner.circleprogress library, which is not
// served here. Only what the app uses: a percentage drawn as an arc with its value and unit.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws value out of 100 as an arc clockwise from the top over a faint rim, with the value and
 * "%" in the middle.
 */
public class CircleProgressView extends View {

    private static final float MAX_VALUE = 100;
    private static final String UNIT = "%";

    private float value;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        unitPaint.setTextAlign(Paint.Align.LEFT);
        // Mid grey until the app sets colours: readable on the light and on the dark (#212121) theme.
        setBarColor(Color.GRAY);
        setTextColor(Color.GRAY);
        setUnitColor(Color.GRAY);
    }

    public void setValue(float value) {
        this.value = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    /**
     * Only the first colour is used: the bar is drawn in one colour.
     */
    public void setBarColor(int... colors) {
        barPaint.setColor(colors[0]);
        rimPaint.setColor(colors[0]);
        rimPaint.setAlpha(40);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setUnitColor(int color) {
        unitPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 10;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        bounds.set(cx - size / 2 + stroke / 2, cy - size / 2 + stroke / 2,
                cx + size / 2 - stroke / 2, cy + size / 2 - stroke / 2);
        barPaint.setStrokeWidth(stroke);
        rimPaint.setStrokeWidth(stroke);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, 360 * value / MAX_VALUE, false, barPaint);

        textPaint.setTextSize(size / 3.5f);
        unitPaint.setTextSize(size / 6);
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        // The number ends at the centre's right by half the unit's width, so the pair is centred.
        float split = cx + (textPaint.measureText(String.valueOf(Math.round(value)))
                - unitPaint.measureText(UNIT)) / 2;
        canvas.drawText(String.valueOf(Math.round(value)), split, baseline, textPaint);
        canvas.drawText(UNIT, split, baseline, unitPaint);
    }
}
