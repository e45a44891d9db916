/*
 * Shows where smoking happened as a pie chart. On construction it reads the home, work, commuting
 * and other counts from StatisticsManager.smokingStatistics once, builds one data set and hands it
 * to the chart. Later changes to those counts are not pushed to the chart by this class.
 */
package com.ixrevo.smokebeat.ui

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.ixrevo.smokebeat.R
import com.ixrevo.statistics.StatisticsManager

class SmokingLocationDistributonView : ConstraintLayout {

    private val chart: PieChart

    val chartColors = intArrayOf(Color.rgb(10, 173, 204,
            ), Color.rgb(239, 64, 48,
    ), Color.rgb(136, 180, 187,
    ), Color.rgb(82, 208, 77,
    ), Color.rgb(42, 109, 130,
    ))

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inflate(context, R.layout.smoking_location_distribution_view, this)
        chart = findViewById(R.id.location_pie_chart)


        // The entry order fixes which color each slice gets, since chartColors is applied in
        // sequence.
        val entries = listOf(PieEntry(StatisticsManager.smokingStatistics.home.toFloat(), context.getString(R.string.home)),
                PieEntry(StatisticsManager.smokingStatistics.work.toFloat(), context.getString(R.string.work)),
                PieEntry(StatisticsManager.smokingStatistics.commuting.toFloat(), context.getString(R.string.commuting)),
                PieEntry(StatisticsManager.smokingStatistics.other.toFloat(), context.getString(R.string.other))
                )

        val pieDataSet = PieDataSet(entries, null)
        pieDataSet.setColors(chartColors.asList())
        // Slice name labels are hidden, so slices show only their values at 20-point text.
        chart.setDrawEntryLabels(false)
        pieDataSet.setValueTextSize(20f)
        chart.setData(PieData(pieDataSet))
        chart.setDescription(null)
        // Slices are shown as shares of the total. For example, counts 6, 2, 1 and 1 display as
        // 60, 20, 10 and 10 percent.
        chart.setUsePercentValues(true);
    }
}
