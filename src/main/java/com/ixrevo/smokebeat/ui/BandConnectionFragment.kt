/*
 * Hosts the band-connection flow as a sequence of child fragments in one container: search first,
 * then an optional device list, then connecting to the chosen device. It is the listener for both
 * the search and the select fragments. Each step replaces the child tagged "current" and advances
 * the dots progress view. The signal animations run between onResume and onPause. The broadcast
 * receiver switches both signal views to connected when the communication manager reports a remote
 * connection.
 */
package com.ixrevo.smokebeat.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v7.widget.AppCompatImageView
import android.transition.Fade
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.solrofen.smokebeat.R
import com.ixrevo.communication.CommunicationManager
import com.ixrevo.configuration.Configuration
import kotlin.jvm.JvmStatic

class BandConnectionFragment : ConnectionFragment(), BandConnectionDeviceSearchFragment.IDeviceSearchListener, BandConnectionDeviceSelectFragment.IDeviceSelectListener {
    /**
     * A cancel from the select step is handed to the inherited onCancelConnectionProcess.
     */
    override fun onCancel() {
        onCancelConnectionProcess()
    }

    /**
     * Both signal views start animating whenever the fragment resumes, and onPause stops them
     * again, so the animation only runs while the screen is active.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<ConnectionSearchView>(R.id.signal).animateSignal()
        view!!.findViewById<ConnectionSearchView>(R.id.signal_left).animateSignal()
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<ConnectionSearchView>(R.id.signal).stop()
        view!!.findViewById<ConnectionSearchView>(R.id.signal_left).stop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(com.ixrevo.smokebeat.R.layout.connect_band_fragment, container, false).apply {
        // Runs each time the view is created, so the flow always restarts at the search step.
        moveToFirstState()
    }

    private fun moveToFirstState() {
        val transaction = childFragmentManager.beginTransaction()
        val fragment = BandConnectionDeviceSearchFragment.getInstance(this)
        setupTransition(fragment)
        // All steps use the tag "current", so replace always swaps out whichever step is showing.
        transaction.replace(com.ixrevo.smokebeat.R.id.band_connection_guide, fragment
                , "current").commit()
    }

    override fun onDevicesSelected(device: String) {
        val transaction = childFragmentManager.beginTransaction()
        // The connect step receives only the device name and has no listener attached.
        val fragment = BandConnectionConnectToSelectedDeviceFragment.getInstance(device)
        setupTransition(fragment)
        transaction.replace(com.ixrevo.smokebeat.R.id.band_connection_guide, fragment
                , "current").commit()
        // On the auto-select path this is the first of two advances: onDevicesDiscovered calls
        // this method and then calls moveNext again itself. Otherwise the dots move once on
        // discovery and once on selection.
        view!!.findViewById<DotsProgressView>(R.id.band_connection_progress).moveNext()
    }

    override fun onDevicesDiscovered(devices: Array<String>) {
        // When the config flag is set, the list step is skipped and the first entry is taken, so
        // the array must hold at least one name; on an empty array, devices[0] throws.
        if(Configuration.getInstance().generealConfig.isSelectBandByStrongestSignalOnConnection) {
            onDevicesSelected(devices[0])
        } else {
            val transaction = childFragmentManager.beginTransaction()
            val fragment = BandConnectionDeviceSelectFragment.getInstance(this, devices)
            setupTransition(fragment)
            transaction.replace(com.ixrevo.smokebeat.R.id.band_connection_guide, fragment
                    , "current").commit()
        }
        // The icon switches to the active bracelet on both branches, after the step change has
        // been committed.
        view!!.findViewById<AppCompatImageView>(R.id.device_icon).setImageDrawable(ContextCompat.getDrawable(context!!,
                com.ixrevo.smokebeat.R.drawable.bracelet_active))
        view!!.findViewById<DotsProgressView>(R.id.band_connection_progress).moveNext()
    }

    /**
     * On Lollipop and later, the new step slides in from the end edge and fades out when it
     * leaves. END is resolved through the layout direction, so in a right-to-left layout it
     * becomes the left edge. Below Lollipop, no transition is set.
     */
    private fun setupTransition(fragment: Fragment, reverse: Boolean = false) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val end = if(reverse) Gravity.START else Gravity.END
            var slideTransition = Slide(GravityCompat.getAbsoluteGravity(end,
                    resources.configuration.layoutDirection))
            var fadeTransition = Fade(Fade.OUT)
            fragment.enterTransition = slideTransition
            fragment.exitTransition = fadeTransition
        }
    }

    /**
     * The receiver is built lazily on first access. It ignores the intent's contents and checks
     * only isRemoteConnected, so a broadcast can switch the signals to connected but never back.
     */
    override val broadcastReceiver by lazy {
        object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {

                if(CommunicationManager.getInstance().isRemoteConnected) {
                    view!!.findViewById<ConnectionSearchView>(R.id.signal).showConnected()
                    view!!.findViewById<ConnectionSearchView>(R.id.signal_left).showConnected()
                }
            }

        }
    }

    /**
     * The override does not call super, so nothing is written to outState.
     */
    override fun onSaveInstanceState(outState: Bundle?) {}

    companion object {
        /**
         * JvmStatic lets Java callers use it as a static factory.
         */
        @JvmStatic
        fun newInstance(): BandConnectionFragment {
            return BandConnectionFragment()
        }
    }
}
