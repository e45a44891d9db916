/*
 * Collects a phone number for registration and passes valid input to the hosting activity. On
 * resume it fills in any number given in its arguments and wires the send button and the
 * keyboard's Done action to one send path. That path checks the input's length, then checks it
 * against a regex, and on success calls OnFragmentInteractionListener. Attaching requires the host
 * to implement that interface and registers a RegistrationListener with RegistrationManager;
 * detaching unregisters it. The input layout's error text also serves as a status line: it shows
 * the sending message or a format error, and any edit clears it.
 */
package com.ixrevo.smokebeat.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.ixrevo.listeners.RegistrationListener
import com.ixrevo.managers.RegistrationManager
import com.ixrevo.smokebeat.R

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.fragment_incert_phone.view.*

import ixrevo.com.comutils.extensions.hideSoftKeyboard
import ixrevo.com.comutils.extensions.logi

/**
 * Bundle key for the number to fill in; newInstance writes it and onResume reads it.
 */
private const val PHONE_NUMBER = "param1"
private const val ARG_PARAM2 = "param2"

class InsertPhoneFragment : Fragment() {
    private var storedNumber: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    private lateinit var registrationListener: RegistrationListener
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param phoneNumber Phone number to prefill the input with.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InsertPhoneFragment.
     */
    companion object {

        const val TAG = "InsertPhoneFragment"
        /**
         * validateCredentials returns this on failure and 0 on success.
         */
        const val WRONG_PHONE_NUMBER = 1
        @JvmStatic
        fun newInstance(phoneNumber: String = "", param2: String = "") =
                InsertPhoneFragment().apply {
                    arguments = Bundle().apply {
                        putString(PHONE_NUMBER, phoneNumber)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_incert_phone, container, false)
    }

    /**
     * Runs on every resume, so the number from the arguments is put back into the input each time
     * it is non-empty.
     */
    override fun onResume() {
        super.onResume()
        arguments?.let {
            storedNumber = it.getString(PHONE_NUMBER)
            storedNumber?.let {
                if (it.isNotEmpty()) {
                    view!!.registration_phone_input.setText(storedNumber)
                }
            }
        }
        view!!.registration_send_phone_btn.setOnClickListener {
            sendRequest()
        }
        view!!.registration_send_phone_btn.setAllCaps(false)
        view!!.registration_phone_input.clearFocus()
        view!!.registration_phone_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit removes the sending message or the format error.
                view!!.registration_phone_input_layout.error = null
            }
        })
        view!!.registration_phone_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendRequest()
                    return true
                }
                return false
            }
        })
    }

    /**
     * The sending message is set before validation, so a failed check replaces it with the format
     * error. On success the message stays until the next edit. If no host listener is set, nothing
     * is sent.
     */
    private fun sendRequest() {
        activity.hideSoftKeyboard()
        view!!.registration_phone_input_layout.error = getString(R.string.sending)
        val phoneNumberInput = view!!.registration_phone_input.text.toString()
        if (validateCredentials(phoneNumberInput) == 0) {
            listener?.sendRegistrationRequest(phoneNumberInput)
        }
    }

    /**
     * Throws unless the host implements the interface, so listener is non-null between attach and
     * detach. This is also the only place registrationListener is set, and onDetach relies on
     * that.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
            registrationListener = RegistrationListener(activity)
            RegistrationManager.registerListener(registrationListener)
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        RegistrationManager.unregisterListener(registrationListener)
    }

    /**
     * Returns 0 or WRONG_PHONE_NUMBER and sets the error text on failure. Input that is empty or
     * shorter than 9 characters fails before the regex runs; for example, "12345678" has 8
     * characters and fails. Because of this length check, the regex's two-digit alternative can
     * never accept input here.
     */
    private fun validateCredentials(phoneNumber: String?): Int {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber?.length!! < 9) {
            logi(this, "InsertPhoneFragment", "wrong number format " + (phoneNumber ?: "empty"))
            view!!.registration_phone_input_layout.error = getString(R.string.wron_number_format)
            return WRONG_PHONE_NUMBER
        } else {
            val p = Pattern.compile(VALID_PHONE_NUMBER)
            val m = p.matcher(phoneNumber)
            // The whole string must fit the pattern.
            if (m.matches()) {

                return 0
            } else {
                logi(this, "InsertPhoneFragment", "wrong number format " + phoneNumber)
                view!!.registration_phone_input_layout.error = getString(R.string.wron_number_format)
                return WRONG_PHONE_NUMBER
            }
        }
    }

    interface OnFragmentInteractionListener {
        fun sendRegistrationRequest(number: String)
    }

    /**
     * Separators allowed around the digits: dash variants, several kinds of space, brackets, dots,
     * slashes and tildes.
     */
    internal val VALID_PUNCTUATION: String = "-x\u2010-\u2015\u2212\u30FC\uFF0D-\uFF0F" + " \u00A0\u00AD\u200B\u2060\u3000" + "()\uFF08\uFF09\uFF3B\uFF3D.\\[\\]/~\u2053\u223C\uFF5E"
    private val DIGITS = "\\p{Nd}"
    internal val PLUS_CHARS = "+\uFF0B"
    private val MIN_LENGTH_FOR_NSN = 2
    private val STAR_SIGN = '*'
    /**
     * Assigned once in init from the constants above. Kotlin runs initializers in declaration
     * order, so those constants are already set when init runs.
     */
    val VALID_PHONE_NUMBER: String

    /**
     * For example, "+48 (600) 123-456" matches: the plus sign comes first, then digits mixed with
     * spaces, brackets and dashes. The plus signs are matched possessively with "*+", so the regex
     * never backtracks into them.
     */
    init {
        // Either a short run of digits, or optional plus signs followed by at least
        // three digits that may be mixed with punctuation and star signs
        VALID_PHONE_NUMBER = DIGITS + "{" + MIN_LENGTH_FOR_NSN + "}" + "|" +
                "[" + PLUS_CHARS + "]*+(?:[" + VALID_PUNCTUATION + "*]*" + DIGITS + "){3,}[" +
                VALID_PUNCTUATION + STAR_SIGN + DIGITS + "]*"
    }

}
