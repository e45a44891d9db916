/*
 * Serves as the base for connection screens. It registers a receiver supplied by the subclass for
 * the connection_changed action from onResume to onPause. It keeps the host activity as its
 * listener between onAttach and onDetach. onCancelConnectionProcess disconnects when Bluetooth is
 * available and then reports the cancel.
 */
package com.ixrevo.smokebeat.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.support.v4.app.Fragment
import com.ixrevo.communication.CommunicationManager

abstract class ConnectionFragment : Fragment () {
    interface OnFragmentInteractionListener {
        fun onConnected()
        fun onCancel()
    }

    protected var listener : OnFragmentInteractionListener? = null

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction("com.ixrevo.smokebeat.connection_changed")
        // Registration here pairs with unregistering in onPause, so broadcastReceiver must return
        // the same instance both times.
        activity.registerReceiver(broadcastReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        activity.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Broadcast receiver for the connection status
     */
    abstract val broadcastReceiver: BroadcastReceiver

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The disconnect still runs after onDetach, but onCancel is skipped because listener is null
     * by then.
     */
    fun onCancelConnectionProcess()
    {
        if(CommunicationManager.getInstance().isBluetoothAvailable)
        {
            CommunicationManager.getInstance().disconnect()
        }

        listener?.onCancel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the interface, otherwise attaching throws.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }


}
