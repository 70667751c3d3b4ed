/*
 * Draws a list of strings as fixed-height rows around the vertical center and lets a drag move
 * them. Its state is offset, the scroll distance in pixels, from which onDraw places every row and
 * from which the selected index is rounded; setDefault sets both together. While dragging,
 * selecting fires each time the rounded row changes; on release or cancel the offset snaps to a
 * whole row and endSelect fires once. setData resets the choice to the first row.
 */
package com.zalnetra.hxlsdx.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical picker wheel: five rows show, the middle one is the choice. Dragging turns it
 * (selecting reports the row passing the middle); on release it settles on the nearest row and
 * endSelect reports that row's index and text.
 */
public class WheelView extends View {
    /**
     * Rows that fit the preferred height onMeasure asks for.
     */
    private static final int VISIBLE = 5;

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private final ArrayList<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * 40dp per row, so the preferred height is 200dp.
     */
    private final float itemHeight;
    /**
     * Row i is centered when offset equals i * itemHeight; the move handler keeps it between 0 and
     * (size − 1) * itemHeight.
     */
    private float offset;
    private float lastY;
    /**
     * Row nearest the middle, offset / itemHeight rounded.
     */
    private int selected;
    private OnSelectListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(density);
    }

    public void setData(ArrayList<String> items) {
        data.clear();
        data.addAll(items);
        setDefault(0);
    }

    public void setDefault(int index) {
        // Out-of-range indexes, and every index while data is empty, leave the wheel as it was.
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = index * itemHeight;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The five-row height is used unless the parent sets an exact size or a smaller limit.
        int height = resolveSize((int) (itemHeight * VISIBLE), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no rows no touch is taken, as there would be no entry in data to report.
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers getY and raises offset, bringing later rows up;
                // lastY 300 and y 280 add 20 px.
                offset += lastY - event.getY();
                lastY = event.getY();
                // With 10 rows of 120 px the offset stays between 0 and 1080.
                offset = Math.max(0, Math.min(offset, (data.size() - 1) * itemHeight));
                // Nearest row to the middle: offset 180 with 120 px rows gives 1.5, rounded to 2.
                int passing = Math.round(offset / itemHeight);
                if (passing != selected) {
                    selected = passing;
                    if (listener != null) {
                        listener.selecting(selected, data.get(selected));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snapping also sets selected, which endSelect then reports even if the row never
                // changed during the drag.
                setDefault(Math.round(offset / itemHeight));
                if (listener != null) {
                    listener.endSelect(selected, data.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float rowCenter = centerY + i * itemHeight - offset;
            // Skips rows lying more than one row height outside the view.
            if (rowCenter < -itemHeight || rowCenter > getHeight() + itemHeight) {
                continue;
            }
            // The row within half a row of the center is the middle one and is drawn darker.
            boolean middle = Math.abs(rowCenter - centerY) < itemHeight / 2;
            paint.setColor(middle ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Moves the baseline so the text is vertically centered on rowCenter; ascent is
            // negative, so the shift is downward.
            canvas.drawText(data.get(i), x, rowCenter - (fm.ascent + fm.descent) / 2, paint);
        }
        // Two lines mark the top and bottom of the middle row's slot.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }
}
