/*
 * Sends user data, events and the Firebase messaging token to the server. updateUserInfo stores
 * the data in the user configuration before handing it to NetworkSender. sendEvent posts through
 * the user API with the stored user id and reports the outcome to an optional listener.
 * sendFCMTokenToServer wraps the token from getFCMToken in a TokenDTO.
 */
package com.ixrevo.managers

import com.google.firebase.iid.FirebaseInstanceId
import com.ixrevo.configuration.Configuration
import com.ixrevo.network.NetworkManager
import com.ixrevo.network.NetworkSender
import com.ixrevo.services.model.EventDTO
import com.ixrevo.services.model.TokenDTO
import com.ixrevo.services.model.UpdateUserDTO
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ixrevo.com.comutils.extensions.logd

object UserInfoManager {

    const val TAG = "UserInfoManager"

    interface IUpdateUserInfo {
        fun onFailure(errCode : Int, error: String)
        fun onSuccess(response: Response<Any>?)
    }

    fun updateUserInfo(updateUserDTO: UpdateUserDTO) {
        val config = Configuration.getInstance()
        config.userConfig.storeUserData(updateUserDTO)
        NetworkSender.getInstance().sendUserInfoToServer(updateUserDTO)
    }

    fun sendEvent(eventDto : EventDTO, listener : IUpdateUserInfo? = null) {
        NetworkManager.getInstance().userApiManager.sendEvent(Configuration.getInstance().userConfig.userId, eventDto, object : Callback<Any> {
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                // Transport failures reach the listener with code -1 and the throwable's text;
                // with no listener the result is dropped.
                listener?.onFailure(-1, t.toString())
            }

            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                // Every HTTP response, error statuses included, goes to onSuccess, so the listener
                // must check the response itself.
                listener?.onSuccess(response)
            }
        })
    }

    fun sendFCMTokenToServer() {
        logd(this, TAG, "Send fcm token")
        NetworkSender.getInstance().sendFCMToken(TokenDTO().apply { phoneToken = getFCMToken()})
    }

    fun getFCMToken() : String? {
        return FirebaseInstanceId.getInstance().token
    }
}
