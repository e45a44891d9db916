/*
 * A Fragment with three buttons (watch, band, not now) that passes each tap to the host. The host
 * receives the taps through OnFragmentInteractionListener, which onAttach takes from the attaching
 * Context. The listener is set in onAttach, before onCreateView runs. Its calls use a safe call,
 * so taps do nothing while the listener is null.
 */
package com.ixrevo.smokebeat.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrevo.smokebeat.R
import kotlin.TypeCastException
import ixrevo.com.comutils.extensions.fail

class SelectDeviceFragment: Fragment() {
    private val TAG = "SelectDeviceFragment"
    private var listener: OnFragmentInteractionListener? = null

    /**
     * newInstance takes no arguments and sets no arguments Bundle; the fragment needs no input.
     */
    companion object {
        @JvmStatic
        fun newInstance(): SelectDeviceFragment {
            return SelectDeviceFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The supplied inflater is not used; the layout is inflated from the activity. With no
        // activity, a TypeCastException is thrown.
        val ctx = activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context")
        val root = LayoutInflater.from(ctx)
            .inflate(R.layout.device_connecion_fragment, container, false)

        // These ids come from the com.solrofen.smokebeat R class, while the layout comes from
        // com.ixrevo.smokebeat.R, so both resource sets have to hold matching entries.
        val watchBtn = root.findViewById<AppCompatButton>(com.solrofen.smokebeat.R.id.device_connection_watch)
        watchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onWearDeviceSelected()
            }
        })
        val bandBtn = root.findViewById<AppCompatButton>(com.solrofen.smokebeat.R.id.device_connection_band)
        bandBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onSmartbandSelected()
            }
        })
        val notNowBtn = root.findViewById<AppCompatButton>(com.solrofen.smokebeat.R.id.device_connection_not_now)
        notNowBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onCancel()
            }
        })
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement the interface, listener stays null and fail is called
        // with TAG.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            fail(TAG, " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * The host implements one callback per button: watch, band and not now, in that order.
     */
    interface OnFragmentInteractionListener {
        fun onWearDeviceSelected()
        fun onSmartbandSelected()
        fun onCancel()
    }

}
