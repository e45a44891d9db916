/*
 * Runs phone-number registration in two server calls and reports each result to the registered
 * listeners. sendRegistrationRequest posts the number and, on success, stores the PENDING state
 * and that number. sendOTPVerificationRequest then sends the code with the stored number and
 * device details, and on success saves the tokens, the REGISTERED state and the user id, pushes
 * the FCM token and starts SyncService. So verification depends on an earlier successful
 * registration call. unregisterUser and clearAllDataAndQuit are separate exits that wipe local
 * state, the first by relaunching the app and the second by clearing its data.
 */
package com.ixrevo.managers

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import com.ixrevo.communication.CommunicationManager
import com.ixrevo.configuration.Configuration
import com.ixrevo.configuration.UserConfig
import com.ixrevo.network.NetworkManager
import com.ixrevo.services.SyncService
import com.ixrevo.services.model.DeviceInfoDTO
import com.ixrevo.services.model.PhoneRegistrationDTO
import com.ixrevo.services.model.PhoneVerificationTokenDTO
import com.ixrevo.services.model.VerifyLoginResponseDTO
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import java.net.HttpURLConnection
import java.util.concurrent.CopyOnWriteArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ixrevo.com.comutils.bluetooth.database.MessagesDBHelper
import ixrevo.com.comutils.extensions.loge
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logw

object RegistrationManager {

    const val TAG = "RegistrationManager"
    const val LOGOUT = "LOGOUT"

    /**
     * A copy-on-write list makes each notify loop walk a snapshot, so a listener may register or
     * unregister itself from inside a callback without a ConcurrentModificationException.
     */
    private val listeners: CopyOnWriteArrayList<IRegistrationListener> by lazy {
        CopyOnWriteArrayList<IRegistrationListener>()
    }

    /**
     * The errorCode passed to the fail callbacks is either the HTTP status or -1 for a transport
     * failure.
     */
    interface IRegistrationListener {
        fun onPhoneNumberSendSuccess()
        fun onPhoneNumberSendFail(errorCode: Int, errMessage: String)
        fun onVerificationSuccess()
        fun onVerificationFail(errorCode: Int, errMessage: String)
    }

    /**
     * API call on register user
     */
    fun sendRegistrationRequest(number: String) {

        logd(this, TAG, "sendRegistrationRequest :$number")
        val dto = PhoneRegistrationDTO()
        dto.phoneNum = number
        // The Callback is typed Any because the response body is never read; only the HTTP success
        // status matters.
        NetworkManager.getInstance().userApiManager.registerUser(dto, object : Callback<Any> {
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                logd(this, TAG, t.toString())
                // -1 matches no case in notifyRegistrationError, so listeners get the general
                // network error text.
                notifyRegistrationError(-1)
            }

            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                if (response?.isSuccessful == true) {
                    // The number is stored here because sendOTPVerificationRequest reads it back
                    // from the configuration rather than taking it as a parameter.
                    Configuration.getInstance().userConfig.storeRegistrationState(UserConfig.PENDING)
                    Configuration.getInstance().userConfig.storeUserPhoneNumber(dto.phoneNum)
                    for (listener in listeners) {
                        listener.onPhoneNumberSendSuccess()
                    }
                    logd(this, TAG, "sendRegistrationRequest $response")

                } else if (response != null) {
                    notifyRegistrationError(response.code())
                    logw(this, TAG, "sendOTPVerificationRequest ${response.message()}")
                }
            }
        })
    }

    /**
     * Maps the status code to a user-facing string. For example, 403 gives the forbidden text, 401
     * the not-authorized text, 404 the not-found text, and 500 or -1 the general error. Listeners
     * get both the raw code and the text.
     */
    private fun notifyRegistrationError(statusCode: Int) {
        val errDescription: String
        when (statusCode) {
            HttpURLConnection.HTTP_FORBIDDEN ->
                // 403 Forbidden
                // Client does not have access rights to the content
                errDescription = MyApp.instance.getString(R.string.phone_number_validation_error_forbidden)
            HttpURLConnection.HTTP_UNAUTHORIZED ->
                // 401 Unauthorized
                // Client must authenticate itself to get the requested response
                errDescription = MyApp.instance.getString(R.string.registration_error_number_not_authorized)
            HttpURLConnection.HTTP_NOT_FOUND ->
                // 404 not found
                // resource not found
                errDescription = MyApp.instance.getString(R.string.registration_error_number_not_found)
            else ->
                // General Error
                errDescription = MyApp.instance.getString(R.string.network_general_error)
        }
        for (listener in listeners) {
            listener.onPhoneNumberSendFail(statusCode, errDescription)
        }
    }

    /**
     * API call on verify user
     */
    fun sendOTPVerificationRequest(otpCode: String) {
        logd(this, TAG, "sendOTPVerificationRequest")
        val dto = PhoneVerificationTokenDTO()
        dto.verificationCode = otpCode
        dto.phoneNum = Configuration.getInstance().userConfig.getUserPhoneNumber()

        val deviceInfo = DeviceInfoDTO()
        deviceInfo.manufacturer = Build.MANUFACTURER
        deviceInfo.model = Build.MODEL
        // If the package lookup fails, versionName is left unset and the request is still sent.
        try {
            deviceInfo.versionName =
                    MyApp.instance.packageManager.getPackageInfo(MyApp.instance.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            loge(deviceInfo, TAG, e.localizedMessage)
        }
        deviceInfo.androidSDKVersion = Build.VERSION.SDK_INT

        dto.deviceInfo = deviceInfo

        NetworkManager.getInstance().userApiManager.verifyUser(dto, object : Callback<VerifyLoginResponseDTO> {
            // A transport failure has no HTTP status, so -1 is passed with the general network error.
            override fun onFailure(call: Call<VerifyLoginResponseDTO>?, t: Throwable?) {
                for (listener in listeners) {
                    listener.onVerificationFail(-1, MyApp.instance.getString(R.string.network_general_error))
                }
            }

            override fun onResponse(call: Call<VerifyLoginResponseDTO>?, response: Response<VerifyLoginResponseDTO>?) {
                if (response?.isSuccessful == true) {
                    // The tokens and access credentials are saved before any listener hears of
                    // success, so the callbacks can already use them.
                    Configuration.getInstance().token.idToken = response.body()?.tokens?.idToken
                    Configuration.getInstance().token.accessToken = response.body()?.tokens?.accessToken
                    Configuration.getInstance().token.refreshToken = response.body()?.tokens?.refreshToken
                    Configuration.getInstance().token.generatedAccessUser = response.body()?.generatedAccessUser
                    Configuration.getInstance().token.generatedAccessKey = response.body()?.generatedAccessKey


                    // Listeners are notified before the REGISTERED state and the user id are
                    // stored below.
                    for (listener in listeners) {
                        listener.onVerificationSuccess()
                    }
                    Configuration.getInstance().userConfig.storeRegistrationState(UserConfig.REGISTERED)
                    val userId = response.body()!!.uid
                    Configuration.getInstance().userConfig.storeUserId(userId)

                    // This call comes after the user id has been stored.
                    UserInfoManager.sendFCMTokenToServer()
                    logd(this, TAG, "sendOTPVerificationRequest: $response")
                    // The "sync_cigarettes" action starts the first sync after login. From API 26
                    // on, startForegroundService requires the service to call startForeground soon
                    // after it starts.
                    val intent = Intent(MyApp.instance, SyncService::class.java)
                    intent.action = "sync_cigarettes"
                    ContextCompat.startForegroundService(MyApp.instance, intent)
                } else if (response != null) {
                    logw(this, TAG, "sendOTPVerificationRequest ${response.message()}")
                    // Whatever the status code, listeners receive the same fixed "Wrong
                    // verification code" text.
                    notifyOTPVerificationError(response.code())
                }
            }
        })
    }

    /**
     * Clears the user configuration, disconnects communication and clears the message database, in
     * that order, then relaunches the app's launch activity. FLAG_ACTIVITY_CLEAR_TASK removes the
     * existing task, and the LOGOUT extra lets the launched activity tell a logout restart from a
     * normal start.
     */
    fun unregisterUser()
    {
        Configuration.getInstance().userConfig.clear()
        CommunicationManager.getInstance().disconnect()
        MessagesDBHelper.getInstance(MyApp.instance).clearData()
        val pm = MyApp.instance.baseContext.packageManager
        val mStartActivity = pm.getLaunchIntentForPackage(MyApp.instance.baseContext.packageName)
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        mStartActivity.putExtra(LOGOUT, true)
        MyApp.instance.startActivity(mStartActivity)
    }
    fun clearAllDataAndQuit() {
        try {
            // From KITKAT on, ActivityManager.clearApplicationUserData wipes the app's data and
            // kills its process. Older versions run the "pm clear" shell command for the package
            // instead. Any exception is printed and swallowed.
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
            {
                (MyApp.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData() // note: it has a return value!
            }
            else
            {
                val packageName = MyApp.instance.applicationContext.packageName
                val runtime = Runtime.getRuntime()
                runtime.exec("pm clear $packageName")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notifyOTPVerificationError(statusCode: Int) {
        for (listener in listeners) {
            listener.onVerificationFail(statusCode, "Wrong verification code")
        }
    }

    /**
     * CopyOnWriteArrayList allows duplicates, so a listener added twice is notified twice, and
     * each unregisterListener call removes only one occurrence.
     */
    fun registerListener(listener: IRegistrationListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: IRegistrationListener) {
        listeners.remove(listener)
    }
}
