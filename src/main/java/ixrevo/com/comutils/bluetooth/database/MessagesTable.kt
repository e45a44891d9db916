/*
 * Table and column names for the outgoing message queue, shared by the CREATE statement, the
 * inserts, the queries and the cursor reads so they stay in step.
 */
package ixrevo.com.comutils.bluetooth.database

object MessagesTable {
    const val NAME = "MessagesTable"
    const val ROWID = "ROWID"
    const val TARGET = "target"
    const val CONTENT = "content"
    const val IS_FILE = "isFile"
    const val CONTAINS_FILE = "contains_file"
    const val COM_TYPE = "com_type"
    const val RETRY = "retry"
    const val PRIORITY = "priority"
    const val CREATED_ON = "created_on"
    const val NEXT_ATTEMPT = "next_attempt"
    const val MESSAGE_ID = "message_id"
    const val RETRY_COUNT = "retry_count"
}
