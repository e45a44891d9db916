// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// members this app calls.
package com.github.mikephil.charting.data;

/** Chart data of one data set (all this app gives a chart). */
public abstract class ChartData<S extends DataSet<?>> {
    private final S dataSet;

    ChartData(S dataSet) {
        this.dataSet = dataSet;
    }

    public S getDataSet() {
        return dataSet;
    }
}
