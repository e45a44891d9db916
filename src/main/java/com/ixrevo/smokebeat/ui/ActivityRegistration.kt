/*
 * Drives sign-up by phone number. On launch, a user who already finished registration is sent on
 * to device pairing, the questionnaire or the main screen; a user who has not is pointed at the
 * production server. While the activity is resumed, it listens to RegistrationManager and shows
 * the phone-entry or the code-entry fragment according to the stored registration status. An SMS
 * retriever receiver is registered while a code is awaited and is dropped on pause. Results from
 * the pairing and questionnaire screens chain into each other until both are done, and then the
 * main screen opens.
 */
package com.ixrevo.smokebeat.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.widget.TextView

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnSuccessListener
import com.ixrevo.communication.CommunicationManager
import com.ixrevo.configuration.Configuration
import com.ixrevo.configuration.UserConfig
import com.ixrevo.managers.RegistrationManager
import com.ixrevo.network.NetworkManager
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.managers.RefreshTokenManager
import com.ixrevo.smokebeat.receivers.SMSBroadcastReceiverRetrieverAPI
import com.ixrevo.smokebeat.utils.GeneralUtils
import com.ixrevo.ui.FirstQuestionerActivity
import com.ixrevo.ui.MainActivityNew

import ixrevo.com.comutils.extensions.logi
import ixrevo.com.comutils.extensions.logw

class ActivityRegistration : BaseActivity(),
    InsertPhoneFragment.OnFragmentInteractionListener, VerifyCodeFragment.OnFragmentInteractionListener
    , RegistrationManager.IRegistrationListener {

    // Registered on the application instance rather than on the activity, so onPause must
    // unregister it through that same MyApp instance; null means no receiver is currently
    // registered.
    private var smsBroadcastReceiver: SMSBroadcastReceiverRetrieverAPI? = null
    // The number the fragments are created with: taken from saved state first, then from the
    // stored user config when still empty, and replaced by whatever the user submits.
    private var phoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Routing for a user who already finished registration: with stored user data and a
        // defined communication the main screen opens, with data but no communication device
        // pairing opens, and without data the questionnaire opens.
        if (Configuration.getInstance().userConfig.isRegistered) {
            if (Configuration.getInstance().userConfig.isUserDataStored) {
                if (CommunicationManager.getInstance().isCommunicationDefined) {
                    startMainActivity(firstTime = true)
                } else {
                    startDeviceSelection()
                }
            } else {
                startQuestioner()
            }
        } else {
            // The production URL is both persisted and applied to NetworkManager, so the stored
            // value and the live one agree.
            Configuration.getInstance().userConfig.storeBaseUrl(getString(R.string.prod_env))
            NetworkManager.getInstance().setBaseUrl(getString(R.string.prod_env))
        }

        if (savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString(PHONE_NUMBER) ?: ""
        }

        // An empty result after restoring, or no saved state at all, falls back to the number kept
        // in the user config.
        if (phoneNumber.isEmpty()) {
            phoneNumber = Configuration.getInstance().userConfig.getUserPhoneNumber()
        }

        setContentView(R.layout.activity_registration)
        val linkTextView = findViewById<TextView>(com.solrofen.smokebeat.R.id.terms_and_conditions_link)
        // LinkMovementMethod makes the links inside these text views clickable.
        linkTextView.movementMethod = LinkMovementMethod.getInstance()
        val privacyPolicy = findViewById<TextView>(com.solrofen.smokebeat.R.id.privacy_policy_link)
        privacyPolicy.movementMethod = LinkMovementMethod.getInstance()
        findViewById<android.view.View>(R.id.fragment_container).setOnClickListener(RegistrationClickListener(this))
    }

    override fun onResume() {
        super.onResume()
        // The fragment is re-chosen on every resume, so a status stored while the activity was
        // paused is shown when it comes back.
        handleRegistrationState()
        RegistrationManager.registerListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putString(PHONE_NUMBER, phoneNumber)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in startSMSListner; clearing the field afterwards marks that
        // no receiver is held.
        if (smsBroadcastReceiver != null) {
            MyApp.instance.unregisterReceiver(smsBroadcastReceiver!!)
        }
        smsBroadcastReceiver = null
        RegistrationManager.unregisterListener(this)
    }

    private fun handleRegistrationState() {
        val userConfig = Configuration.getInstance().userConfig
        // If the fragment already shown matches the status, it is kept rather than replaced. For a
        // pending code, only the SMS listener is restarted, because onPause removed it.
        val fragment = supportFragmentManager.findFragmentByTag(TAG_CURRENT_FRAGMENT)
        if (fragment is InsertPhoneFragment) {
            if (userConfig.registrationStatus == UserConfig.UNREGISTERED)
                return
        } else if (fragment is VerifyCodeFragment) {
            if (userConfig.registrationStatus == UserConfig.PENDING) {
                startSMSListner()
                return
            }
        }
        val frag: Fragment
        val animateBackward: Boolean
        // Example: status PENDING while InsertPhoneFragment is shown falls through to here and is
        // replaced by VerifyCodeFragment with a forward animation. REGISTERED leaves the current
        // fragment, and any other value throws.
        when (userConfig.registrationStatus) {
            UserConfig.UNREGISTERED -> {
                animateBackward = true
                frag = InsertPhoneFragment.newInstance(phoneNumber = phoneNumber)
            }
            UserConfig.PENDING -> {
                animateBackward = false
                frag = VerifyCodeFragment.newInstance(phoneNumber = phoneNumber)
            }
            UserConfig.REGISTERED -> return

            else ->
                throw IllegalArgumentException("Unknown State " + userConfig.registrationStatus)
        }
        val ft = supportFragmentManager.beginTransaction()
        // The transition is set on the fragment before the replace is committed.
        setupTransition(frag, animateBackward)
        ft.replace(R.id.fragment_container, frag, TAG_CURRENT_FRAGMENT)
            .commit()
    }

    override fun sendRegistrationRequest(number: String) {
        this.phoneNumber = number
        // The SMS retriever is started before the request goes out, so it is already waiting when
        // the code message arrives.
        startSMSListner()
        RegistrationManager.sendRegistrationRequest(number = number)
    }

    override fun sendVerificationRequest(action: String, data: String?) {
        // RESEND_CODE_ACTION returns to phone entry rather than sending again. VERIFY_CODE_ACTION
        // needs non-null data, and a null code throws.
        when (action) {
            RESEND_CODE_ACTION -> goBackToRegistration()
            VERIFY_CODE_ACTION -> sendOTPVerification(data!!)
        }
    }

    private fun sendOTPVerification(code: String) {
        RegistrationManager.sendOTPVerificationRequest(otpCode = code)
    }

    private fun goBackToRegistration() {
        // Resetting the stored status to UNREGISTERED makes handleRegistrationState swap in
        // InsertPhoneFragment with the backward animation.
        Configuration.getInstance().userConfig.storeRegistrationState(UserConfig.UNREGISTERED)
        handleRegistrationState()
    }

    private fun startSMSListner() {
        // SmsRetriever waits for a matching message and delivers it as the SMS_RETRIEVED broadcast
        // that intentFilter matches; success is only logged.
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsRetriever()
        task.addOnSuccessListener(object : OnSuccessListener<Void> {
            override fun onSuccess(p0: Void?) {
                logi(TAG, "Sms retriever success")
            }

        })

        smsBroadcastReceiver = SMSBroadcastReceiverRetrieverAPI()
        MyApp.instance.registerReceiver(smsBroadcastReceiver, intentFilter)
    }

    private val intentFilter: IntentFilter
        get() = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")

    // Re-reads the stored status to move on to the next fragment.
    override fun onPhoneNumberSendSuccess() {
        handleRegistrationState()
    }

    // Without stored user data the questionnaire comes next, otherwise device pairing; token
    // refresh sending starts in both cases.
    override fun onVerificationSuccess() {
        if (Configuration.getInstance().userConfig.isUserDataStored) {
            startDeviceSelection()
        } else {
            startQuestioner()
        }
        RefreshTokenManager.getInstance().startRefreshTokenSending(MyApp.instance)
    }

    private fun startDeviceSelection() {
        startActivityForResult(
            Intent(this, DeviceConnectionActivity::class.java),
            CONNECT_WATCH
        )
    }
    private fun startQuestioner() {
        startActivityForResult(
            Intent(this, FirstQuestionerActivity::class.java),
            QUESTIONS
        )
    }

    // finish removes registration from the back stack, so Back from the main screen does not
    // return here.
    private fun startMainActivity(firstTime: Boolean = false) {
        startActivity(Intent(this, MainActivityNew::class.java))
        finish()
    }

    // Any result other than RESULT_OK from either screen closes registration. Example:
    // CONNECT_WATCH returning OK with no user data opens the questionnaire, and its OK then finds
    // communication defined and opens the main screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CONNECT_WATCH -> {
                    (MyApp.instance as MyApp).onRegistered()
                    if (Configuration.getInstance().userConfig.isUserDataStored) {
                        startMainActivity(true)
                    } else {
                        startQuestioner()
                    }
                }
                QUESTIONS -> {
                    if (resultCode == Activity.RESULT_OK) {
                        if (!CommunicationManager.getInstance().isCommunicationDefined) {
                            startDeviceSelection()
                        } else {
                            startMainActivity()
                        }
                    }
                }
            }
        } else {
            finish()
        }
    }

    // Failures are only logged, and the fragment on screen stays as it is.
    override fun onVerificationFail(errorCode: Int, errMessage: String) = logw(TAG, "onVerificationFail " + errMessage)

    override fun onPhoneNumberSendFail(errorCode: Int, errMessage: String) = logw(TAG, "onPhoneNumberSendFail " + errMessage)

    // Incremented by RegistrationClickListener; the environment dialog opens on every click after
    // the count passes MAX_CLICKS, that is from the sixth click on.
    internal var clickCount = 0
    internal val MAX_CLICKS = 5


    internal fun showRadioButtonDialog() {
        // Item positions must match the branches below and the indices returned by
        // selectedItemNumber.
        val radioButtonItems = arrayOf("Production", "Staging", "Dev", "Custom")

        AlertDialog.Builder(ContextThemeWrapper(this, R.style.MainAppTheme_NoActionBar_AppNoActionBarTheme))
            .setSingleChoiceItems(radioButtonItems, selectedItemNumber, DialogInterface.OnClickListener { di, i ->
                when (i) {
                    0 -> {
                        Configuration.getInstance().userConfig.storeBaseUrl(getString(R.string.prod_env))
                        NetworkManager.getInstance().setBaseUrl(getString(R.string.prod_env))
                    }
                    1 -> {
                        Configuration.getInstance().userConfig.storeBaseUrl(getString(R.string.stg_env))
                        NetworkManager.getInstance().setBaseUrl(getString(R.string.stg_env))
                    }
                    2 -> {
                        Configuration.getInstance().userConfig.storeBaseUrl(getString(R.string.dev_env))
                        NetworkManager.getInstance().setBaseUrl(getString(R.string.dev_env))
                    }
                    // Custom: the field is prefilled with the stored URL. On OK, the input passes
                    // through GeneralUtils.getRightUrl and the fixed API path is appended before
                    // the result is stored and applied.
                    3 -> {
                        val alertDialog = AlertDialog.Builder(this, R.style.MyDialogTheme)
                        val editText = TextInputEditText(this)
                        editText.setText(Configuration.getInstance().userConfig.storedBaseUrl)
                        editText.supportBackgroundTintList = ColorStateList.valueOf(this@ActivityRegistration.resources.getColor(R.color.primaryColor))
                        alertDialog.setView(editText)
                        alertDialog.setPositiveButton(android.R.string.ok
                        ) { _, _ ->
                            val s = editText.text.toString()
                            val rightUrl = GeneralUtils.getRightUrl(s)
                            Configuration.getInstance().userConfig.storeBaseUrl("$rightUrl/ixrevo/api/v1.0/")
                            NetworkManager.getInstance().setBaseUrl("$rightUrl/ixrevo/api/v1.0/")

                        }
                        alertDialog.setTitle(R.string.choose_environment)
                        alertDialog.show()
                    }
                }
                // The list dialog closes right after any choice, including Custom, whose own input
                // dialog stays open.
                di.dismiss()
            }).setTitle(R.string.select).show()
    }

    // Maps the stored URL to a list index for preselection. Any URL not exactly equal to one of
    // the three resources counts as Custom, index 3.
    private val selectedItemNumber: Int
        get() {
            val url = Configuration.getInstance().userConfig.storedBaseUrl
            return when (url) {
                getString(R.string.prod_env) -> 0
                getString(R.string.stg_env) -> 1
                getString(R.string.dev_env) -> 2
                else -> 3
            }
        }


    companion object {
        private const val TAG = "ActivityRegistration"
        private const val PHONE_NUMBER = "phone_number"
        private const val SMS_PERMISSION_REQ = 1111
        private const val TAG_CURRENT_FRAGMENT = "current"
        private const val RESEND_CODE_ACTION = "resend_code"
        private const val VERIFY_CODE_ACTION = "verify_code"
        /**
         * CONNECT_WATCH and QUESTIONS must differ so that onActivityResult can tell the two
         * screens' results apart.
         */
        const val CONNECT_WATCH = 3333
        const val QUESTIONS = 3334
    }
}
