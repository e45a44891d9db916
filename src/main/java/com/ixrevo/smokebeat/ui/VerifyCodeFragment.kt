/*
 * Runs the phone-verification step where the user enters the SMS code, and hands every request to
 * the host activity through OnFragmentInteractionListener rather than sending it itself. In
 * onResume the phone number is read from the arguments and shown, a resend click is wired up, a
 * local broadcast receiver is registered to fill in a received code, and a text watcher submits
 * the code once it is 4 characters long. The receiver and the watcher live only from onResume to
 * onPause, and the listener plus the RegistrationManager registration live from onAttach to
 * onDetach. Of the RegistrationManager callbacks, only a verification failure has an effect: it
 * shows its message under the code field.
 */
package com.ixrevo.smokebeat.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixrevo.managers.RegistrationManager
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.receivers.SMSBroadcastReceiverRetrieverAPI

import ixrevo.com.comutils.extensions.executeOnUiThread
import ixrevo.com.comutils.extensions.hideSoftKeyboard

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val PHONE_NUMBER = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 *
 */
class VerifyCodeFragment : Fragment(), RegistrationManager.IRegistrationListener {

    /**
     * These action strings are the first argument of sendVerificationRequest, so the host can tell
     * a resend request apart from a code submission.
     */
    companion object {
        const val RESEND_CODE = "resend_code"
        const val VERIFY_CODE = "verify_code"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param phoneNumber Phone Number of the user who sends verification request.
         * @param param2 Parameter 2.
         * @return A new instance of fragment VerifyCodeFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(phoneNumber: String = "", param2: String = "") =
            VerifyCodeFragment().apply {
                // onResume reads the number back under PHONE_NUMBER, and the default empty string
                // is what gets displayed and resent if no number is given.
                arguments = Bundle().apply {
                    putString(PHONE_NUMBER, phoneNumber)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    private var verificationCode: String? = null
    /**
     * Non-null only between onResume and onPause, and onPause relies on that to decide whether
     * there is anything to unregister.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Filled from the arguments on resume and sent back with resend requests, and it stays null
     * when the fragment has no arguments.
     */
    private var storedNumber: String? = null
    /** The code field's watcher added in onResume, removed in onPause. */
    private var codeWatcher: TextWatcher? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_verify_code, container, false)
    }

    @SuppressLint("StringFormatInvalid")
    override fun onResume() {
        super.onResume()
        this.arguments?.let {
            storedNumber = it.getString(PHONE_NUMBER)
            view!!.findViewById<TextView>(com.solrofen.smokebeat.R.id.we_send_msg).text = getString(R.string.sms_message, storedNumber.toString())
        }

        // Forwards RESEND_CODE with the stored number, and nothing happens if the fragment is
        // detached because the listener is then null.
        view!!.findViewById<TextView>(com.solrofen.smokebeat.R.id.resendCode).setOnClickListener {
            listener?.sendVerificationRequest(
                RESEND_CODE,
                storedNumber
            )
        }

        // Writing the received code into the field triggers the text watcher below, so an
        // automatically received code is submitted exactly like a typed one.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    SMSBroadcastReceiverRetrieverAPI.OTP_RECEIVED_ACTION -> {
                        view!!
                            .findViewById<TextInputEditText>(com.solrofen.smokebeat.R.id.otp_code)
                            .setText(intent.getStringExtra(SMSBroadcastReceiverRetrieverAPI.OTP_CODE))
                    }
                }
            }
        }

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it, and a context must be attached here.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
            broadcastReceiver!!,
            IntentFilter(SMSBroadcastReceiverRetrieverAPI.OTP_RECEIVED_ACTION)
        )

        view!!.findViewById<TextInputEditText>(com.solrofen.smokebeat.R.id.otp_code)
            .addTextChangedListener(object : TextWatcher {
                // Guards against submitting twice in a row: the change that reaches "1234" sends
                // and sets this to false. Any later change, including another one that lands on 4
                // characters, goes to the else branch and re-arms it.
                var shouldSend = true

                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        if (it.length == 4 && shouldSend) {
                            shouldSend = false
                            activity!!.hideSoftKeyboard()
                            view!!.findViewById<TextInputLayout>(com.solrofen.smokebeat.R.id.registration_otp_input_layout).error =
                                getString(R.string.send)
                            listener?.sendVerificationRequest(
                                VerifyCodeFragment.VERIFY_CODE,
                                it.toString()
                            )
                        } else {
                            shouldSend = true
                        }
                        // Runs after every change, so it also clears a failure message that
                        // onVerificationFail put on the field.
                        view!!.findViewById<TextInputLayout>(com.solrofen.smokebeat.R.id.registration_otp_input_layout).error =
                            null
                    }
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            }.also { codeWatcher = it }
            )
    }

    /**
     * Unregisters the receiver so codes that arrive while the fragment is paused are not written
     * into the view, and nulling it makes a second pause a no-op.
     */
    override fun onPause() {
        super.onPause()
        broadcastReceiver?.let {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(it)
            broadcastReceiver = null
        }
        // The next resume adds a new watcher, so this one goes, or each code would be sent once
        // per resume.
        view?.findViewById<TextInputEditText>(com.solrofen.smokebeat.R.id.otp_code)?.removeTextChangedListener(codeWatcher)
    }


    /**
     * action is RESEND_CODE or VERIFY_CODE, and data is the stored phone number or the entered
     * code respectively.
     */
    interface OnFragmentInteractionListener {

        fun sendVerificationRequest(action: String, data: String?)
    }

    private var listener: OnFragmentInteractionListener? = null

    /**
     * A host that does not implement the listener fails here at attach time instead of later on a
     * click, and this RegistrationManager registration is paired with the unregister in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnFragmentInteractionListener) {
            listener = context
            RegistrationManager.registerListener(this)
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        RegistrationManager.unregisterListener(this)
    }

    override fun onPhoneNumberSendSuccess() {
        // Does nothing.
    }

    override fun onPhoneNumberSendFail(errorCode: Int, errMessage: String) {
        // Does nothing.
    }

    override fun onVerificationSuccess() {
        // Does nothing.
    }

    override fun onVerificationFail(errorCode: Int, errMessage: String) {
        // Wrapped in executeOnUiThread so the view is only touched on the UI thread, whichever
        // thread delivers the callback; a view gone by then (the screen left) is skipped.
        executeOnUiThread {
            view?.findViewById<TextInputLayout>(com.solrofen.smokebeat.R.id.registration_otp_input_layout)?.let {
                it.error = errMessage
            }
        }
    }

}
