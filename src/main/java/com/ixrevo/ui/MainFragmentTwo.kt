/*
 * Shows cigarette counts as a bar chart for one day, week or month, picked through tabs and date
 * dialogs. Reloads go through startLoadTask, which cancels the running LoadData and starts a new
 * one with a tab and an offset counting periods back from the current one. The task builds a
 * BarDataSet from StatisticsManager off the main thread and, if the fragment is still attached,
 * puts it on the chart. currentTab and loaderTask are the state shared by tab clicks, dialogs,
 * onResume and the "action_on_cig" broadcast. The x-axis labels follow the tab selected in the
 * TimeTabs view.
 */
package com.ixrevo.ui

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.ixrevo.managers.CigaretteManager
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.ui.MonthSelectionView
import com.ixrevo.smokebeat.ui.components.TimeTabs
import com.ixrevo.statistics.StatisticsManager

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.statistics_graph_fragment.view.*

import ixrevo.com.comutils.extensions.fail
import ixrevo.com.comutils.extensions.formattedDate
import ixrevo.com.comutils.extensions.toPixel

class MainFragmentTwo : Fragment(), TimeTabs.TabChangeListener {

  /**
   * The most recent load; startLoadTask cancels it before replacing it, and onResume reads its
   * timeDif to reload the same period.
   */
  private var loaderTask: LoadData? = null
  /**
   * Read as the default tab by startLoadTask and getTextForDateSelection, so it must be updated
   * before those are called without arguments.
   */
  private var currentTab = TimeTabs.Tabs.daily

  private val broadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
      // A cigarette event reloads the current tab with offset 0, the default of startLoadTask, so
      // the chart shows the current period.
      when (intent.action) {
        "action_on_cig" -> startLoadTask()
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflate the layout for this fragment
    val v = inflater!!.inflate(R.layout.statistics_graph_fragment, container, false)

    // Touch, zoom, legend and description are all off, so the chart only displays data and never
    // takes input.
    val chart = v.findViewById<BarChart>(R.id.chart1)
    chart.setDrawBarShadow(false)
    chart.setDrawValueAboveBar(true)
    chart.setDrawGridBackground(false)
    chart.setFitBars(false)
    chart.setPinchZoom(false)
    chart.setTouchEnabled(false)
    chart.setDrawBorders(false)
    val legend = chart.legend
    legend.isEnabled = false

    chart.description.isEnabled = false

    val xAxis = v.findViewById<BarChart>(R.id.chart1).getXAxis()
    xAxis.position = XAxis.XAxisPosition.BOTTOM
    xAxis.setDrawGridLines(false)
    // Granularity 1 keeps labels on whole x values, which are the hour, weekday or week numbers
    // the loaders use as x.
    xAxis.granularity = 1f
    xAxis.labelCount = 6
    xAxis.valueFormatter = object : IAxisValueFormatter {
      override fun getFormattedValue(value: Float, axis: AxisBase): String {
        // The tab is read from the TimeTabs view each time a label is drawn, so the labels change
        // as soon as the selection changes.
        val timeTabs = v.findViewById<TimeTabs>(R.id.timeTabs)
        when (timeTabs.selectedTab) {
          TimeTabs.Tabs.daily -> {
            // The daily data has a 25th bar at x = 24, which Calendar would roll over to the next
            // day's 00:00.
            if (value == 24f) return "24:00"
            val cal = Calendar.getInstance().apply {
              set(Calendar.HOUR_OF_DAY, value.toInt())
              set(Calendar.MINUTE, 0)
            }
            return formattedDate("HH:mm", cal.time)
          }
          TimeTabs.Tabs.weekly -> {
            // Weekly x values run from 1 to 7 and are used directly as Calendar.DAY_OF_WEEK
            // values, so x = 1 is labelled Sunday.
            val cal = Calendar.getInstance().apply {
              set(Calendar.DAY_OF_WEEK, value.toInt())
            }
            return formattedDate("EE", cal.time)
          }
          TimeTabs.Tabs.monthly -> {
            // Monthly x values 1 to 4 are week numbers inside the month.
            return getString(R.string.week, value.toInt())
          }
          else -> {}
        }
        return value.toString()
      }
    }

    // Both y axes are hidden; the counts are drawn as values above the bars instead.
    val yAxis = v.findViewById<BarChart>(R.id.chart1).axisLeft
    yAxis.isEnabled = false
    yAxis.setDrawAxisLine(false)
    yAxis.setDrawGridLines(false)
    yAxis.setDrawLabels(false)
    val yAxis2 = v.findViewById<BarChart>(R.id.chart1).axisRight
    yAxis2.isEnabled = false
    yAxis2.setDrawAxisLine(false)
    yAxis2.setDrawGridLines(false)
    yAxis2.setDrawLabels(false)

    // This first load starts before the tab listener is set; onResume then starts another one,
    // which cancels this one.
    loaderTask = LoadData(WeakReference(this)).also { it.execute(currentTab) }

    v.timeTabs.setChangeListener(this)

    // The label starts on today's date, matching the daily tab that currentTab starts on.
    val dateSelectionView = v.statistics_date_selection.also { it.text = getTextForDateSelection(TimeTabs.Tabs.daily) }
    dateSelectionView.setOnClickListener {
      when (currentTab) {
        TimeTabs.Tabs.daily -> showDailyDialog()
        TimeTabs.Tabs.weekly -> showWeeklyDialog()
        TimeTabs.Tabs.monthly -> showMonthDialog()
        else -> return@setOnClickListener
      }
    }

    return v
  }

  private fun showWeeklyDialog() {
    val now = Calendar.getInstance()
    // The first recorded date is used as the earliest week; with no records, the start of the
    // current week is used instead.
    val startCalendar = (CigaretteManager.getInstance().firstAndLastDates.takeIf { it.isNotEmpty() }?.get(0)?.time ?: Calendar.getInstance().apply {
      set(Calendar.HOUR_OF_DAY, 0)
      set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
    }.timeInMillis).let {
      // Rebuilds the start as now minus the whole days in between, so both calendars keep the same
      // time of day and their gap is a whole number of days.
      Calendar.getInstance().also { startCal -> startCal.add(Calendar.DAY_OF_YEAR, TimeUnit.MILLISECONDS.toDays(now.time.time - it).toInt() * -1) }
    }
    startCalendar.set(Calendar.DAY_OF_WEEK, startCalendar.firstDayOfWeek)
    now.set(Calendar.DAY_OF_WEEK, now.firstDayOfWeek)
    // Weeks between the two week starts, plus one; for a 14-day gap this is 14 / 7 + 1 = 3, and
    // the loop then adds four labels.
    var diff = (TimeUnit.MILLISECONDS.toDays(now.timeInMillis - startCalendar.timeInMillis) / 7) + 1
    val desiredDateFormat = "MMM yyyy"
    val strings = arrayListOf<String>()
    // Labels go from the current week backwards, so a label's list index equals how many weeks
    // back it is, and that index is passed as the offset.
    while (diff >= 0) {
      val startDay = now.get(Calendar.DAY_OF_MONTH)
      // Moves to the day with the highest DAY_OF_WEEK value in the same week to get the end day,
      // then back to the first day before stepping one week back.
      now.set(Calendar.DAY_OF_WEEK, now.getActualMaximum(Calendar.DAY_OF_WEEK))
      strings.add("$startDay - ${now.get(Calendar.DAY_OF_MONTH)}/${formattedDate(desiredDateFormat, now.time)}")
      now.set(Calendar.DAY_OF_WEEK, now.firstDayOfWeek)
      now.add(Calendar.WEEK_OF_YEAR, -1)
      diff--
    }
    val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, strings)
    AlertDialog.Builder(context).run {
      setCustomTitle(TextView(context).apply {
        text = context.getString(R.string.select_week)
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setBackgroundColor(ContextCompat.getColor(context, R.color.primaryColor))
        height = 56.toPixel(context)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        ViewCompat.setElevation(this, 6f)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 56.toPixel(context))
      })
      setSingleChoiceItems(adapter, 0, DialogInterface.OnClickListener { dialog, which ->
        view.findViewById<TextView>(R.id.statistics_date_selection).apply {
          text = strings[which]
        }
        // which is the list index, so it is the number of weeks before the current one.
        startLoadTask(TimeTabs.Tabs.weekly, which)
        dialog.dismiss()
      })
    }.show()
  }

  private fun showDailyDialog() {
    // Picking a day turns the date into a number of days back from today and loads that day.
    val datePickerDialog = DatePickerDialog(context,
      DatePickerDialog.OnDateSetListener { _, year, month, day ->
        val now = Calendar.getInstance().timeInMillis
        val selected = Calendar.getInstance().apply {
          timeInMillis = now // the picked day at the same instant, so the offset is its whole days
          set(Calendar.YEAR, year)
          set(Calendar.MONTH, month)
          set(Calendar.DAY_OF_MONTH, day)
        }
        val dateSelectionView = view.findViewById<TextView>(R.id.statistics_date_selection)
        dateSelectionView.text = getTextForDateSelection(timeMillis = selected.timeInMillis)
        // Since both instants share the time of day, whole days between them is the offset;
        // picking three days before today gives 3.
        val timeDiff = TimeUnit.MILLISECONDS.toDays(now - selected.timeInMillis).toInt()
        startLoadTask(TimeTabs.Tabs.daily, timeDiff)
      }, Calendar.getInstance().get(Calendar.YEAR),
      Calendar.getInstance().get(Calendar.MONTH),
      Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
    datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
    // Dates before the first record cannot be picked; with no records, the earliest allowed date
    // is now, so only today can be chosen.
    datePickerDialog.datePicker.minDate = CigaretteManager.getInstance().firstAndLastDates.let {
      if (it.isNotEmpty()) return@let it[0].time
      else return@let Calendar.getInstance().timeInMillis
    }
    datePickerDialog.show()
  }

  /**
   * For daily and monthly the given instant is formatted; the weekly text always describes the
   * current week and ignores timeMillis.
   */
  private fun getTextForDateSelection(selectedTab: TimeTabs.Tabs = currentTab, timeMillis: Long = Calendar.getInstance().timeInMillis): String {
    return when (selectedTab) {
      TimeTabs.Tabs.daily -> {
        formattedDate("dd-MMM-yyyy", Date(timeMillis))
      }
      TimeTabs.Tabs.weekly -> {
        val cal = Calendar.getInstance().apply {
          set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        }
        val startDay = cal.get(Calendar.DAY_OF_MONTH)
        cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK))
        val endDay = cal.get(Calendar.DAY_OF_MONTH)
        "$startDay - $endDay/${formattedDate("MMM yyyy", cal.time)}"
      }
      TimeTabs.Tabs.monthly -> {
        formattedDate("MMMM-yyyy", Date(timeMillis))
      }
      TimeTabs.Tabs.all -> ""
    }
  }

  override fun onTabClick(selectedTab: TimeTabs.Tabs) {
    when (selectedTab) {
      // The panel with the night, morning, noon and evening figures is shown only for the daily
      // tab, the only tab for which LoadData fills it.
      TimeTabs.Tabs.daily -> view.findViewById<ConstraintLayout>(R.id.daily_distribution_Statistics).visibility = View.VISIBLE
      TimeTabs.Tabs.all, TimeTabs.Tabs.weekly -> view.findViewById<ConstraintLayout>(R.id.daily_distribution_Statistics).visibility = View.GONE
      TimeTabs.Tabs.monthly -> view.findViewById<ConstraintLayout>(R.id.daily_distribution_Statistics).visibility = View.GONE
    }
    // Set before startLoadTask, whose default tab is currentTab; the new tab loads its current
    // period with offset 0.
    currentTab = selectedTab
    startLoadTask()
    val dateSelectionView = view.findViewById<TextView>(R.id.statistics_date_selection)
    dateSelectionView.text = getTextForDateSelection(selectedTab)
  }

  private fun showMonthDialog() {
    val monthSelectionView = MonthSelectionView(context)
    AlertDialog.Builder(activity)
      .setView(monthSelectionView)
      .setPositiveButton(android.R.string.ok) { dialog, _ ->
        // Months between the chosen month and this one, counted by calendar months.
        val monthDif = Calendar.getInstance().let { now -> Calendar.getInstance().apply { timeInMillis = monthSelectionView.answer }
          .let { (now.get(Calendar.YEAR) - it.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - it.get(Calendar.MONTH) } }
        view.findViewById<TextView>(R.id.statistics_date_selection).apply {
          text = getTextForDateSelection(timeMillis = monthSelectionView.answer)
        }
        startLoadTask(TimeTabs.Tabs.monthly, monthDif)
        dialog.dismiss()
      }
      .setNegativeButton(android.R.string.cancel) { dialog, _ ->
        dialog.dismiss()
        // Cancelling reloads the current month with offset 0.
        startLoadTask(TimeTabs.Tabs.monthly)
      }
      .show()
  }

  private fun startLoadTask(selectedTab: TimeTabs.Tabs = currentTab, dif: Int = 0) {
    // cancel(true) may interrupt the worker; a cancelled AsyncTask gets onCancelled instead of
    // onPostExecute, so its result never reaches the chart.
    loaderTask?.let { task -> if (!task.isCancelled) task.cancel(true) }
    loaderTask = LoadData(WeakReference(this), dif).also { it.execute(selectedTab) }
  }

  override fun onResume() {
    super.onResume()
    // The receiver is registered only while the fragment is resumed, and it is matched with
    // unregistering in onPause. A cigarette event in that window reloads the current tab with
    // offset 0; cigarettes stored while paused show through the reload of the shown period here.
    startLoadTask(dif = loaderTask?.timeDif ?: 0)
    activity.registerReceiver(broadcastReceiver, IntentFilter("action_on_cig"))
  }

  override fun onPause() {
    super.onPause()
    activity.unregisterReceiver(broadcastReceiver)
  }

  companion object {
    /**
     * Holds the fragment weakly so a slow load does not keep a destroyed fragment alive; timeDif
     * is the number of periods back for the tab passed to execute.
     */
    class LoadData(private val fragmentReference: WeakReference<MainFragmentTwo>, val timeDif: Int = 0) : AsyncTask<TimeTabs.Tabs, Void, BarDataSet>() {

      /**
       * Set only by getDailyData; holds the four figures shown under the daily chart.
       */
      private lateinit var dailyCut: ArrayList<Int>

      override fun onPostExecute(result: BarDataSet) {
        super.onPostExecute(result)
        // The result is dropped if the fragment is gone, detached or its activity is finishing,
        // since its views may no longer exist.
        fragmentReference.get()?.let { fragment ->
          if (fragment.isDetached) return
          if (fragment.activity.isFinishing) return

          fragment.view.findViewById<BarChart>(R.id.chart1).data = BarData(result)
          fragment.view.findViewById<BarChart>(R.id.chart1).notifyDataSetChanged()
          // Only the y direction animates, so bars grow over one second.
          fragment.view.findViewById<BarChart>(R.id.chart1).animateXY(0, 1000)

          if (fragment.currentTab == TimeTabs.Tabs.daily) {
            // Indexes 0 to 3 of dailyCut map to night, morning, noon and evening in that order.
            fragment.view.findViewById<TextView>(R.id.time_night).text = MyApp.instance.getString(R.string.improvement_format, dailyCut[0].toString())
            fragment.view.findViewById<TextView>(R.id.time_morning).text = MyApp.instance.getString(R.string.improvement_format, dailyCut[1].toString())
            fragment.view.findViewById<TextView>(R.id.time_noon).text = MyApp.instance.getString(R.string.improvement_format, dailyCut[2].toString())
            fragment.view.findViewById<TextView>(R.id.time_evening).text = MyApp.instance.getString(R.string.improvement_format, dailyCut[3].toString())
          }
        }
      }

      override fun doInBackground(vararg params: TimeTabs.Tabs): BarDataSet {
        // Only the first argument is read; it picks which loader runs with this task's timeDif.
        return when (params[0]) {
          TimeTabs.Tabs.weekly -> getWeeklyData(timeDif)
          TimeTabs.Tabs.daily -> getDailyData(timeDif)
          TimeTabs.Tabs.monthly -> getMonthlyData(timeDif)
          TimeTabs.Tabs.all -> {
            fail("MainFragmentTwo", "Not supported tab")
          }
        }.also {
          it.valueTextSize = 20f
          it.color = ContextCompat.getColor(MyApp.instance, R.color.primaryColor)
          // Shows counts as integers and hides the label on empty bars.
          it.valueFormatter = IValueFormatter { value, _, _, _ ->
            if (value > 0) value.toInt().toString() else ""
          }
        }
      }

      private fun getDailyData(timeDif: Int): BarDataSet {
        val dailyStatistics = StatisticsManager.getStatisticForTheDay(timeDif)
        // Creates 25 zero bars for x = 0 to 24 so hours without data still take a slot; the list
        // index equals the x value.
        val entries = ArrayList<BarEntry>(24).also {
          for (index in 0..24) {
            it.add(BarEntry(index.toFloat(), 0f))
          }
        }
        dailyStatistics.forEach {
          // Each pair is (x, count) and overwrites the zero bar at that index, so it.first must
          // lie between 0 and 24.
          entries[it.first] = BarEntry(it.first.toFloat(), it.second.toFloat())
        }
        dailyCut = StatisticsManager.getDayCutPercentage(dailyStatistics)
        return BarDataSet(entries, null)
      }

      private fun getWeeklyData(timeDif: Int): BarDataSet {
        val weeklyStatistics = StatisticsManager.getStatisticForTheWeek(timeDif)
        // Seven zero bars with x = 1 to 7, stored at index x - 1, which is why the pairs are
        // written one position lower.
        val entries = ArrayList<BarEntry>(7).also {
          for (index in 1..7) {
            it.add(BarEntry(index.toFloat(), 0f))
          }
        }
        weeklyStatistics.forEach {
          entries[it.first - 1] = BarEntry(it.first.toFloat(), it.second.toFloat())
        }
        return BarDataSet(entries, null)
      }

      private fun getMonthlyData(timeDif: Int): BarDataSet {
        val monthlyStatistics = StatisticsManager.getStatisticForTheMonth(timeDif)
        // Four zero bars for week numbers 1 to 4, again stored at index x - 1.
        val entries = ArrayList<BarEntry>(7).also {
          for (index in 1..4) {
            it.add(BarEntry(index.toFloat(), 0f))
          }
        }
        monthlyStatistics.forEach {
          entries[it.first - 1] = BarEntry(it.first.toFloat(), it.second.toFloat())
        }
        return BarDataSet(entries, null)
      }
    }
  }
}
