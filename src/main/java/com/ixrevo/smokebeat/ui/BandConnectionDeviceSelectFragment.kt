/*
 * Shows a list of discovered band device names and reports the tapped one to a listener. Build it
 * through getInstance, which sets the listener and puts the device array in the arguments, so an
 * instance the system rebuilds keeps it. onAttach checks the listener, and onCreateView binds the
 * array to the list.
 */
package com.ixrevo.smokebeat.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.ixrevo.smokebeat.R
import ixrevo.com.comutils.extensions.fail

class BandConnectionDeviceSelectFragment : Fragment() {
    /**
     * Read from the arguments that getInstance sets, which the system keeps when it rebuilds the
     * fragment.
     */
    private val devices: Array<String> get() = arguments!!.getStringArray(DEVICES)

    interface IDeviceSelectListener {
        fun onCancel()
        fun onDevicesSelected(device: String)
    }

    companion object {
        private const val TAG = "BandConnectionDeviceSelectFragment"
        private const val DEVICES = "devices"

        fun getInstance(listener: BandConnectionDeviceSelectFragment.IDeviceSelectListener, devices: Array<String>): BandConnectionDeviceSelectFragment {
            val fragment = BandConnectionDeviceSelectFragment()
            fragment.listener = listener
            fragment.arguments = Bundle().apply { putStringArray(DEVICES, devices) }
            return fragment
        }
    }

    lateinit var listener: IDeviceSelectListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
        = inflater.inflate(R.layout.band_connecion_select_device_fragment, container, false).apply {
        val deviceList = findViewById<ListView>(com.solrofen.smokebeat.R.id.band_available_devices)
        deviceList.adapter = ArrayAdapter<String>(this@BandConnectionDeviceSelectFragment.context, android.R.layout.simple_list_item_1, devices)
        // The adapter was built from the same array in order, so pos indexes it directly: tapping
        // the third row sends devices[2]. No code in this fragment calls onCancel.
        deviceList.onItemClickListener = AdapterView.OnItemClickListener({ _, _, pos, _ ->
            listener.onDevicesSelected(devices[pos])
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Checks the lateinit flag: an instance the system rebuilds takes its parent, the band flow,
        // and any other fragment not made through getInstance is reported through fail.
        if(!this::listener.isInitialized) {
            listener = parentFragment as? IDeviceSelectListener ?: "BandConnectionDeviceSelectFragment".fail("Listener must be assigned")
        }
    }
}
