// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// members this app calls.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    /** The app passes whole counts. */
    public PieEntry(int value, String label) {
        this((float) value, label);
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
