/*
 * Hosts the device-pairing flow in one container, swapping between a device picker and a watch or
 * band connection screen. Every swap updates currentState, and onCancel and onBackPressed read it
 * to decide whether to leave the activity or return to the picker. The fragments report back
 * through the two listener interfaces, and a finished connection ends the activity with RESULT_OK.
 */
package com.ixrevo.smokebeat.ui

import android.app.Activity
import android.os.Bundle
import android.support.annotation.StringDef
import android.support.v7.app.AlertDialog
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import ixrevo.com.comutils.extensions.fail

class DeviceConnectionActivity : BaseActivity(), SelectDeviceFragment.OnFragmentInteractionListener,
        ConnectionFragment.OnFragmentInteractionListener {

    @Retention(AnnotationRetention.SOURCE)
    @StringDef(SELECT, WEAR, BAND)
    annotation class CurrentState

    /**
     * Tracks the fragment last placed in the container; it starts as SELECT to match onCreate.
     */
    private var currentState: String = SELECT

    override fun onWearDeviceSelected() {
        handleFragment(WEAR)
    }

    override fun onSmartbandSelected() {
        handleFragment(BAND)
    }

    override fun onCancel() {
        when (currentState) {
            // Cancelling from the picker asks for confirmation, and OK takes the same path as a
            // successful connection, so the activity still finishes with RESULT_OK.
            SELECT -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.app_name)
                builder.setMessage(R.string.wear_text)
                builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                    onConnected()
                    dialog.dismiss()
                }
                builder.show()
            }
            else -> {
                // Cancelling inside a watch or band screen returns to the picker, and goBack
                // selects the reverse transition.
                handleFragment(SELECT, true)
            }
        }
    }

    override fun onConnected() {
        setResult(Activity.RESULT_OK)
        // callingActivity is non-null only when the activity was started for a result, so the
        // server sync runs here only when no caller receives the result.
        if (callingActivity == null) {
            (MyApp.instance as MyApp).syncWithServer()
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.connect_device_activity)
        handleFragment(SELECT)
    }

    private fun handleFragment(@CurrentState state: String, goBack: Boolean = false) {
        currentState = state
        val fragment = when (state) {
            SELECT -> SelectDeviceFragment.newInstance()
            WEAR -> ConnectWatchFragment.newInstance()
            BAND -> BandConnectionFragment.newInstance()
            else -> fail(TAG, "wrong fragment index")
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        setupTransition(fragment, goBack)
        // The "current" tag lets onBackPressed find this fragment again.
        fragmentTransaction.replace(R.id.device_select_frame_container, fragment, "current").commit()
    }

    override fun onBackPressed() {
        when (currentState) {
            SELECT -> finish()
            // Confirming asks the current connection fragment to abort, and the safe cast skips a
            // fragment that is not a ConnectionFragment.
            WEAR, BAND -> android.app.AlertDialog.Builder(this@DeviceConnectionActivity)
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        (supportFragmentManager.findFragmentByTag("current")
                                as? ConnectionFragment)?.onCancelConnectionProcess()
                    }
                    .setCancelable(true)
                    .setMessage(R.string.cancel_connection)
                    .show()
        }
    }

    companion object {
        const val TAG = "DeviceConnectionActivity"
        const val SELECT = "SELECT"
        const val WEAR = "wear"
        const val BAND = "band"
    }
}
