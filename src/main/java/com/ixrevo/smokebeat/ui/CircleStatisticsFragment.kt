/*
 * Fills three statistic cards (money spent, hours of life, improvement) from StatisticsManager for
 * a given cigarette amount and time tab. updateView writes to the synthetic views of the inflated
 * layout, so it can only run after onCreateView has returned its view. getImprovements picks the
 * StatisticsManager calculation that matches the tab.
 */
package com.ixrevo.smokebeat.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.ui.components.TimeTabs
import com.ixrevo.smokebeat.utils.LocalizationUtils
import com.ixrevo.statistics.StatisticsManager
import kotlinx.android.synthetic.main.circle_statistics_fragment.*
import ixrevo.com.comutils.extensions.cutDecimals

class CircleStatisticsFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.circle_statistics_fragment, container, false)
    }

    fun updateView(amount: Int, tabSelected: TimeTabs.Tabs) {

        // The cost is cut to one decimal before formatting, and the currency sign comes from the
        // fragment's context.
        statisticsMoneySpent.mainText.text = getString(R.string.statistics_mmoney_spent, LocalizationUtils.getCurrencySign(context), StatisticsManager.getSmokedCigValueCost(amount).cutDecimals(1).toString())
        statisticsHoursOfLife.mainText.text = StatisticsManager.getTimeOfLifeSpent(amount)
        // The "all" tab shows the bare average, while every other tab wraps its value in
        // improvement_format.
        statisticsImprovement.mainText.text = if (tabSelected == TimeTabs.Tabs.all) getImprovements(tabSelected).toString() else getString(R.string.improvement_format, getImprovements(tabSelected).toString())
        // Bottom labels are set only for the "all" tab, and other tabs leave whatever bottom text
        // the views already hold.
        if(tabSelected == TimeTabs.Tabs.all){
            statisticsMoneySpent.bottomText.text = getString(R.string.total_money_spent)
            statisticsHoursOfLife.bottomText.text = getString(R.string.total_wasted_hours_of_life)
            statisticsImprovement.bottomText.text = getString(R.string.avg_cigs_say)
        }

    }

    private fun getImprovements(tabSelected: TimeTabs.Tabs) : Long
    {
        // The when has no else branch, so a new Tabs value needs its own branch here before this
        // compiles.
        return when (tabSelected) {
            TimeTabs.Tabs.daily -> StatisticsManager.calculateDailyImprovement()
            TimeTabs.Tabs.weekly -> StatisticsManager.calculateWeeklyImprovement()
            TimeTabs.Tabs.monthly -> StatisticsManager.calculateMonthlyImprovement()
            TimeTabs.Tabs.all -> StatisticsManager.calculateTotalAverage()
        }
    }


}
