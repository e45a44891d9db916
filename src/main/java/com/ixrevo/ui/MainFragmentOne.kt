/*
 * Shows how many cigarettes were smoked in the period picked on the time tabs. The count appears
 * either as a circular progress bar against a goal scaled to that period or, after enough
 * cigarette-free days, as a badge with the number of free days. initProgress does the whole
 * refresh: it reads StatisticsManager, switches between the two views, sets the bar and passes the
 * count to the child CircleStatisticsFragment. It runs on resume, on each tab click and on each
 * "action_on_cig" broadcast, which is only listened for between onResume and onPause. The two
 * tutorial methods chain tap-target prompts and need the fragment's view to exist.
 */
package com.ixrevo.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.solrofen.smokebeat.R
import com.ixrevo.configuration.Configuration
import com.ixrevo.smokebeat.ui.CircleStatisticsFragment
import com.ixrevo.smokebeat.ui.components.TimeTabs
import com.ixrevo.statistics.StatisticsManager

import java.util.Calendar

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal

class MainFragmentOne  : Fragment() {
    /**
     * Bound in onCreateView; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var tvNumOfCigs: TextView
    

    /**
     * Builds a two-step sequence. The first prompt points at the count text when the progress
     * container is visible, and at the cigarette-free view otherwise. The second points at the
     * view of the first child fragment, so it throws if there are no child fragments. The listener
     * is set only on the second prompt, so it receives only that prompt's state changes.
     */
    fun showTutorialPartOne(listener: MaterialTapTargetPrompt.PromptStateChangeListener, activity: Activity) {
        val textTutorial = MaterialTapTargetSequence()
            .addPrompt(MaterialTapTargetPrompt.Builder(activity)
                .setTarget(if (requireView().findViewById<FrameLayout>(R.id.circularProgressbarContainer).visibility == View.VISIBLE)  requireView().findViewById<TextView>(R.id.mainText) else  requireView().findViewById<ConstraintLayout>(R.id.cig_free_view))
                .setPrimaryText(getString(com.ixrevo.smokebeat.R.string.number_of_cigs))
                .setSecondaryText(getString(com.ixrevo.smokebeat.R.string.number_of_cigs_smoked))
                .setPromptBackground(CirclePromptBackground())
                .setPromptFocal(CirclePromptFocal())
                .setBackgroundColour(ContextCompat.getColor(requireContext(), com.ixrevo.smokebeat.R.color.tutorial_background)))            .addPrompt(MaterialTapTargetPrompt.Builder(activity)
                .setTarget(childFragmentManager.fragments.first().view)
                .setSecondaryText(getString(com.ixrevo.smokebeat.R.string.impact_of_cigs))
                .setPromptBackground(RectanglePromptBackground())
                .setPromptFocal(RectanglePromptFocal())
                .setBackgroundColour(ContextCompat.getColor(requireContext(), com.ixrevo.smokebeat.R.color.tutorial_background))
                .setPromptStateChangeListener(listener))

        
        textTutorial.show()
    }
    /**
     * The first prompt targets the menu item with id action_smoked and shows the cig icon. The
     * second targets the first child of the activity's toolbar; the cast throws ClassCastException
     * if the passed activity is not a MainActivityNew. As in part one, only the last prompt
     * carries the listener.
     */
    fun showTutorialPartTwo(listener: MaterialTapTargetPrompt.PromptStateChangeListener, activity: Activity) {

        val mainTextTutorial = MaterialTapTargetSequence()
            .addPrompt(MaterialTapTargetPrompt.Builder(activity)
                .setSecondaryText(getString(com.ixrevo.smokebeat.R.string.tap_if_not_detected))
                .setPromptBackground(CirclePromptBackground())
                .setPromptFocal(CirclePromptFocal())
                .setBackgroundColour(ContextCompat.getColor(requireContext(), com.ixrevo.smokebeat.R.color.tutorial_background))
                .setIcon(com.ixrevo.smokebeat.R.drawable.cig)
                .setTarget(com.ixrevo.smokebeat.R.id.action_smoked))
            .addPrompt(MaterialTapTargetPrompt.Builder(activity)
                .setSecondaryText(getString(com.ixrevo.smokebeat.R.string.switch_hand_from_settings))
                .setPromptBackground(CirclePromptBackground())
                .setPromptFocal(CirclePromptFocal())
                .setBackgroundColour(ContextCompat.getColor(requireContext(), com.ixrevo.smokebeat.R.color.tutorial_background))
                .setTarget((activity as MainActivityNew).toolbar.getChildAt(0))
                .setPromptStateChangeListener(listener))
        mainTextTutorial.show()

    }
    /**
     * inflater!! throws if null is passed. Every tab click reruns initProgress. The tab passed to
     * the listener is unused, because initProgress reads the selected tab from the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater!!.inflate(com.ixrevo.smokebeat.R.layout.main_fragment_one, container, false)
        tvNumOfCigs = rootView.findViewById<View>(com.ixrevo.smokebeat.R.id.mainText) as TextView

        rootView.findViewById<TimeTabs>(com.ixrevo.smokebeat.R.id.timeTabs).setChangeListener(object :TimeTabs.TabChangeListener{
            override fun onTabClick(tabs: TimeTabs.Tabs){
                initProgress()
            }
        })
        return rootView
    }

    /**
     * Returns the smoked count from StatisticsManager for the tab's period, narrowed to Int; the
     * all tab yields 0 rather than a total.
     */
    private fun getNumberByTabSelected(selectedTab : TimeTabs.Tabs): Int {
        when (selectedTab) {
            TimeTabs.Tabs.daily-> return StatisticsManager.getCigarettesCountForTheDay().toInt()
            TimeTabs.Tabs.weekly-> return StatisticsManager.getCigarettesCountForTheWeek().toInt()
            TimeTabs.Tabs.monthly-> return StatisticsManager.getCigarettesCountForTheMonth().toInt()
            TimeTabs.Tabs.all-> return 0
        }
    }

    /**
     * Gives the number of days the tab's period covers, used both to scale the daily goal and as
     * the cigarette-free threshold. Monthly uses the length of the current calendar month, e.g. 28
     * in a non-leap February and 31 in March; the all tab yields 0.
     */
    private fun getGoalMultiplierByTabSelected(selectedTab : TimeTabs.Tabs): Int {
        when (selectedTab) {
            TimeTabs.Tabs.daily-> return 1
            TimeTabs.Tabs.weekly-> return 7
            TimeTabs.Tabs.monthly-> return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
            TimeTabs.Tabs.all-> return 0
        }
    }

    /**
     * Refreshes before registering, so the display is current even for cigarettes logged while
     * paused; onPause unregisters this same receiver object.
     */
    override fun onResume() {
        super.onResume()
        initProgress()
        requireActivity().registerReceiver(broadcastReceiver, IntentFilter("action_on_cig"))
    }


    /**
     * Recomputes the display from StatisticsManager and the selected tab, and throws if there is
     * no view or no CircleStatisticsFragment child. Example: with 2 free days, the daily tab
     * (threshold 1) shows the badge, since 2 > 1, while the weekly tab (threshold 7) shows the
     * bar. On the all tab the threshold is 0, so any free day shows the badge.
     */
    @SuppressLint("StringFormatInvalid")
    private fun initProgress() {
        val cigFreeDays= StatisticsManager.getCigFreeDays();
        val timeTabs = requireView().findViewById<TimeTabs>(R.id.timeTabs)
        // Swap the progress circle for the cigarette-free badge once the free days exceed the selected period
        if (cigFreeDays > getGoalMultiplierByTabSelected(timeTabs.getSelectedTab())) {

            requireView().findViewById<FrameLayout>(R.id.circularProgressbarContainer).visibility = View.INVISIBLE
            requireView().findViewById<CigaretteFreeView>(R.id.cig_free_badge).visibility = View.VISIBLE
            requireView().findViewById<CigaretteFreeView>(R.id.cig_free_badge).noCigarettesText.text=StatisticsManager.getCigFreeDays().toString()
            requireView().findViewById<TextView>(R.id.main_text).text = getString(com.ixrevo.smokebeat.R.string.cigarette_free_days)
        }else{
            requireView().findViewById<FrameLayout>(R.id.circularProgressbarContainer).visibility = View.VISIBLE
            requireView().findViewById<CigaretteFreeView>(R.id.cig_free_badge).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.main_text).text = getString(com.ixrevo.smokebeat.R.string.cigarette_smoked)
        }
        // The count is written to the text and the bar in both branches, even while the bar is
        // hidden.
        val tabs = requireView().findViewById<TimeTabs>(R.id.timeTabs)
        val number = this.getNumberByTabSelected(tabs.getSelectedTab())

        tvNumOfCigs.text=number.toString()

        val mProgressBar = requireView().findViewById<ProgressBar>(R.id.circularProgressbar)
        // The daily goal is scaled to the period. A goal of 10 gives 70 weekly and 310 in a 31-day
        // month. The maximum is set first, since the progress is cut to the maximum in place.
        requireView().findViewById<ProgressBar>(R.id.circularProgressbar).max = Configuration.getInstance().getUserConfig().getUserActualGoal() * this.getGoalMultiplierByTabSelected(requireView().findViewById<TimeTabs>(R.id.timeTabs).getSelectedTab())
        // On the all tab both the maximum and the count are 0, so the bar stays empty.
        mProgressBar.progress=number

        // first with a predicate throws NoSuchElementException if no child matches. The child
        // receives the same count and tab shown here.
        val fragment = childFragmentManager.fragments.first { it is CircleStatisticsFragment } as CircleStatisticsFragment
        fragment.updateView(number, requireView().findViewById<TimeTabs>(R.id.timeTabs).selectedTab)
    }
    /**
     * Acts only on action_on_cig and reruns initProgress for it; a receiver registered this way is
     * called on the main thread, so the views can be touched directly.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "action_on_cig" -> {
                    initProgress()
                }
            }
        }
    }
    /**
     * Pairs with the registration in onResume; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    override fun onPause() {
        super.onPause()
        requireActivity().unregisterReceiver(broadcastReceiver)
    }
}
