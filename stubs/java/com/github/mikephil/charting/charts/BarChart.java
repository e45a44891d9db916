// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Draws one bar per entry at its x, scaled to the largest y, with its value above and x labels below. */
public class BarChart extends Chart<BarData> {
    /**
     * Unlike MPAndroidChart, the setters for bar shadow, value position, grid background, fit,
     * pinch zoom and borders do nothing here. The left and right axes are handed out but never
     * read while drawing.
     */
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setFitBars(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null || getData().getDataSet().getValues().isEmpty()) {
            return;
        }
        BarDataSet set = getData().getDataSet();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f;
        for (BarEntry e : set.getValues()) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            maxY = Math.max(maxY, e.getY());
        }
        float textSize = dp(set.getValueTextSize());
        boolean labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float top = textSize * 1.2f;
        float bottom = getHeight() - (labels ? dp(14f) * 1.4f : 0f);
        float slot = getWidth() / (maxX - minX + 1f);
        for (BarEntry e : set.getValues()) {
            float left = (e.getX() - minX) * slot + slot * 0.15f;
            float barTop = maxY > 0 ? bottom - (bottom - top) * e.getY() / maxY : bottom;
            paint.setColor(set.getColor());
            canvas.drawRect(left, barTop, left + slot * 0.7f, bottom, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(textSize);
            canvas.drawText(set.valueText(e.getY(), e), left + slot * 0.35f, barTop - textSize * 0.2f, paint);
            if (labels) {
                paint.setTextSize(dp(10f));
                canvas.drawText(xAxis.label(e.getX()), left + slot * 0.35f, getHeight() - dp(4f), paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(0f, bottom, getWidth(), bottom, paint);
        }
    }
}
