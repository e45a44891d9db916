/*
 * Single-method hook that lets an implementation modify a given Notification.Builder in place.
 */
package ixrevo.com.comutils.bluetooth.mangers

import android.app.Notification

interface INotificationDecorator {
    fun decorateNotification(builder: Notification.Builder)
}
