/*
 * Lets the user set a per-day cigarette goal with a slider and shows what that many cigarettes
 * cost in money and life time. Tabs switch the slider between daily, weekly, monthly and all
 * periods. currentGoal always holds the per-day value, and periodMultiplier converts it to the
 * selected period's total and back in setUpProgress and onTabClick. The rounded goal is sent to
 * UserInfoManager on every pause.
 */
package com.ixrevo.ui

import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.SeekBar

import com.ixrevo.configuration.Configuration
import com.ixrevo.managers.UserInfoManager
import com.ixrevo.services.model.UpdateUserDTO
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.ui.BaseActivity
import com.ixrevo.smokebeat.ui.StatisticsCircle
import com.ixrevo.smokebeat.ui.components.TimeTabs
import com.ixrevo.smokebeat.utils.LocalizationUtils
import com.ixrevo.statistics.StatisticsManager

import kotlinx.android.synthetic.main.activity_goal_setting.*

import ixrevo.com.comutils.extensions.cutDecimals
import ixrevo.com.comutils.extensions.toPixel

import kotlin.math.roundToInt

class GoalSettingActivity : BaseActivity(), TimeTabs.TabChangeListener {

    // Price of a single cigarette, rounded to two decimals
    val valueOfOneCig = ((Configuration.getInstance().userConfig.priceOf20cig / 20 * 100.toDouble()).roundToInt() / 100.0)
    /**
     * Days in the selected tab's period, or 0 for the all tab; it starts at 1 to match the daily
     * view.
     */
    private var periodMultiplier: Int = 1
    /**
     * Per-day goal that can be fractional after dividing a period total, e.g. 10 on the weekly tab
     * gives about 1.43.
     */
    private var currentGoal: Float = Configuration.getInstance().userConfig.getUserActualGoal().toFloat()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goal_setting)
        toolbar_layout.setTitleEnabled(false)
        setUpToolbar(toolbar as Toolbar, true)
        initUI()
    }

    private fun initUI(){

        (goals_left as StatisticsCircle).bottomText.text = getString(R.string.money_spent)
        (goals_right as StatisticsCircle).bottomText.text = getString(R.string.wasted_hours_of_life)

        // When a physician defined the goal, every child of the slider wrapper is disabled so the
        // user cannot change it.
        if (Configuration.getInstance().userConfig.defineByPhisician) {
            for (i in 0..(settings_slider_wrapper).childCount - 1) {
                var child: View = (settings_slider_wrapper).getChildAt(i)
                child.isEnabled = false
            }
        }


        settings_slider_slider.max = Configuration.getInstance().userConfig.maxGoalValue
        settings_slider_slider.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags recompute here, so code that sets progress directly also calls
                // setUpProgress itself.
                if(fromUser){
                    setUpProgress(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // periodMultiplier is still 1 at this point, so the slider shows the per-day goal
        // directly.
        settings_slider_slider.progress = currentGoal.roundToInt()
        ViewCompat.setElevation(settings_slider_slider, (3f).toPixel(this))

        setUpProgress(currentGoal.roundToInt())
        timeTabs.setChangeListener(this)

        if (Configuration.getInstance().userConfig.defineByPhisician) {
            for (i in 0..(settings_slider_wrapper).childCount) {
                var child: View? = (settings_slider_wrapper).getChildAt(i)
                child?.isEnabled = false
            }
        }

    }

    private fun setUpProgress(progress: Int){
        settings_slider_value.text = progress.toString()
        (goals_left as StatisticsCircle).mainText.text = getString(R.string.statistics_mmoney_spent, LocalizationUtils.getCurrencySign(this), (progress * valueOfOneCig).cutDecimals(1).toString())
        (goals_right as StatisticsCircle).mainText.text = StatisticsManager.getTimeOfLifeSpent(progress)
        // The "all" tab has no period length to derive a daily goal from
        if (periodMultiplier != 0) {
            // Turns the period total back into a per-day goal, e.g. 21 on the weekly tab gives
            // 3.0.
            currentGoal = progress / periodMultiplier.toFloat()
        }
    }

    override fun onTabClick(selectedTab: TimeTabs.Tabs) {
        periodMultiplier = when(selectedTab){
            TimeTabs.Tabs.daily -> 1
            TimeTabs.Tabs.weekly -> 7
            TimeTabs.Tabs.monthly -> 30
            TimeTabs.Tabs.all -> 0
        }
        // The maximum scales with the period, e.g. a maxGoalValue of 40 allows 1200 on the monthly
        // tab; on the all tab both max and progress become 0.
        settings_slider_slider.max = Configuration.getInstance().userConfig.maxGoalValue * periodMultiplier
        // Converts the per-day goal to the period total, e.g. 3.0 per day gives 21 on the weekly
        // tab.
        val progress = (currentGoal * periodMultiplier).roundToInt()
        settings_slider_slider.progress = progress
        setUpProgress(progress)
    }

    override fun onPause() {
        super.onPause()
        // Only the goal field is set, rounded to whole cigarettes per day.
        UserInfoManager.updateUserInfo(UpdateUserDTO().apply { goal = currentGoal.roundToInt() })
    }
}
