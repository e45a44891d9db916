/*
 * Runs a JobDispatcher job that updates and sends the location on its own thread. onStartJob
 * returns true to keep the job running until jobFinished is called with no reschedule.
 */
package com.ixrevo.smokebeat.services

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.ixrevo.smokebeat.managers.LocationManager
import java.util.UUID
import ixrevo.com.comutils.extensions.logd

class LocationJobService : JobService() {

    companion object {
        const val TAG = "LocationJobService"
    }

    private val jobUUID by lazy {UUID.randomUUID().toString()}

    override fun onStartJob(job: JobParameters): Boolean {
        logd(this, TAG, "Job started $jobUUID")

        Thread {
            LocationManager.updateAndSendLocationIfPossible()
            jobFinished(job, false)
        }.start()
        return true
    }

    override fun onStopJob(job: JobParameters): Boolean {
        return true
    }
}
