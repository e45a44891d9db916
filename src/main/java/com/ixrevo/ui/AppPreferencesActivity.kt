/*
 * Builds the app's settings screen as a list of SettingsParameter rows shown by a SettingsAdapter
 * in a RecyclerView. Each row is seeded from the user configuration and writes changes back to it
 * through its overridden store(). Changing the smoking hand first updates the server; only after
 * success is the choice saved locally and sent to the band. The currency row finds the price row
 * by position and title to refresh its currency sign. Action rows use store() to open another
 * screen or show a delete dialog instead of saving a value.
 */
package com.ixrevo.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ProgressBar
import android.widget.Switch

import com.ixrevo.communication.BLEMessageHandler
import com.ixrevo.communication.CommunicationManager
import com.ixrevo.configuration.Configuration
import com.ixrevo.network.NetworkManager
import com.ixrevo.network.NetworkSender
import com.ixrevo.services.model.UpdateUserDTO
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.managers.LocationManager
import com.ixrevo.smokebeat.ui.BaseActivity
import com.ixrevo.smokebeat.ui.DeviceConnectionActivity
import com.ixrevo.smokebeat.ui.DeviceInfoActivity
import com.ixrevo.smokebeat.ui.SettingsAdapter
import com.ixrevo.smokebeat.ui.SettingsParameter
import com.ixrevo.smokebeat.ui.utils.showDialogOKorCancel
import com.ixrevo.smokebeat.utils.LocalizationUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher
import ixrevo.com.comutils.extensions.hideSoftKeyboard
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logw

/**
 * Settings screen; the row list is built once, when the activity is created.
 */
class AppPreferencesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because the toolbar lookup and initUi() both find their
        // views by id in it.
        setContentView(R.layout.activity_app_prefferences)

        val toolbar = findViewById<View>(com.solrofen.smokebeat.R.id.toolbar) as Toolbar
        setUpToolbar(toolbar, true)

        initUi()
    }

    override fun onResume() {
        super.onResume()
        // Hides any soft keyboard left open by another screen or by the price field when this
        // screen comes back.
        this.hideSoftKeyboard()
    }

    // The location switch asked for its permissions (SettingsAdapter, 5555); once granted it turns on, which stores and starts sharing.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != SettingsParameter.LOCATION_PERMISSIONS_REQUEST || grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        val switches = ArrayList<View>().apply { window.decorView.findViewsWithText(this, getString(R.string.share_location), View.FIND_VIEWS_WITH_TEXT) }
        switches.filterIsInstance<Switch>().forEach { it.isChecked = true }
    }

    /**
     * Builds the rows in display order. The currency row relies on that order, because it computes
     * the price row's position from how many rows exist before it.
     */
    private fun initUi() {
        val settings = ArrayList<SettingsParameter>()
        // Smoking hand

        val handSetting = object: SettingsParameter.TwoChoices(getString(R.string.smoking_hand), "LEFT", "RIGHT", getString(R.string.smoking_left), getString(R.string.smoking_right)) {
            override fun onValueSelected(newValue: String, onPostUpdate:() -> Unit) {
                // Picking the hand that is already set does nothing: no dialog and no network
                // call.
                if (answer == newValue) return
                // The confirmation text depends on whether a band connection is defined; otherwise
                // the watch wording is used.
                val confirmMessage = if (CommunicationDispatcher.isCommunicationDefined("band")) getString(R.string.are_you_sure_you_want_to_change_hand) else getString(R.string.are_you_sure_you_want_to_change_hand_watch)
                showDialogOKorCancel(this@AppPreferencesActivity, confirmMessage, DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        val progressBar = findViewById<View>(com.solrofen.smokebeat.R.id.settings_progress_bar) as ProgressBar
                        progressBar.visibility = View.VISIBLE
                        // The choice values given to TwoChoices are LEFT and RIGHT, so valueOf
                        // maps each one to the enum constant of the same name.
                        NetworkManager.getInstance().userApiManager.updateUser(UpdateUserDTO().apply { setHand(UpdateUserDTO.HandEnum.valueOf(newValue)) }, object : Callback<Any> {
                            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                                logw(this, "AppPreferencesActivity", "failed to update hand " + t?.message)
                                // Both callbacks post their UI work with runOnUiThread, so views
                                // are only touched on the main thread.
                                runOnUiThread {
                                    Snackbar.make(findViewById<View>(com.solrofen.smokebeat.R.id.root_view) as CoordinatorLayout, getString(R.string.faild_to_change_hand_no_internet), Snackbar.LENGTH_SHORT)
                                            .setAction(R.string.settings_title, View.OnClickListener { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }).show()
                                    val pb = findViewById<View>(com.solrofen.smokebeat.R.id.settings_progress_bar) as ProgressBar
                                    pb.visibility = View.GONE
                                }
                            }

                            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                                runOnUiThread {
                                    logd(this, "AppPreferencesActivity", "hand update succeed")
                                    // The new hand is kept only on a successful response. On a
                                    // failed response, or an exception handled by onFailure, the
                                    // answer, the stored config and the row stay as they were.
                                    if (response != null && response.isSuccessful) {
                                        answer = newValue
                                        // store() writes the new answer to the config before the
                                        // band is told, so the firmware name lookup below reads
                                        // the new hand through userWatchHand.
                                        store()
                                        // Lets the caller refresh the row now that the answer has
                                        // changed.
                                        onPostUpdate()
                                        if (CommunicationDispatcher.isCommunicationDefined("band")) {
                                            val hand = BLEMessageHandler.getRightHandAccordingToBandVersion()
                                            BLEMessageHandler.changeHand(hand)
                                            NetworkSender.getInstance().getBandLatestFirmwareName(MyApp.instance, Configuration.getInstance().userConfig.userWatchHand)
                                        }
                                    } else {
                                        Snackbar.make(findViewById<View>(com.solrofen.smokebeat.R.id.root_view) as CoordinatorLayout, getString(R.string.failed_to_change_hand), Snackbar.LENGTH_SHORT).show()
                                    }
                                    // The progress bar is hidden whether the response succeeded or
                                    // not.
                                    val pb = findViewById<View>(com.solrofen.smokebeat.R.id.settings_progress_bar) as ProgressBar
                                    pb.visibility = View.GONE
                                }
                            }

                        })
                    }
                    // The dialog is dismissed for every button, including after the update request
                    // has been sent.
                    dialog.dismiss()
                })
            }

            // A null answer leaves the stored hand unchanged.
            override fun store() {
                val handAnswer = answer
                if (handAnswer != null) {
                    Configuration.getInstance().userConfig.storeUserWatchHand(handAnswer)
                }
            }
        }
        // Seeds the row with the stored hand so the current choice shows as selected.
        handSetting.answer = (Configuration.getInstance().userConfig.userWatchHand)
        settings.add(handSetting)

        // Daily tips
        val showDailyTipSetting = object : SettingsParameter.SwitchSettings(getString(R.string.settings_daily_tip)) {
            override fun store() {
                val dailyTipAnswer = answer
                if (dailyTipAnswer != null) {
                    // Switch answers are strings; toBoolean() gives true only for "true" in any
                    // letter case, so every other string is stored as false.
                    Configuration.getInstance().userConfig.storeShowDailyTip(dailyTipAnswer.toBoolean())
                }
            }
        }
        // The stored boolean becomes "true" or "false" here, matching what store() parses back.
        showDailyTipSetting.answer = (Configuration.getInstance().userConfig.isShowDailyTip.toString())
        // The config decides whether the switch can be changed at all.
        showDailyTipSetting.enabled = (Configuration.getInstance().userConfig.isEnableShowDailyTip)
        settings.add(showDailyTipSetting)

        // Goal tip
        val showGoalTipSetting = object : SettingsParameter.SwitchSettings(getString(R.string.show_goal_tip)) {
            override fun store() {
                val goalTipAnswer = answer
                if (goalTipAnswer != null) {
                    Configuration.getInstance().userConfig.storeShowGoalTip(goalTipAnswer.toBoolean())
                }
            }
        }
        showGoalTipSetting.enabled = (Configuration.getInstance().userConfig.isEnableShowGoalTip)
        showGoalTipSetting.answer = (Configuration.getInstance().userConfig.isShowGoalTip.toString())
        settings.add(showGoalTipSetting)

        // Share my Calendar
        val shareCalendarSetting = object : SettingsParameter.SwitchSettings(getString(R.string.share_calendar)) {
            override fun store() {
                val calendarAnswer = answer
                if (calendarAnswer != null) {
                    Configuration.getInstance().userConfig.storeShareCalendar(calendarAnswer.toBoolean())
                }
            }
        }
        shareCalendarSetting.enabled = (Configuration.getInstance().userConfig.isEnableShareCalendar)
        shareCalendarSetting.answer = (Configuration.getInstance().userConfig.isShareCalendar.toString())
        settings.add(shareCalendarSetting)

        // Share my Location
        val shareLocationSettings = object : SettingsParameter.SwitchSettings(getString(R.string.share_location), SettingsParameter.locationPermissions) {
            override fun store() {
                val locationAnswer = answer
                if (locationAnswer != null) {
                    Configuration.getInstance().userConfig.storeShareLocation(locationAnswer.toBoolean())
                }
                // A false answer stops location sharing; a true answer, or a null one, starts it.
                if (locationAnswer != null && !locationAnswer.toBoolean()) {
                    LocationManager.stopShareLocation()
                } else {
                    LocationManager.startShareLocation()
                }
            }
        }
        shareLocationSettings.enabled = Configuration.getInstance().userConfig.isEnableShareLocation
        shareLocationSettings.answer = (Configuration.getInstance().userConfig.isShareLocation.toString())
        settings.add(shareLocationSettings)
        // Currency
        val currentIndexedValue = settings.size
        val currencySetting = object : SettingsParameter.SpinnerSettings(getString(R.string.currency), resources.getStringArray(R.array.currency_array)) {

            // The price setting right after this one shows the currency sign
            override val dependedSetting: Int get() {
                // Returns 6 with the current order; adding or removing rows above must keep the
                // price row directly after this one.
                return currentIndexedValue + 1
            }

            override fun onValueSelected(newValue:String, onPostUpdate:() -> Unit) {
                // The base handling runs first. The price rows are then found by title, and each
                // match is cast to NumberTextInput, so only rows of that type may use this title.
                super.onValueSelected(newValue, onPostUpdate)
                val newCurrencySettings = ArrayList<SettingsParameter>()
                for (setting in settings) {
                    if (setting.title == getString(R.string.price_of_20_cigarettes)) newCurrencySettings.add(setting)
                }
                for (newCurrencySetting in newCurrencySettings) {
                    (newCurrencySetting as SettingsParameter.NumberTextInput).numCategory = LocalizationUtils.getCurrencySign(this@AppPreferencesActivity)
                }
            }

            override fun store() {
                val currencyAnswer = answer
                if (currencyAnswer != null) {
                    // The currency is stored as its position in the currency array. indexOf
                    // returns -1 for a value that is not in the array.
                    Configuration.getInstance().userConfig.storeCurrency(values.indexOf(currencyAnswer))
                }
            }
        }
        // The stored currency index picks the matching array entry; an index outside the array
        // makes get() throw.
        currencySetting.answer = (currencySetting.values.get(Configuration.getInstance().userConfig.currency))
        settings.add(currencySetting)

        // The price row starts with the currency sign that is current when the screen is built;
        // the currency row updates it later.
        val priceOf20CigaretteNumber = object : SettingsParameter.NumberTextInput(getString(R.string.price_of_20_cigarettes), LocalizationUtils.getCurrencySign(this@AppPreferencesActivity)) {
            override fun store() {
                val priceAnswer = answer
                if (priceAnswer != null) {
                    val userConfig = Configuration.getInstance().userConfig
                    // Text that is not a number is stored as 0; for example "12.5" is stored as
                    // 12.5f and "abc" as 0f.
                    userConfig.storePriceOf20cig(priceAnswer.toFloatOrNull() ?: 0f )
                }
            }
        }
        // The stored float becomes text, so a price of 20 shows as "20.0".
        priceOf20CigaretteNumber.answer = (Configuration.getInstance().userConfig.priceOf20cig.toString())
        settings.add(priceOf20CigaretteNumber)

        // With a connection defined, the row shows the device model and its battery; otherwise it
        // offers pairing.
        if (CommunicationManager.getInstance().isCommunicationDefined()) {
            settings.add(object : SettingsParameter.ActionSettings(getString(R.string.settings_connected_device, RemoteDeviceInfo.model), getStringForDeviceSettings()) {
                // For action rows, store() runs the row's action and saves nothing.
                override fun store() {
                    startActivity(Intent(this@AppPreferencesActivity, DeviceInfoActivity::class.java))
                }
            })
        } else {
            settings.add(object : SettingsParameter.ActionSettings(getString(R.string.no_device_is_paired), getString(R.string.no_device_is_paired_pair)) {
                override fun store() {
                    val intent = Intent(this@AppPreferencesActivity, DeviceConnectionActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    // Closes this screen after starting the pairing screen.
                    finish()
                }
            })
        }


        settings.add(object : SettingsParameter.ActionSettings(getString(R.string.delete_user), getString(R.string.delete)) {
            override fun store() {
                // Positive asks NetworkSender to delete the user; negative only closes the dialog.
                this@AppPreferencesActivity.showDialog(getString(R.string.delete_user),
                        getString(R.string.are_you_sure_you_want_to_delete),
                        DialogInterface.OnClickListener { dialog, which -> NetworkSender.getInstance().addDeleteUser() },
                        DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() },
                        showNegative = true)
            }
        })

        val linearLayoutManager = LinearLayoutManager(this)
        val recyclerView = findViewById<View>(com.solrofen.smokebeat.R.id.settings_list) as RecyclerView
        // The adapter receives the same list the currency row scans, so the two always work on the
        // same rows.
        recyclerView.adapter = SettingsAdapter(settings, this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.setHasFixedSize(true)
        val mDividerItemDecoration = DividerItemDecoration(
                this,
                linearLayoutManager.orientation
        )
        recyclerView.addItemDecoration(mDividerItemDecoration)

        // Tapping the list hides the keyboard. Returning false leaves the touch unconsumed, so
        // scrolling and taps on rows still work.
        recyclerView.setOnTouchListener(View.OnTouchListener { v, event ->
            this@AppPreferencesActivity.hideSoftKeyboard()
            false
        })
    }

    /**
     * Battery text for the device row. A level of -1 or less means no reading, so -1 shows "not
     * available" and 80 shows the battery string; a band shows its normalized level and other
     * devices show the raw one.
     */
    private fun getStringForDeviceSettings(): String {
        var deviceInfo: String
        if (RemoteDeviceInfo.batteryLevel > -1) {
            deviceInfo = if (CommunicationManager.getInstance().isBandCommunication()) getString(R.string.battery_status_button, RemoteDeviceInfo.normalizedBatteryLevel) else getString(R.string.battery_status_button, RemoteDeviceInfo.batteryLevel)
        } else {
            deviceInfo = getString(R.string.not_available)
        }
        return deviceInfo
    }


}
