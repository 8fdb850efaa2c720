/*
 * Keeps a list, a selected index and a drag offset in pixels. onDraw paints up to five rows around
 * the selected one, shifted by the offset. onTouchEvent adds finger movement to the offset and
 * moves the selection one row whenever the offset passes half a row height. On release or cancel
 * it resets the offset and reports the current string to the listener.
 */
package com.mivatro.uilib.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Vertical picker of strings: the chosen one sits in the middle; dragging moves the choice and reports it on release. */
public class PickerView extends View {
    public interface onSelectListener {
        void onSelect(String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setData stores the caller's list as given, so later changes to that list show on the next
     * draw.
     */
    private List<String> data = new ArrayList<String>();
    private int selected;
    private float lastY;
    private float offset;
    private onSelectListener listener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        // Starts in the middle: 5 items select index 2, 4 items select index 2, and an empty list
        // selects 0.
        selected = data.size() / 2;
        invalidate();
    }

    public void setSelected(int index) {
        // Out-of-range indexes are ignored without any error.
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // Five rows fill the view, so a 300 px tall view gives 60 px rows. Before layout the
        // height is 0, so a 40 dp row is used instead.
        return getHeight() > 0 ? getHeight() / 5f : 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float cy = getHeight() / 2f;
        for (int i = -2; i <= 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) continue;
            // The selected row uses 55% of the row height as text size and its neighbours 40%,
            // with darker text for the selected row.
            paint.setTextSize(i == 0 ? h * 0.55f : h * 0.4f);
            paint.setColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xAA, 0xAA, 0xAA));
            // Adding a third of the text size moves the baseline down so the text sits roughly
            // centred on its row line.
            canvas.drawText(data.get(index), getWidth() / 2f, cy + i * h + offset + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive offset means the finger moved down.
                offset += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                // Dragging down moves to earlier items. The loop handles jumps of several rows:
                // with 60 px rows an offset of 70 becomes one step back and an offset of 10. At
                // index 0 the offset is left to grow, so the list stretches instead of moving.
                while (offset > h / 2 && selected > 0) {
                    selected--;
                    offset -= h;
                }
                // The same step in the other direction, stopping at the last item.
                while (offset < -h / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // The size check keeps an empty list, where selected is 0, from calling get.
                if (listener != null && selected < data.size()) {
                    listener.onSelect(data.get(selected));
                }
                return true;
        }
        // Other actions, such as a second pointer, fall through to the default View handling.
        return super.onTouchEvent(event);
    }
}
