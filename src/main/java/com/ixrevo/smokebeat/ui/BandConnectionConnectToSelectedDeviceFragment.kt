/*
 * Shows the pairing screen for one Bluetooth band and asks CommunicationManager to connect to it
 * as soon as the view is built. The band's name travels in the fragment arguments, so getInstance
 * is the expected way to create this fragment. The broadcastReceiver property overrides the one
 * declared by ConnectionFragment. When a broadcast arrives and the remote side reports itself
 * connected, the receiver swaps the progress bar for a done icon and shows a done button that
 * hands control to the listener through onConnected. It also rewrites the text with the connected
 * model and starts a firmware-name lookup for the user's watch hand.
 */
package com.ixrevo.smokebeat.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.solrofen.smokebeat.R
import com.ixrevo.communication.CommunicationManager
import com.ixrevo.configuration.Configuration
import com.ixrevo.network.NetworkSender

import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo
import ixrevo.com.comutils.extensions.logd

class BandConnectionConnectToSelectedDeviceFragment : ConnectionFragment() {
    /**
     * Read from the arguments on every access; the !! throws if the fragment was built without
     * arguments, that is, not through getInstance.
     */
    private val device: String get() = arguments!!.getString(DEVICE)

    /**
     * lazy keeps one receiver object per fragment. onReceive ignores the intent's action and acts
     * only when isRemoteConnected is true, so a broadcast that arrives before the link is up
     * changes nothing.
     */
    override val broadcastReceiver: BroadcastReceiver by lazy { object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            logd(this, TAG, "Device received connection")
            if(CommunicationManager.getInstance().isRemoteConnected()) {
                // view!! requires the broadcast to arrive while this fragment still has a view.
                view!!.findViewById<ProgressBar>(R.id.band_available_devices).setVisibility(View.INVISIBLE)
                view!!.findViewById<AppCompatImageView>(R.id.band_connection_done).setVisibility(View.VISIBLE)

                // The done button stays hidden until the connection is confirmed; listener is
                // nullable, so a click with no listener does nothing.
                view!!.findViewById<AppCompatButton>(R.id.connect_band_done).apply {setVisibility(View.VISIBLE) }.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        listener?.onConnected()
                    }
                })

                // The pairing text set in onCreateView is replaced here by the connected text,
                // filled with RemoteDeviceInfo.model rather than the requested device name.
                view!!.findViewById<TextView>(R.id.band_connect_pairing_text).text = getString(com.ixrevo.smokebeat.R.string.band_connected_text, RemoteDeviceInfo.model)

                // The firmware lookup is parameterised by which hand the user wears the band on,
                // taken from the stored user configuration.
                val userConfig = Configuration.getInstance().getUserConfig()
                val watchHand = userConfig.userWatchHand
                NetworkSender.getInstance().getBandLatestFirmwareName(this@BandConnectionConnectToSelectedDeviceFragment.context, watchHand)
            }
        }

    } }

    companion object {
        private const val TAG = "BandConnectionConnectToSelectedDeviceFragment"
        private const val DEVICE = "device"
        /**
         * The device name goes into the arguments Bundle under DEVICE, where the device property
         * reads it back.
         */
        fun getInstance(device: String): BandConnectionConnectToSelectedDeviceFragment {
            val connectionFragment = BandConnectionConnectToSelectedDeviceFragment()
            connectionFragment.arguments = Bundle().apply { putString(DEVICE, device) }
            return connectionFragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(com.ixrevo.smokebeat.R.layout.band_connecion_connect_selected_device_fragment, container, false)

        // The pairing text names the device passed to getInstance; it is kept in the arguments, so
        // a fragment the system recreates reads it too.
        view.findViewById<TextView>(R.id.band_connect_pairing_text).text = this.requireActivity().getString(com.ixrevo.smokebeat.R.string.band_pairing, device)
        val client = CommunicationManager.getInstance()

        // The connection attempt is made on each onCreateView, so a view rebuilt from the back
        // stack asks to connect again.
        client.connectSelectedBLEDevice(device)

        return view
    }


}
