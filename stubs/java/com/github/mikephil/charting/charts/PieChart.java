// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

/** Draws one slice per entry, in the data set's colours, with its value (or share in percent). */
public class PieChart extends Chart<PieData> {
    /**
     * Unlike MPAndroidChart, which draws a centre hole by default, this stub draws a full pie. It
     * has no highlight or rotation, and each entry label is drawn in white just under its value.
     */
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null) {
            return;
        }
        PieDataSet set = getData().getDataSet();
        float total = 0f;
        for (PieEntry e : set.getValues()) {
            total += e.getValue();
        }
        if (total <= 0f) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        for (int i = 0; i < set.getValues().size(); i++) {
            PieEntry e = set.getValues().get(i);
            float sweep = 360f * e.getValue() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            if (e.getValue() > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float tx = cx + (float) Math.cos(mid) * radius * 0.6f, ty = cy + (float) Math.sin(mid) * radius * 0.6f;
                float value = usePercentValues ? 100f * e.getValue() / total : e.getValue();
                String text = set.getValueFormatter() != null ? set.valueText(value, e)
                        : usePercentValues ? String.format("%.1f %%", value) : String.valueOf(value);
                paint.setColor(Color.WHITE);
                paint.setTextSize(dp(set.getValueTextSize()));
                canvas.drawText(text, tx, ty, paint);
                if (drawEntryLabels && e.getLabel() != null) {
                    canvas.drawText(e.getLabel(), tx, ty + paint.getTextSize(), paint);
                }
            }
            angle += sweep;
        }
    }
}
