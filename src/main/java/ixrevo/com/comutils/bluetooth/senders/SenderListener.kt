/*
 * Callbacks for send outcomes: a failure carries an id, success carries nothing.
 */
package ixrevo.com.comutils.bluetooth.senders

import ixrevo.com.comutils.bluetooth.model.Message

interface SenderListener {
    fun onMessageSendFailed(id: Int)

    fun onMessageSent()
    fun onMessageProcessingStarted(message: Message)
}
