package com.ixrevo.smokebeat.managers

import android.content.Context
import android.location.Location
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.Trigger
import com.ixrevo.configuration.Configuration
import com.ixrevo.network.NetworkSender
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.services.LocationJobService
import ixrevo.com.comutils.extensions.logd
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Keeps the phone's last known position for the session records and, while the user shares the
 * location, sends it to the server from a recurring LocationJobService job. The job window is in
 * minutes.
 */
object LocationManager {
    private const val TAG = "LocationManager"

    /** Null until a position is known. */
    var latitude: Double? = null
        private set
    var longtitude: Double? = null
        private set

    private val dispatcher by lazy { FirebaseJobDispatcher(GooglePlayDriver(MyApp.instance)) }

    /**
     * Takes the newest last known position of the enabled providers; null without a fix or
     * without the location permission.
     */
    fun updateLocation(): Location? {
        val service = MyApp.instance.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        val location = try {
            service.getProviders(true).mapNotNull { service.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            logd(TAG, "no location permission")
            null
        } ?: return null
        latitude = location.latitude
        longtitude = location.longitude
        return location
    }

    fun updateAndSendLocationIfPossible() {
        val location = updateLocation() ?: return
        NetworkSender.getInstance().sendLocation(location.latitude, location.longitude, Date(location.time))
    }

    /**
     * True when the user shares the location but no job runs with the configured window.
     */
    fun shouldRestartJob(): Boolean {
        val userConfig = Configuration.getInstance().userConfig
        return userConfig.isShareLocation && userConfig.getRuningLocationJobWindow() != userConfig.getLocationJobWindow()
    }

    fun startShareLocation() {
        val userConfig = Configuration.getInstance().userConfig
        val window = userConfig.getLocationJobWindow()
        val seconds = TimeUnit.MINUTES.toSeconds(window).toInt()
        val job = dispatcher.newJobBuilder()
            .setLifetime(Lifetime.FOREVER)
            .setService(LocationJobService::class.java)
            .setTag(LocationJobService.TAG)
            .setReplaceCurrent(true)
            .setRecurring(true)
            .setTrigger(Trigger.executionWindow(seconds, seconds + seconds / 5))
            .build()
        dispatcher.schedule(job)
        userConfig.setRuningLocationJobWindow(window).apply()
        logd(TAG, "location job scheduled every $window minutes")
    }

    fun stopShareLocation() {
        dispatcher.cancel(LocationJobService.TAG)
        Configuration.getInstance().userConfig.setRuningLocationJobWindow(-1).apply()
    }
}
