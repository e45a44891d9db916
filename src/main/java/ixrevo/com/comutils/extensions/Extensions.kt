package ixrevo.com.comutils.extensions

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.math.pow
import kotlin.math.roundToInt
import ixrevo.com.comutils.logger.Logger

/**
 * Logs a debug message to the Logger utility.
 *
 * @param tag The tag to associate with the log message. Defaults to "ComUtils".
 * @param message The message to log.
 */
fun Any.logd(tag: String = "ComUtils", message: String){
    Logger.d(tag = tag, text = message)
}

/**
 * Logs an informational message to the Logger utility.
 *
 * @param tag The tag to associate with the log message. Defaults to "ComUtils".
 * @param message The message to log.
 */
fun Any.logi(tag: String = "ComUtils", message: String){
    Logger.i(tag = tag, text = message)
}

/**
 * Logs an error message to the Logger utility.
 *
 * @param tag The tag to associate with the log message. Defaults to "ComUtils".
 * @param message The message to log.
 */
fun Any.loge(tag: String = "ComUtils", message: String){
    Logger.e(tag = tag, text = message)
}

/**
 * Logs a warning message to the Logger utility.
 *
 * @param tag The tag to associate with the log message. Defaults to "ComUtils".
 * @param message The message to log.
 */
fun Any.logw(tag: String = "ComUtils", message: String){
    Logger.w(tag = tag, text = message)
}

/** The same logs called with the object first, as logd(this, TAG, message). */
@JvmName("logdOf") fun logd(obj: Any?, tag: String, message: String) = Logger.d(tag = tag, text = message)
@JvmName("logiOf") fun logi(obj: Any?, tag: String, message: String) = Logger.i(tag = tag, text = message)
@JvmName("logeOf") fun loge(obj: Any?, tag: String, message: String) = Logger.e(tag = tag, text = message)
@JvmName("logwOf") fun logw(obj: Any?, tag: String, message: String) = Logger.w(tag = tag, text = message)

/**
 * Formats a given date using a specified format string.
 *
 * This function formats a `Date` object using the specified format string and returns the formatted date as a string.
 *
 * @param format The format string to use for formatting the date.
 * @param time The `Date` object to format. If not provided, the current date and time will be used.
 * @return The formatted date as a string.
 */
@JvmOverloads
fun formattedDate(format: String, time: Date? = Calendar.getInstance().time): String{
    // The pattern is interpreted with the device locale, so month and day names follow the user's
    // language; the default time is taken once per call, when the argument is evaluated.
    return SimpleDateFormat(format, Locale.getDefault()).format(time)
}

/**
 * Displays a toast message on the main thread.
 *
 * This function posts the toast message to the main thread's message queue, ensuring that it is displayed on the UI thread.
 *
 * @param text The message to display in the toast.
 * @param duration The duration for which the toast will be displayed. Defaults to `Toast.LENGTH_SHORT`.
 * @return `true` if the message was successfully posted to the main thread's message queue, `false` otherwise.
 */
fun Context.toast(text: String, duration: Int = Toast.LENGTH_SHORT) = Handler(Looper.getMainLooper()).post{Toast.makeText(this, text, duration).show()}

/**
 * Converts a byte array to an integer or returns `null` if the conversion fails.
 *
 * This function converts a byte array to a string and then attempts to convert the string to an integer.
 * If the conversion is successful, it returns the integer value; otherwise, it returns `null`.
 *
 * @return The integer value represented by the byte array, or `null` if the conversion fails.
 */
fun ByteArray.toIntOrNull(): Int? {
    // Each byte is widened to a char on its own, so only single-byte ASCII digits parse; for
    // example the bytes 0x31 0x32 give "12" and then 12.
    var bytesAsString = ""
    for(byte in this)
        bytesAsString += byte.toChar()

    // An empty array gives an empty string, which yields null rather than zero.
    return bytesAsString.toIntOrNull()
}

/**
 * Computes the checksum of a byte array.
 *
 * This function calculates the CRC32 checksum of the byte array and returns the checksum value as a string.
 *
 * @return The CRC32 checksum of the byte array as a string.
 */
fun ByteArray.checkSum(): String{
    val checkSum = CRC32()
    checkSum.update(this)
    // The CRC32 value is an unsigned 32-bit number held in a Long, so the string is never negative
    // and ranges from "0" to "4294967295".
    return checkSum.value.toString()
}

/**
 * Executes a lambda expression on the UI thread.
 *
 * This function allows executing a block of code on the UI thread using a Handler.
 *
 * @param runnable The lambda expression to execute on the UI thread.
 */
fun Any.executeOnUiThread(runnable: () -> Unit) {
    // A new Handler on the main looper is made per call; the block runs later, never inline, even
    // when called from the UI thread.
    Handler(Looper.getMainLooper()).post(runnable)
}

/**
 * Compresses a byte array using GZIP compression.
 *
 * This function compresses the byte array using GZIP compression and returns the compressed byte array.
 *
 * @return The compressed byte array.
 */
fun ByteArray.zip(): ByteArray{
    val byteArrayOutputStream = ByteArrayOutputStream()
    val gzipOutputStream = GZIPOutputStream(byteArrayOutputStream)
    gzipOutputStream.write(this)
    // Closing the GZIP stream writes the trailer; reading the buffer before this would give
    // truncated, unreadable output.
    gzipOutputStream.close()
    byteArrayOutputStream.close()
    return byteArrayOutputStream.toByteArray()
}

/**
 * Decompresses a byte array compressed using GZIP compression.
 *
 * This function decompresses a byte array using GZIP decompression and returns the decompressed byte array.
 *
 * @return The decompressed byte array.
 */
fun ByteArray.unzip(): ByteArray{
    val gzipInputStream = GZIPInputStream(ByteArrayInputStream(this))
    val byteArrayOutputStream = ByteArrayOutputStream()
    var theNextInt = 0
    // Reading one byte at a time until -1 marks the end of the decompressed data; a buffer that is
    // not valid GZIP makes the constructor or read throw.
    while(theNextInt != -1){
        theNextInt = gzipInputStream.read()
        if(theNextInt != -1)
            byteArrayOutputStream.write(theNextInt)
    }
    gzipInputStream.close()
    byteArrayOutputStream.close()
    return byteArrayOutputStream.toByteArray()
}

/**
 * Retrieves the shared preferences editor for the default shared preferences.
 *
 * This function retrieves the editor for the default shared preferences of the given `Context`.
 *
 * @return The editor for the default shared preferences.
 */
fun Context.getEditor(): SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(this).edit()

/**
 * Retrieves the shared preferences instance for the default shared preferences.
 *
 * This function retrieves the default shared preferences instance associated with the given `Context`.
 *
 * @return The shared preferences instance.
 */
fun Context.getPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

/** getEditor() and getPrefs() as properties (Java keeps calling the functions above). */
val Context.editor: SharedPreferences.Editor @JvmName("editorOf") get() = getEditor()
val Context.prefs: SharedPreferences @JvmName("prefsOf") get() = getPrefs()

/**
 * Checks if all permissions in the given array are granted.
 *
 * This function checks if all the permissions specified in the array are granted using `ContextCompat.checkSelfPermission`.
 *
 * @param permissions The array of permissions to check.
 * @param context The `Context` used to check permissions.
 * @return `true` if all permissions are granted, `false` otherwise.
 */
fun hasAllPermissions(permissions: Array<String>, context: Context): Boolean{
    // Returns on the first denied permission; an empty array counts as all granted.
    for(permission in permissions){
        if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            return false
    }

    return true
}

@JvmName("hasAllPermissionsOf")
fun Array<String>.hasAllPermissions(context: Context): Boolean = hasAllPermissions(this, context)

/**
 * Retrieves a list of permissions that are not granted from the given array.
 *
 * This function iterates through the array of permissions and checks if each one is granted using `ContextCompat.checkSelfPermission`.
 * It returns a list of permissions that are not granted.
 *
 * @param permissions The array of permissions to check.
 * @param context The `Context` used to check permissions.
 * @return A list of permissions that are not granted.
 */
fun getMissingPermissionsList(permissions: Array<String>, context: Context): ArrayList<String>{
    // Order follows the input array, and a permission listed twice is added twice.
    val missingPermissionsList: ArrayList<String> = arrayListOf()

    for(permission in permissions){
        if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            missingPermissionsList.add(permission)
    }

    return missingPermissionsList
}

/**
 * Cuts the given number of decimals from a Double value.
 *
 * This function rounds and cuts the Double value to the specified number of decimals.
 *
 * @param numOfDecimals The number of decimals to keep.
 * @return The Double value with the specified number of decimals.
 */
fun Double.cutDecimals(numOfDecimals: Int): Double{
    // Rounds half up rather than truncating: 2.345 with 2 decimals gives 234.5, then 235, then
    // 2.35. roundToInt caps at Int range, so large values times the scale are clamped, and NaN
    // throws.
    return (((this * 10.0.pow(numOfDecimals)).roundToInt().toDouble()) / 10.0.pow(numOfDecimals))
}

/**
 * Cuts the given number of decimals from a Float value.
 *
 * This function rounds and cuts the Float value to the specified number of decimals.
 *
 * @param numOfDecimals The number of decimals to keep.
 * @return The value as a Double with the specified number of decimals.
 */
fun Float.cutDecimals(numOfDecimals: Int): Double{
    // The Float is widened before scaling, so its binary error carries into the Double result.
    return (((this * 10.0.pow(numOfDecimals)).roundToInt().toDouble()) / 10.0.pow(numOfDecimals))
}

/**
 * Hides the soft keyboard for the current activity.
 *
 * This function hides the soft keyboard for the current activity if it is currently visible.
 */
fun Activity.hideSoftKeyboard(){
    // Falls back to a new unattached View when nothing has focus; its window token is then null.
    val view: View = currentFocus ?: View(this)

    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideSoftKeyboardOf")
fun hideSoftKeyboard(activity: Activity) = activity.hideSoftKeyboard()

/**
 * Converts a Float value to pixels.
 *
 * This function converts a Float value to pixels based on the display density of the specified context.
 *
 * @param context The context used to retrieve display density information.
 * @return The Float value converted to pixels.
 */
inline fun Float.toPixel(context: Context): Float{
    return this.times(context.resources.displayMetrics.density)
}

/**
 * Converts an Int value to pixels.
 *
 * This function converts an Int value to pixels based on the display density of the specified context.
 *
 * @param context The context used to retrieve display density information.
 * @return The Int value converted to pixels.
 */
inline fun Int.toPixel(context: Context): Int{
    // Rounds to the nearest pixel, so 1 at density 1.5 becomes 2, and small non-zero values can
    // become 0.
    return (this * context.resources.displayMetrics.density).roundToInt()
}

@JvmName("toPixelOf")
fun toPixel(value: Int, context: Context): Int = value.toPixel(context)

/**
 * Throws an IllegalArgumentException with the specified error message.
 *
 * This function logs the error message using `Logger.e` and then throws an `IllegalArgumentException` with the provided error message.
 *
 * @param tag The tag used for logging. Defaults to "IllegalArgumentException failure".
 * @param errorMessage The error message included in the exception.
 */
fun fail(tag: String = "IllegalArgumentException failure", errorMessage: String): Nothing{
    Logger.e(tag = tag, text = errorMessage)
    // The message combines tag and text as "tag:message", so the thrown message matches the logged
    // pair.
    throw IllegalArgumentException("$tag:$errorMessage")
}

/** fail with the receiver as the tag, as "Tag".fail(message). */
@JvmName("failOf")
fun String.fail(errorMessage: String): Nothing = fail(this, errorMessage)

/**
 * Splits the ByteArray into a sub-ByteArray defined by the specified indices.
 *
 * @param start The starting index of the sub-ByteArray.
 * @param end The ending index of the sub-ByteArray. If not provided, defaults to the last index of the ByteArray.
 * @return A new ByteArray containing the elements between the specified indices.
 */
@JvmOverloads
fun ByteArray.split(start: Int, end: Int = this.size - 1): ByteArray = this.sliceArray(start..end)

// Build versions and Android related.
fun isVersionAbove(version: Int): Boolean = Build.VERSION.SDK_INT >= version

/**
 * Vibrates the device with the given pattern.
 *
 * @param context The context used to obtain the vibrator service.
 * @param mVibratePattern The vibration pattern array.
 */
fun vibrate(context: Context, mVibratePattern: LongArray){
    // The service is fetched on the calling thread, while the vibration itself runs on the main
    // thread.
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    Handler(Looper.getMainLooper()).post {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Amplitudes alternate off and default, one for each timing of the pattern.
            val mAmplitudes = IntArray(mVibratePattern.size) { if (it % 2 == 0) 0 else VibrationEffect.DEFAULT_AMPLITUDE }
            if (vibrator.hasAmplitudeControl()) {
                // A repeat index of -1 plays the pattern once without looping.
                val effect = VibrationEffect.createWaveform(mVibratePattern, mAmplitudes, -1)
                vibrator.vibrate(effect)
            }else
                vibrator.vibrate(mVibratePattern, -1)
        }else
            vibrator.vibrate(mVibratePattern, -1)
    }
}

/**
 * Gets the time zone string for the current time.
 *
 * This method retrieves the time zone string for the current time in the default time zone.
 *
 * @return The time zone string for the current time in the default time zone.
 */
fun getTimeZone(): String = formattedDate("Z")

/**
 * Converts a boolean to a byte.
 *
 * This extension function converts a boolean to a byte, where `true` is converted to `1` and `false` is converted to `0`.
 *
 * @return The byte representation of the boolean value.
 */
fun Boolean.toByte(): Byte = if(this)(1).toByte() else (0).toByte()
