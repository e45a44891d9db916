/*
 * Keeps an SQLite queue of outgoing messages and a capped list of received message ids used to
 * spot repeats. Callers insert a message, then call popMessage to read the next due message for a
 * communication type. After that they either delete it or call updatedNextAttempt to schedule its
 * next try later. resetNextAttempt makes all of a type's messages due again at once. Large message
 * content is written to a file and only the file path is stored in the row. deleteMessage removes
 * that file when the message reports both isFile and containsFile. Every caller shares the one
 * helper returned by getInstance.
 */
package ixrevo.com.comutils.bluetooth.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.nio.charset.Charset
import ixrevo.com.comutils.bluetooth.model.CommunicationType
import ixrevo.com.comutils.bluetooth.model.Configuration
import ixrevo.com.comutils.bluetooth.model.FileBLEMessage
import ixrevo.com.comutils.bluetooth.model.FileMessage
import ixrevo.com.comutils.bluetooth.model.FileNetworkMessage
import ixrevo.com.comutils.bluetooth.model.LargeBLEMessage
import ixrevo.com.comutils.bluetooth.model.LargeMessage
import ixrevo.com.comutils.bluetooth.model.LargeNetworkMessage
import ixrevo.com.comutils.bluetooth.model.Message
import ixrevo.com.comutils.bluetooth.model.MessagePriority
import ixrevo.com.comutils.bluetooth.model.SmallBLEMessage
import ixrevo.com.comutils.bluetooth.model.SmallMessage
import ixrevo.com.comutils.bluetooth.model.SmallNetworkMessage
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher
import ixrevo.com.comutils.extensions.fail
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logw
import ixrevo.com.comutils.logger.Logger

/**
 * The constructor is private, so instances only come from getInstance, which caches a single
 * helper.
 */
class MessagesDBHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    private val TAG = "MessagesDBHelper"

    /**
     * IF NOT EXISTS lets onUpgrade call this again after dropping the tables. created_on and
     * next_attempt both default to the insert time and retry_count defaults to 1. A fresh row is
     * therefore due at once through the created_on = next_attempt branch of popMessage.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        MessagesTable.logd(TAG, "create table ${MessagesTable.NAME}")

        sqLiteDatabase?.execSQL(
            "CREATE TABLE IF NOT EXISTS  ${MessagesTable.NAME} " + "(${MessagesTable.MESSAGE_ID} INTEGER UNIQUE," +
                    "${MessagesTable.TARGET} TEXT," +
                    "${MessagesTable.CONTENT} BLOB," +
                    "${MessagesTable.IS_FILE} INTEGER," +
                    "${MessagesTable.COM_TYPE} INTEGER," +
                    "${MessagesTable.CONTAINS_FILE} INTEGER," +
                    "${MessagesTable.RETRY} INTEGER," +
                    "${MessagesTable.PRIORITY} INTEGER," +
                    "${MessagesTable.CREATED_ON} DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    "${MessagesTable.NEXT_ATTEMPT} DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    "${MessagesTable.RETRY_COUNT} INTEGER DEFAULT 1" +
                    ")"
        )
        ReceivedMessagesTable.logd(TAG, "create table ${ReceivedMessagesTable.NAME}")
        // With MAX_CAPACITY 1000, inserting the row with ROWID 1500 makes the trigger below delete
        // ROWIDs up to 500, leaving the latest 1000 ids.
        sqLiteDatabase?.execSQL(
            "CREATE TABLE IF NOT EXISTS ${ReceivedMessagesTable.NAME} " +
                    "(${ReceivedMessagesTable.MESSAGE_ID} INTEGER UNIQUE," +
                    "${ReceivedMessagesTable.CREATED_ON} DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ")"
        )
        // keeps only the most recent received message ids
        sqLiteDatabase?.execSQL(
            " CREATE TRIGGER IF NOT EXISTS ${ReceivedMessagesTable.TRIGGER}" +
                    " AFTER INSERT ON ${ReceivedMessagesTable.NAME} " +
                    "BEGIN  DELETE FROM  ${ReceivedMessagesTable.NAME} WHERE ROWID <= (new.ROWID - ${ReceivedMessagesTable.MAX_CAPACITY}); END;"
        )
    }

    /**
     * Any version change discards all queued and received data and rebuilds the schema. A failed
     * DROP is only logged, and onCreate still runs.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        logd(TAG, "onUpgrade $oldVersion to $newVersion ")
        try {
            sqLiteDatabase?.execSQL("DROP TABLE ${MessagesTable.NAME}")
            sqLiteDatabase?.execSQL("DROP TABLE ${ReceivedMessagesTable.NAME}")
            sqLiteDatabase?.execSQL("DROP TRIGGER ${ReceivedMessagesTable.TRIGGER}")
        } catch (e: SQLException) {
            logw(TAG, e.message ?: "failed to drop db")
        }
        onCreate(sqLiteDatabase)
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails, for
     * example when the message id is already in the UNIQUE message_id column.
     */
    fun insert(message: Message): Long {
        return when (message) {
            is SmallMessage, is SmallBLEMessage, is FileMessage,
            is FileBLEMessage, is SmallNetworkMessage, is FileNetworkMessage ->
                performInsert(message)
            is LargeMessage, is LargeBLEMessage,
            is LargeNetworkMessage -> {
                // large content is written to a file and the stored message keeps only its path
                val dir = CommunicationDispatcher.getActiveManager().fileStorageDir
                // The file name depends only on the message id, so a second large message with the
                // same id rewrites the same file.
                val file = File(dir, "message_${message.id}")
                message.logd(TAG, "store file for message id: ${message.id}")

                // The result of createNewFile is ignored; writeBytes below writes the file whether
                // or not it already existed.
                file.createNewFile()
                // With null content the file is left empty, but its path is still stored.
                message.content?.let {
                    file.writeBytes(it)
                }

                // comType picks the same large subclass again: 0 plain, 1 BLE, 2 network. For
                // example, a message with comType 1 becomes a LargeBLEMessage whose content is the
                // path bytes. Only target, priority and id are passed on explicitly.
                val newMessage = when (message.comType) {
                    0 -> {
                        LargeMessage(
                            target = message.target,
                            content = file.absolutePath.toByteArray(Charset.defaultCharset()),
                            priority = message.priority,
                            messageId = message.id
                        )
                    }
                    1 -> {
                        LargeBLEMessage(
                            target = message.target,
                            content = file.absolutePath.toByteArray(Charset.defaultCharset()),
                            priority = message.priority,
                            messageId = message.id
                        )
                    }
                    2 -> {
                        LargeNetworkMessage(
                            target = message.target,
                            content = file.absolutePath.toByteArray(Charset.defaultCharset()),
                            priority = message.priority,
                            messageId = message.id
                        )
                    }
                    else -> fail(TAG, "Not supported")
                }
                performInsert(newMessage)
            }
        }
    }

    /**
     * Maps each field to its column, storing booleans as 1 or 0. created_on, next_attempt and
     * retry_count are left to their column defaults.
     */
    private fun performInsert(newMessage: Message): Long {
        newMessage.logd(TAG, message = "insert id: ${newMessage.id}")
        val values = ContentValues()
        values.put(MessagesTable.PRIORITY, newMessage.priority.value)
        values.put(MessagesTable.TARGET, newMessage.target)
        values.put(MessagesTable.CONTENT, newMessage.content)
        values.put(MessagesTable.RETRY, newMessage.shouldRetry.toInt())
        values.put(MessagesTable.IS_FILE, newMessage.isFile().toInt())
        values.put(MessagesTable.COM_TYPE, newMessage.comType)
        values.put(MessagesTable.CONTAINS_FILE, newMessage.containsFile.toInt())
        values.put(MessagesTable.MESSAGE_ID, newMessage.id)

        return writableDatabase.insert(MessagesTable.NAME, null, values)
    }

    /**
     * Reads without deleting and returns one row or null. A row is due when its next_attempt has
     * passed, or when it was never rescheduled (created_on still equals next_attempt). Its
     * retry_count must also not exceed the type's configured maximum. Rows sort by ascending
     * priority value, then newest created_on first. For example, with a maximum of 3, a row at
     * retry_count 4 is never returned again but stays in the table.
     */
    fun popMessage(type: CommunicationType): Message? {
        val cursor = readableDatabase.query(
            MessagesTable.NAME, null,
            "(${MessagesTable.NEXT_ATTEMPT} < datetime('now') " +
                    "OR ${MessagesTable.CREATED_ON} = ${MessagesTable.NEXT_ATTEMPT}) " +
                    "AND ${MessagesTable.COM_TYPE} = ${type.value} " +
                    "AND ${MessagesTable.RETRY_COUNT} <= ${Configuration.getMaxRetryAttemptsByCommunicationType(type)}",
            null, null, null,
            "${MessagesTable.PRIORITY} , ${MessagesTable.CREATED_ON} DESC", "1"
        )

        if (cursor.moveToFirst()) {
            val message = cursorToMessage(cursor, MessagesTable)
            cursor.close()

            cursor.logd(TAG, "popMessage: result: $message")

            return message
        }
        cursor.close()

        return null
    }

    /**
     * Rebuilds a message from the current row through Message.createMessage. target must be
     * non-null in the row or the !! throws, while content may be null.
     */
    private fun cursorToMessage(cursor: Cursor, messagesTable: MessagesTable): Message {
        return Message.createMessage(
            target = cursor.getString(MessagesTable.TARGET)!!,
            content = cursor.getBlob(MessagesTable.CONTENT),
            priority = cursor.getInt(MessagesTable.PRIORITY)!!
                .let { MessagePriority.fromInt(it) },
            shouldRetry = cursor.getBoolean(MessagesTable.RETRY)!!,
            id = cursor.getInt(MessagesTable.MESSAGE_ID)!!,
            isFile = cursor.getBoolean(MessagesTable.IS_FILE)!!,
            containsFile = cursor.getBoolean(MessagesTable.CONTAINS_FILE)!!,
            comType = cursor.getInt(MessagesTable.COM_TYPE)!!,
            attemptsCount = cursor.getInt(MessagesTable.RETRY_COUNT)!!
        )
    }

    private fun Cursor.getInt(field: String): Int? = getInt(getColumnIndex(field))

    private fun Cursor.getBlob(field: String): ByteArray? = getBlob(getColumnIndex(field))

    private fun Cursor.getString(field: String): String? = getString(getColumnIndex(field))

    /**
     * Only the stored value 1 reads as true, matching the 1/0 written by toInt.
     */
    private fun Cursor.getBoolean(field: String): Boolean? = getInt(getColumnIndex(field)) == 1

    /**
     * Empties only the outgoing queue; received ids and any content files on disk are kept.
     */
    fun clearData() {
        writableDatabase.delete(MessagesTable.NAME, null, null)
    }

    /**
     * The result of file.delete is ignored, so the row is deleted even if the file is already
     * gone. The row is matched by message_id alone.
     */
    fun deleteMessage(message: Message) {
        // The stored content is the file path, and the file is removed with the row.
        if (message.isFile() && message.containsFile) {
            // The !! throws if a file-backed message has no content.
            val fileName = message.content!!.toString(charset = Charsets.UTF_8)
            val file = File(fileName)
            file.delete()
        }
        val res = writableDatabase.delete(
            MessagesTable.NAME, "${MessagesTable.MESSAGE_ID} = ?",
            arrayOf(message.id.toString())
        )
        logd(TAG, "delete message id: ${message.id} success: ${res > 0}")
    }

    /**
     * message_id is UNIQUE, so at most one row matches; null is returned when none does.
     */
    fun retrieveMessage(id: Int): Message? {
        val cursor = readableDatabase.query(
            MessagesTable.NAME, null, "${MessagesTable.MESSAGE_ID} = ?",
            arrayOf(id.toString()), null, null, null
        )

        cursor?.let {
            if (cursor.moveToFirst()) {
                val result = cursorToMessage(cursor, MessagesTable)
                cursor.close()
                logd(TAG, "retrieve message id: $id result: $result")

                return result
            }
            cursor.close()
        }

        return null
    }

    /**
     * Removes rows only; unlike deleteMessage, it leaves any content files in place.
     */
    fun deleteMessagesByTarget(target: String) {

        val rows = writableDatabase.delete(
            MessagesTable.NAME,
            "${MessagesTable.TARGET} = ?",
            arrayOf(target)
        )
        logd(TAG, "Number of deleted rows with Target $target is: $rows")
    }

    /**
     * True when at least one queued row has this target, whether or not it is due.
     */
    fun checkIfTargetExists(target: String): Boolean {

        val query = "SELECT * FROM ${MessagesTable.NAME} WHERE ${MessagesTable.TARGET} = ?"
        val cursor = readableDatabase.rawQuery(query, arrayOf(target))
        if (cursor?.moveToFirst() == true) {
            cursor.close()
            return true
        }
        cursor?.close()
        return false
    }

    /**
     * Only the most recent ids survive the trimming trigger, so an id that has been trimmed
     * returns false again.
     */
    fun checkMessageAlreadyReceived(messageId: Int): Boolean {
        with(ReceivedMessagesTable) {
            val query = "SELECT $MESSAGE_ID FROM $NAME WHERE ${MESSAGE_ID} = $messageId"
            val cursor = readableDatabase.rawQuery(query, null)
            if (cursor?.moveToFirst() == true) {
                cursor.close()
                return true
            }
            cursor?.close()
            return false
        }
    }

    /**
     * message_id is UNIQUE, so marking the same id twice makes insert return -1 and adds no row.
     * Each successful insert fires the trimming trigger.
     */
    fun markMessageRecived(messageId: Int): Long {
        with(ReceivedMessagesTable) {
            logd(TAG, message = "markMessageRecived message id: $messageId")
            val values = ContentValues()
            values.put(ReceivedMessagesTable.MESSAGE_ID, messageId)
            return writableDatabase.insert(ReceivedMessagesTable.NAME, null, values)
        }
    }

    /**
     * Backs off linearly: the delay is the type's retry interval times the attemptsCount of the
     * passed object, not the stored row. retry_count becomes attemptsCount + 1. Example: an
     * interval of 5 minutes and attemptsCount 2 set next_attempt to now plus 10 minutes and
     * retry_count to 3. Once next_attempt differs from created_on, the row is due only after that
     * time passes.
     */
    fun updatedNextAttempt(message: Message) {
        writableDatabase.execSQL(
            "UPDATE ${MessagesTable.NAME} SET  ${MessagesTable.NEXT_ATTEMPT}" +
                    " = datetime('now','${Configuration.getRetryIntervalInMinutesByCommunicationType(
                CommunicationType.fromInt(message.comType)
            ) * message.attemptsCount} minute')," +
                    " ${MessagesTable.RETRY_COUNT} = ${message.attemptsCount + 1}" +
                    " WHERE ${MessagesTable.MESSAGE_ID} =${message.id}"
        )
        Logger.d(
            TAG,
            "Updating counter to - ${message.attemptsCount + 1} for message ${message.id} of type ${message.target}"
        )
    }

    /**
     * Sets next_attempt one second in the past, so every queued message of the type passes
     * popMessage's time test. retry_count is unchanged, so rows past the maximum stay excluded.
     */
    fun resetNextAttempt(type: CommunicationType) {
        writableDatabase.execSQL(
            "UPDATE ${MessagesTable.NAME} SET  ${MessagesTable.NEXT_ATTEMPT}" +
                    " = datetime('now','-1 second') WHERE " +
                    " ${MessagesTable.COM_TYPE} = ${type.value}"
        )
    }

    /**
     * Stores booleans as 1 or 0 in integer columns.
     */
    fun Boolean.toInt() = if (this) 1 else 0

    companion object {
        /**
         * Built on the first getInstance call; the context passed on later calls is ignored.
         */
        private var instance: MessagesDBHelper? = null

        @JvmStatic
        fun getInstance(context: Context): MessagesDBHelper {
            if (instance == null) {
                instance = MessagesDBHelper(context)
            }
            return instance as MessagesDBHelper
        }

        val DB_NAME = "messages.db"
        /**
         * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases, which
         * wipes both tables.
         */
        val DB_VERSION = 6
    }
}
