/*
 * Shows the screen that waits for a watch connection. On resume, the inherited code registers the
 * receiver below and watch communication starts if none is defined yet. Each connection_changed
 * broadcast makes the receiver check the manager, and once the remote is connected it swaps the
 * progress and cancel views for a done state. "Not now" cancels through the base class, and the
 * done button reports onConnected to the attached listener.
 */
package com.ixrevo.smokebeat.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrevo.communication.CommunicationManager
import com.ixrevo.smokebeat.R
import kotlinx.android.synthetic.main.connect_watch_fragment.*
import kotlinx.android.synthetic.main.connect_watch_fragment.view.*
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo

class ConnectWatchFragment : ConnectionFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = ConnectWatchFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.connect_watch_fragment, container, false)
        // The base method disconnects when Bluetooth is available and then calls onCancel on the
        // listener.
        view.connect_watch_not_now.setOnClickListener { onCancelConnectionProcess() }

        return view
    }

    override fun onResume() {
        super.onResume()
        // super.onResume has already registered the receiver, so it is in place before
        // initialization begins.
        if(!CommunicationManager.getInstance().isCommunicationDefined)
        {
            CommunicationManager.getInstance().initWatchCommunication()
        }
    }

    /**
     * With lazy, onResume registers and onPause unregisters the same receiver instance, and
     * unregistering a different object would fail.
     */
    override val broadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                // The broadcast tells of any change, so the done views appear, and the cancel
                // option and progress are hidden, only when the manager reports the watch connected.
                if (!CommunicationManager.getInstance().isRemoteConnected) return
                connection_done.also { it.visibility = View.VISIBLE }
                connect_watch_done.also {
                    it.visibility = View.VISIBLE
                    // The click listener is attached only after connection, and listener may be
                    // null if the fragment has been detached.
                    it.setOnClickListener(object :  View.OnClickListener {
                        override fun onClick(view: View?) {
                            listener?.onConnected()
                        }
                    })
                }
                // The message names the manufacturer taken from RemoteDeviceInfo.
                connect_watch_text.also { it.text = getString(R.string.watch_connected_text,
                        RemoteDeviceInfo.manufacturer) }
                connect_watch_not_now.also { it.visibility = View.GONE  }
                connection_progress.also { it.visibility = View.GONE  }

            }
        }
    }
}
