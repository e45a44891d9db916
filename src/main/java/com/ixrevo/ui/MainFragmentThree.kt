/*
 * Shows the total number of cigarettes held by CigaretteManager and passes it to a child
 * CircleStatisticsFragment under the all tab. Tapping the places image opens a dialog with the
 * smoking location distribution. The total is set when the view is created, and again by
 * updateView on resume and on each "action_on_cig" broadcast.
 */
package com.ixrevo.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixrevo.managers.CigaretteManager
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.ui.CircleStatisticsFragment
import com.ixrevo.smokebeat.ui.SmokingLocationDistributonView
import com.ixrevo.smokebeat.ui.components.TimeTabs

class MainFragmentThree  : Fragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater!!.inflate(R.layout.main_faragment_three, container, false)
        val cigMan = CigaretteManager.getInstance()
        val patternsTotal = cigMan.all.size
        rootView.findViewById<TextView>(com.solrofen.smokebeat.R.id.patterns_total).text = patternsTotal.toString()
        // Throws NoSuchElementException if no child is a CircleStatisticsFragment at this point.
        val fragment = childFragmentManager.fragments.first { it is CircleStatisticsFragment } as CircleStatisticsFragment
        fragment.updateView(patternsTotal, TimeTabs.Tabs.all)
        // Each tap builds a new location view and a new dialog.
        rootView.findViewById<ImageView>(com.solrofen.smokebeat.R.id.smoking_places).setOnClickListener {
            AlertDialog.Builder(rootView.context).setView(SmokingLocationDistributonView(rootView.context)).show()
        }

        return rootView
    }

    /**
     * Repeats the counting from onCreateView but goes through requireView, so it only works once
     * the view exists.
     */
    private fun updateView() {
        val cigMan = CigaretteManager.getInstance()
        val patternsTotal = cigMan.all.size
        requireView().findViewById<TextView>(com.solrofen.smokebeat.R.id.patterns_total).text = patternsTotal.toString()
        val fragment = childFragmentManager.fragments.first { it is CircleStatisticsFragment } as CircleStatisticsFragment
        fragment.updateView(patternsTotal, TimeTabs.Tabs.all)
    }

    /**
     * Only action_on_cig triggers a refresh of the total; any other action is ignored.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "action_on_cig" -> {
                    updateView()
                }
            }
        }
    }

    /**
     * The receiver is active only between onResume and onPause. Cigarettes logged while paused
     * show through the update on resume.
     */
    override fun onResume() {
        super.onResume()
        updateView()
        requireActivity().registerReceiver(broadcastReceiver, IntentFilter("action_on_cig"))
    }

    /**
     * Must pair with the registration in onResume; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    override fun onPause() {
        super.onPause()
        requireActivity().unregisterReceiver(broadcastReceiver)
    }
}
