// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private float valueTextSize = 17f;
    private IValueFormatter valueFormatter;

    public DataSet(List<T> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<T>();
        this.label = label;
    }

    public List<T> getValues() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return colors.get(0);
    }

    /** Colour of the i-th entry: the colours repeat. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setColor(int color) {
        colors = new ArrayList<>(Collections.singletonList(color));
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors.isEmpty() ? this.colors : new ArrayList<>(colors);
    }

    /** In dp, as in the library. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The text for an entry's value: the formatter's, else the value itself. */
    public String valueText(float value, Entry entry) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, entry, 0, null) : String.valueOf(value);
    }
}
