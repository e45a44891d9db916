// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {
    /** viewPortHandler is always null here (the library's ViewPortHandler is not stood in for). */
    String getFormattedValue(float value, Entry entry, int dataSetIndex, Object viewPortHandler);
}
