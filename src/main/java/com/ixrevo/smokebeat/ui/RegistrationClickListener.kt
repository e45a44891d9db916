/*
 * Counts clicks on a view and opens the registration environment dialog once the count exceeds
 * MAX_CLICKS.
 */
package com.ixrevo.smokebeat.ui

import android.view.View

internal class RegistrationClickListener(private val registration: ActivityRegistration) : View.OnClickListener {

    override fun onClick(v: View) {
        registration.clickCount++
        if (registration.clickCount > registration.MAX_CLICKS) {
            registration.showRadioButtonDialog()
        }
    }

}
