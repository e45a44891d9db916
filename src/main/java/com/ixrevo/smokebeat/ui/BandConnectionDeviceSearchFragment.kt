/*
 * Drives the band search step: it makes sure the location permissions are held, then asks for
 * Bluetooth if it is off, then calls initBandCommunication to start the search. Search results
 * come back as the broadcast actions devices_found and no_devices_found. The receiver listens for
 * these only between onResume and onPause and reports them to an IDeviceSearchListener. When no
 * devices are found, a dialog lets the user search again or cancel. The permission and Bluetooth
 * results come back through onRequestPermissionsResult and onActivityResult, told apart by
 * PERMISSION_REQUEST and BLUETOOTH_REQUEST.
 */
package com.ixrevo.smokebeat.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.ixrevo.communication.CommunicationManager
import com.ixrevo.smokebeat.R

import ixrevo.com.comutils.extensions.fail
import ixrevo.com.comutils.extensions.hasAllPermissions

class BandConnectionDeviceSearchFragment : Fragment() {

    /**
     * Set either by getInstance before attach or by onAttach from the parent fragment; any use
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: IDeviceSearchListener

    private var initBLE = false
    /**
     * Set to true on the first Bluetooth enable request and never cleared in this class.
     */
    private var isShowingPopup = false

    private val requiredPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Request codes that let onRequestPermissionsResult and onActivityResult pick out this
     * fragment's own results.
     */
    private val PERMISSION_REQUEST = 4444
    private val BLUETOOTH_REQUEST = 1234



    /**
     * lazy returns the same receiver object each time, so the unregisterReceiver call in onPause
     * gets exactly the instance that onResume registered.
     */
    private val broadcastReciver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                when(intent.action) {
                    "com.ixrevo.smokebeat.devices_found" -> {
                        // The device names come from the string array extra devices_extra.
                        listener.onDevicesDiscovered(intent.getStringArrayExtra("devices_extra"))
                    }
                    "com.ixrevo.smokebeat.no_devices_found" -> {
                        // Each no_devices_found broadcast builds and shows a new dialog.
                        AlertDialog.Builder(context)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.no_devices_found)
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton(getString(R.string.try_again), object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, i: Int) {
                                    val client = CommunicationManager.getInstance()
                                    // Trying again repeats the same initBandCommunication call
                                    // that started the search, so its outcome returns through the
                                    // same two broadcast actions.
                                    client.initBandCommunication()
                                    di.dismiss()
                                }
                            })
                            .setNegativeButton(R.string.not_now, object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, i: Int) {
                                    // Not now ends the flow through the listener, the same way the
                                    // not-now button does.
                                    listener.onCancel()
                                    di.dismiss()
                                }
                            })
                            .show()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.band_connecion_instruction_fragment, container, false)

        val notNowButton = view.findViewById<AppCompatButton>(com.solrofen.smokebeat.R.id.connect_band_not_now)
        notNowButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                listener.onCancel()
            }
        })

        // Tapping the progress indicator reports a fixed list of sample bands
        val progressBar = view.findViewById<ProgressBar>(com.solrofen.smokebeat.R.id.connection_waiting_progress)
        progressBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener.onDevicesDiscovered(arrayOf("Somatixband1", "Somatixband2", "Somatixband3", "Somatixband4"))
            }

        })

        // Runs on every onCreateView. With both location permissions already held, the search
        // starts immediately; otherwise it resumes from onRequestPermissionsResult once the user
        // answers.
        if (requiredPermissions.hasAllPermissions(requireActivity())) checkBluetoothAndConnect()
        else requestPermissions(requiredPermissions, PERMISSION_REQUEST)

        return view
    }


    override fun onResume() {
        super.onResume()
        val client = CommunicationManager.getInstance()
        // Bluetooth off on resume asks to enable it, once per search: noBluetoothAlertDialog asks
        // no more once it has asked, so a declined request does not come back on each return.
        if (!client.isBluetoothAvailable()) noBluetoothAlertDialog()
        // One filter carries both actions, so a single receiver handles found and not-found
        // results.
        requireActivity().registerReceiver(broadcastReciver, IntentFilter("com.ixrevo.smokebeat.devices_found").apply { addAction("com.ixrevo.smokebeat.no_devices_found") })
    }

    override fun onPause() {
        super.onPause()
        requireActivity().unregisterReceiver(broadcastReciver)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // getInstance sets the listener; an instance the system rebuilds (rotation, process
        // recreation) takes its parent, the band flow, and any other instance fails here.
        if(!::listener.isInitialized) {
            listener = parentFragment as? IDeviceSearchListener ?: fail("BandConnectionDeviceSearchFragment", "Listener must be assigned")
        }
    }

    companion object {
        private const val TAG = "BandConnectionDeviceSearchFragment"
        /**
         * The listener is set directly on the object rather than in the arguments, which is why
         * onAttach needs its parent-fragment fallback.
         */
        fun getInstance(listener: IDeviceSearchListener): BandConnectionDeviceSearchFragment {
            val connectionFragment = BandConnectionDeviceSearchFragment()
            connectionFragment.listener = listener
            return connectionFragment
        }
    }

    /**
     * initBandCommunication is called even when Bluetooth is off, right after the enable request
     * starts. If the user then enables Bluetooth, onActivityResult calls it a second time.
     */
    fun checkBluetoothAndConnect() {
        val commClient = CommunicationManager.getInstance()
        if (!commClient.isBluetoothAvailable()) noBluetoothAlertDialog()
        commClient.initBandCommunication()

    }

    fun noBluetoothAlertDialog() {
        if (isShowingPopup) return
        isShowingPopup = true
        // Opens the system prompt to turn Bluetooth on; the answer comes back to onActivityResult
        // under BLUETOOTH_REQUEST.
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BLUETOOTH_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are passed to super only.
        if(requestCode == PERMISSION_REQUEST) {
            // An empty grantResults (request interrupted) grants nothing, so no scan starts.
            val hasAllPermissions = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if(hasAllPermissions) {
                checkBluetoothAndConnect()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == BLUETOOTH_REQUEST){
            // Only an accepted request starts the search. A refusal leaves the search idle, and
            // because isShowingPopup stays true, onResume does not ask again.
            if(resultCode == Activity.RESULT_OK) {
                val commClient = CommunicationManager.getInstance()
                commClient.initBandCommunication()
            }
        }
    }

    /**
     * Implemented by whoever owns the search step. onCancel covers both the not-now button and the
     * dialog's negative button; onDevicesDiscovered receives the found band names.
     */
    interface IDeviceSearchListener {
        fun onCancel()
        fun onDevicesDiscovered(devices: Array<String> )
    }
}
