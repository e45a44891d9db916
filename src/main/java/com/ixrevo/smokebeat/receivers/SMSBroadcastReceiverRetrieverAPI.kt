package com.ixrevo.smokebeat.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import ixrevo.com.comutils.logger.Logger

class SMSBroadcastReceiverRetrieverAPI: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            // Extras and status are force-unwrapped and cast, so an intent missing them crashes;
            // only SUCCESS is handled, others are ignored.
            val extras = intent.extras!!
            val status = extras[SmsRetriever.EXTRA_STATUS] as Status

            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get SMS message contents
                    val smsMessage: String = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    // Extract one-time code from the message and complete verification
                    extractCodeAndVerify(smsMessage, context)

                }
            }
        }

    }

    fun extractCodeAndVerify(incommingMsg: String, context: Context){

        // Takes the text after the first ": " as the code; a message without ": " is ignored, and
        // any later ": " truncates the code.
        val otp = incommingMsg.split(": ").getOrNull(1) ?: return
        Logger.d("CM", "The code is: $otp")
        // The code is delivered only within this process through a local broadcast keyed by
        // OTP_RECEIVED_ACTION with extra OTP_CODE.
        val intent = Intent(OTP_RECEIVED_ACTION)
        intent.putExtra(OTP_CODE, otp)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }



    companion object {
        val OTP_RECEIVED_ACTION = "otp_received"
        val OTP_CODE = "otp"

    }
}
