/*
 * When the Firebase instance ID token is refreshed and the user config says the user is
 * registered, this calls UserInfoManager.sendFCMTokenToServer; a null token or an unregistered
 * user sends nothing.
 */
package com.ixrevo.smokebeat.receivers

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.ixrevo.configuration.Configuration
import com.ixrevo.managers.UserInfoManager
import ixrevo.com.comutils.extensions.logd

class FirebaseListenerService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        logd(this, "FirebaseListenerService", "onTokenRefresh")
        if (Configuration.getInstance().userConfig.isRegistered) {
            val refreshedToken = FirebaseInstanceId.getInstance().token
            refreshedToken.apply { if (refreshedToken != null) UserInfoManager.sendFCMTokenToServer() }
        }    }
}
