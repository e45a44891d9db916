/*
 * A ConstraintLayout for picking a month: a spinner offers the years from 2014 to the current one,
 * and twelve buttons offer the months. selectedYear and selectedMonth are the state shared by the
 * spinner listener, the button click listeners and answer. Every change to that state is followed
 * by initButtons, which recomputes each button's enabled state, colour and pressed state from the
 * current date. As a result, months later than the current one cannot be chosen in the current
 * year. answer turns the choice into epoch milliseconds.
 */
package com.ixrevo.smokebeat.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatSpinner
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import com.ixrevo.smokebeat.R
import ixrevo.com.comutils.extensions.formattedDate
import ixrevo.com.comutils.extensions.vibrate
import java.util.Calendar

class MonthSelectionView constructor(
    context: Context,
    attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    /**
     * Both start at today's date; selectedMonth uses Calendar's 0-based months, the same indexes
     * the buttons are given.
     */
    var selectedYear = 0
    var selectedMonth = 0
    val year_selection: AppCompatSpinner
    val month_1: Button
    val month_2: Button
    val month_3: Button
    val month_4: Button
    val month_5: Button
    val month_6: Button
    val month_7: Button
    val month_8: Button
    val month_9: Button
    val month_10: Button
    val month_11: Button
    val month_12: Button

    init {
        inflate(context, R.layout.month_selection_dialog, this)

        val calendar = Calendar.getInstance()
        selectedYear = calendar.get(Calendar.YEAR)
        selectedMonth = calendar.get(Calendar.MONTH)

        year_selection = findViewById(R.id.year_selection)

        // selectable years run from 2014 up to the current one
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val yearSpinnerAdapterData: MutableList<String> = mutableListOf()
        (2014..currentYear).forEach { yearSpinnerAdapterData.add(it.toString()) }
        val yearAdapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, yearSpinnerAdapterData){ }
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        year_selection.adapter = yearAdapter
        year_selection.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Moving to the current year pulls a future month back to the current one. For
                // example, with today in April (MONTH 3) and selectedMonth 10 kept from an earlier
                // year, choosing this year sets selectedMonth to 3.
                selectedYear = yearSpinnerAdapterData[position].toInt()
                val cal = Calendar.getInstance()
                if (cal.get(Calendar.YEAR) == selectedYear && cal.get(Calendar.MONTH) < selectedMonth) {
                    selectedMonth = cal.get(Calendar.MONTH)
                }
                initButtons(Calendar.getInstance())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        // The last entry is the current year, which matches the initial selectedYear.
        year_selection.setSelection(yearSpinnerAdapterData.lastIndex)

        month_1 = findViewById(R.id.month_1)
        month_1.text = getMonthText(0)
        month_2 = findViewById(R.id.month_2)
        month_2.text = getMonthText(1)
        month_3 = findViewById(R.id.month_3)
        month_3.text = getMonthText(2)
        month_4 = findViewById(R.id.month_4)
        month_4.text = getMonthText(3)
        month_5 = findViewById(R.id.month_5)
        month_5.text = getMonthText(4)
        month_6 = findViewById(R.id.month_6)
        month_6.text = getMonthText(5)
        month_7 = findViewById(R.id.month_7)
        month_7.text = getMonthText(6)
        month_8 = findViewById(R.id.month_8)
        month_8.text = getMonthText(7)
        month_9 = findViewById(R.id.month_9)
        month_9.text = getMonthText(8)
        month_10 = findViewById(R.id.month_10)
        month_10.text = getMonthText(9)
        month_11 = findViewById(R.id.month_11)
        month_11.text = getMonthText(10)
        month_12 = findViewById(R.id.month_12)
        month_12.text = getMonthText(11)


        // This is the only call with setOnClick true, so each button gets one click listener;
        // later calls only refresh its state.
        initButtons(calendar, true)

        ViewCompat.setElevation(findViewById<View>(R.id.titleText), 6f)
    }

    /**
     * Only year, month and day are set, so the result keeps the current time of day. For example,
     * picking March at 15:30 gives 1 March at 15:30, not midnight.
     */
    val answer: Long get() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, selectedYear)
        calendar.set(Calendar.MONTH, selectedMonth) // 0 == january
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        return calendar.timeInMillis
    }

    /**
     * Callers other than init pass a fresh Calendar.getInstance(), so the enabling rule always
     * compares against the present date.
     */
    private fun initButtons(calendar: Calendar = Calendar.getInstance(), setOnClick: Boolean = false) {
        initMonth(month_1, 0, calendar, setOnClick)
        initMonth(month_2, 1, calendar, setOnClick)
        initMonth(month_3, 2, calendar, setOnClick)
        initMonth(month_4, 3, calendar, setOnClick)
        initMonth(month_5, 4, calendar, setOnClick)
        initMonth(month_6, 5, calendar, setOnClick)
        initMonth(month_7, 6, calendar, setOnClick)
        initMonth(month_8, 7, calendar, setOnClick)
        initMonth(month_9, 8, calendar, setOnClick)
        initMonth(month_10, 9, calendar, setOnClick)
        initMonth(month_11, 10, calendar, setOnClick)
        initMonth(month_12, 11, calendar, setOnClick)
    }

    private fun initMonth(button: Button, month: Int, calendar: Calendar, setOnClick: Boolean = false) {
        // A button is enabled if its month is not after the current month, or if an earlier year
        // is selected. With today in June (MONTH 5) and the current year selected, buttons 0 to 5
        // are enabled and 6 to 11 are disabled.
        button.isEnabled = calendar.get(Calendar.MONTH) >= month || selectedYear < calendar.get(Calendar.YEAR)
        // The selected month gets primaryColor even when disabled; the other buttons are coloured
        // by their enabled state.
        if (selectedMonth == month) {
            button.setTextColor(ContextCompat.getColor(button.context, R.color.primaryColor))
        } else if (button.isEnabled) {
            button.setTextColor(ContextCompat.getColor(button.context, R.color.primaryTextColor))
        } else if (!button.isEnabled) {
            button.setTextColor(ContextCompat.getColor(button.context, R.color.primaryTextColorDisabled))
        }
        button.isPressed = selectedMonth == month
        dispatchSetPressed(button.isPressed)
        if (setOnClick) {
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    vibrate(button.context, longArrayOf(0, 20))

                    // initButtons then runs with setOnClick false, so the listeners are not
                    // attached again.
                    selectedMonth = month
                    initButtons()
                }

            })
        }
    }

    private fun getMonthText(month: Int): CharSequence {
        val calendar = Calendar.getInstance()
        // The day goes to the 1st before the month is set, so a short month does not roll over
        // into the next one on the 29th to 31st.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.MONTH, month)
        // The "MMMM" pattern asks for the full month name of the calendar's date.
        return formattedDate("MMMM", calendar.time)
    }
}
