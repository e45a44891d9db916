/*
 * Routes log messages to Android's Log, filtered by shouldShowLogs and logLevel, and appends each
 * one to a daily file under storageDirectory when shouldWriteToFile is set. Every public level
 * method hands the message to writeToFile, which creates the day's file and, when it creates a new
 * one, deletes the file dated five days earlier. getLogsContent and zipFolder read that same
 * directory back for export. storageDirectory must be set before file writing is turned on or an
 * export runs, because the notNull delegate throws if it is read unset.
 */
package ixrevo.com.comutils.logger

import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.properties.Delegates

import ixrevo.com.comutils.extensions.formattedDate

object Logger {

    enum class Level {
        ERROR, WARNING, INFO, DEBUG
    }

    /**
     * Gates only console output; file output is gated separately by shouldWriteToFile and each
     * call's writeToFile argument.
     */
    @JvmStatic var shouldShowLogs = false
    @JvmStatic var shouldWriteToFile = false
    @JvmStatic var storageDirectory by Delegates.notNull<String>()
    @JvmStatic var packageName by Delegates.notNull<String>()
    @JvmStatic var TAG = "IxrevoLog"
    /**
     * Console output by level: ERROR shows only e, WARNING adds w, INFO adds i, and DEBUG shows
     * all four.
     */
    @JvmStatic var logLevel = Level.ERROR

    /**
     * Recomputed on each read, so writes move to a new file when the date changes, e.g.
     * Logs_20240110.log.
     */
    @JvmStatic val logFileName get() = "Logs_${formattedDate("yyyyMMdd")}.log"

    @JvmStatic @JvmOverloads fun d(tag: String? = TAG, text: String, writeToFile: Boolean = true) {
        if(shouldShowLogs && logLevel == Level.DEBUG ) {
            Log.d(tag, text)
        }
        // File writing ignores logLevel, so a debug message is still written to the file under the
        // default ERROR level.
        if(writeToFile) {
            writeToFile("D", tag, text)
        }
    }

    @JvmStatic @JvmOverloads fun e(tag: String? = TAG, text: String, writeToFile: Boolean = true) {
        if(shouldShowLogs) {
            Log.e(tag, text)
        }
        if(writeToFile) {
            writeToFile("E", tag, text)
        }
    }

    @JvmStatic @JvmOverloads fun i(tag: String? = TAG, text: String, writeToFile: Boolean = true) {
        if(shouldShowLogs) {
            when(logLevel) {
                Level.INFO -> {Log.i(tag, text)}
                Level.DEBUG -> {Log.i(tag, text)}
                else -> {}
            }
        }
        if(writeToFile) {
            writeToFile("I", tag, text)
        }
    }

    @JvmStatic @JvmOverloads fun w(tag: String? = TAG, text: String, writeToFile: Boolean = true) {
        if(shouldShowLogs) {
            when(logLevel) {
                Level.ERROR -> {}
                else -> Log.w(tag, text)
            }
        }
        if(writeToFile) {
            writeToFile("W", tag, text)
        }
    }

    private fun writeToFile(level: String, tag: String?, text: String) {
        if(shouldWriteToFile) {
            val currentDate = formattedDate("MM-dd hh:mm:ss.SSS")
            // A line looks like "01-10 03:04:05.123 2-main/E/IxrevoLog: text"; hh gives a 12-hour
            // clock with no AM/PM marker.
            val msg = "$currentDate ${Thread.currentThread().id}-${Thread.currentThread().name}/$level/$tag: $text\n"
            val file = File(storageDirectory, logFileName)
            try {
                // createNewFile returns true only when the file did not exist, so cleanup runs on
                // the first write of each day and targets only the one file dated exactly five
                // days back.
                if( file.createNewFile()) {
                    deleteOld()
                }
                file.appendText(msg)
            } catch (ex: Exception) {
                // Failures in writing are reported through e() without writing to the file again.
                e("Logger", "Faild to write file ${ex.localizedMessage}", false)
            }
        }
    }

    private fun deleteOld() {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, -5)
        val fileNameToDelete = "Logs_${formattedDate("yyyyMMdd", cal.time)}.log"
        val fileToDelete = File(storageDirectory, fileNameToDelete)
        // Deleted now. With today 20240110, the target is Logs_20240105.log.
        fileToDelete.delete()
    }

    /**
     * Returns the concatenated content of the log files, reading further files
     * only while less than 1,000,000 bytes have been collected.
     */
    @JvmStatic
    fun getLogsContent(): ByteArray {
        val rootDirectory = File(storageDirectory)
        val files = rootDirectory.listFiles()
        // The names are Logs_yyyyMMdd, so descending name order is also newest-first date order.
        if (files.size > 1) {
            // Sort the array from newer to older
            files.sortWith( Comparator<File> { o1, o2 -> compareValues(o2.name, o1.name) })
        }
        // This goes through d with file writing enabled, so it is appended to today's log before
        // the files are read.
        d("", "Read files from directory: ${rootDirectory.name}")
        var logAttachment: ByteArray = ByteArray(0)
        for (logFile in files) {
            // The limit is checked before each read, so the total can pass it: 900,000 bytes plus
            // a 500,000-byte file returns 1,400,000.
            if(logAttachment.size < 1000000) {
                logAttachment += logFile.readBytes()
            }
        }
        return logAttachment
    }

    @JvmStatic
    fun zipFolder(outZipPath: String) : Boolean {
        return try {
            val fileOutputStream = FileOutputStream(outZipPath)
            val zoStream = ZipOutputStream(fileOutputStream)
            val rootDirectory = File(storageDirectory)
            val files = rootDirectory.listFiles()
            // Filter all files that should be attached
            val filteredFiles = files.filter { it.name.contains(".log") }
            d("", "Zip directory: ${rootDirectory.name}")
            for (i in filteredFiles.indices) {
                d("", "Adding file: ${filteredFiles[i].name}")
                val buf = ByteArray(1024)
                val inStream = FileInputStream(filteredFiles[i])
                zoStream.putNextEntry(ZipEntry(filteredFiles[i].name))
                // read returns -1 at end of stream, which ends the copy loop.
                var bytesRead = inStream.read(buf)
                while (bytesRead > 0) {
                    zoStream.write(buf, 0, bytesRead)
                    bytesRead = inStream.read(buf)
                }
                zoStream.closeEntry()
                inStream.close()
            }
            zoStream.close()
            return true
        } catch (ex: IOException) {
            // Only IOException is caught here, and the false result tells the caller that no
            // complete archive was written.
            e(text = ex.message!!)
            return false
        }
    }

}
