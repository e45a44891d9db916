/*
 * Names and the row cap for the received-id table and its trimming trigger.
 */
package ixrevo.com.comutils.bluetooth.database

internal object ReceivedMessagesTable {
    const val NAME = "ReceivedMessagesTable"
    const val ROWID = "ROWID"
    const val MESSAGE_ID = "message_id"
    const val TRIGGER = "clean_messages"
    const val MAX_CAPACITY = 1000
    const val CREATED_ON = "created_on"
}
