/*
 * Shows a list of setting rows in a RecyclerView, with one row layout per SettingsParameter
 * subtype. getItemViewType maps each parameter to a type code, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the holder by the parameter's type, shows
 * the title and current answer, and wires listeners. User changes go back through the parameter's
 * onValueSelected, or store() for actions, and a row that names a dependent row by list index
 * causes that row to be rebound. The activity is shared by all rows for hiding the soft keyboard
 * and requesting permissions.
 */
package com.ixrevo.smokebeat.ui

import android.graphics.Color
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.ui.SettingsParameter.ActionSettings
import com.ixrevo.smokebeat.ui.SettingsParameter.CheckBoxSettings
import com.ixrevo.smokebeat.ui.SettingsParameter.NumberTextInput
import com.ixrevo.smokebeat.ui.SettingsParameter.SliderSettings
import com.ixrevo.smokebeat.ui.SettingsParameter.SpinnerSettings
import com.ixrevo.smokebeat.ui.SettingsParameter.SwitchSettings
import com.ixrevo.smokebeat.ui.SettingsParameter.TwoChoices

import java.util.ArrayList

import ixrevo.com.comutils.extensions.hasAllPermissions
import ixrevo.com.comutils.extensions.hideSoftKeyboard

/**
 * Positions in settingsParameters are also the indices that dependedSetting refers to, so
 * reordering the list changes which row a dependent setting redraws.
 */
class SettingsAdapter(val settingsParameters: ArrayList<SettingsParameter>, val activity: AppCompatActivity) : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

    /**
     * These codes link getItemViewType to onCreateViewHolder; they only need to be distinct, and a
     * new subtype needs a code, a branch in both methods and a holder.
     */
    companion object {
        private const val TYPE_SWITCH = 1
        private const val TYPE_CHECKBOX = 2
        private const val TYPE_TWO_CHOISES = 3
        private const val TYPE_SPINNER = 4
        private const val TYPE_NUMBER_INPUT = 5
        private const val TYPE_ACTION = 6
        private const val TYPE_SLIDER = 7
    }

    /**
     * Any code not listed here throws, so this must stay in step with getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_SWITCH -> SwitchViewHolder(inflateLayout(R.layout.settings_line_switch, parent))
            TYPE_SPINNER -> SpinnerSettingsViewHolder(inflateLayout(R.layout.settings_line_spinner, parent))
            TYPE_TWO_CHOISES -> TwoChoicesSettingsViewHolder(inflateLayout(R.layout.settings_line_two_choise, parent))
            TYPE_CHECKBOX -> CheckBoxSettingsViewHolder(inflateLayout(R.layout.settings_line_check_box, parent))
            TYPE_NUMBER_INPUT -> NumberInputSettingsViewHolder(inflateLayout(R.layout.settings_line_number_input, parent))
            TYPE_ACTION -> ActionSettingsViewHolder(inflateLayout(R.layout.settings_line_action, parent))
            TYPE_SLIDER -> SliderSettingsViewHolder(inflateLayout(R.layout.settings_line_slider_input, parent))
            else -> throw IllegalArgumentException("wrong view type")

        }
    }

    override fun getItemCount(): Int {
        return settingsParameters.count()
    }

    /**
     * The cast of the holder in each branch relies on getItemViewType having chosen the holder
     * from the same parameter's type at this position.
     */
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val parameter = settingsParameters[position]

        if (parameter is SwitchSettings) {
            (holder as SwitchViewHolder).apply {
                switchField.text = parameter.title
                // The listener of an earlier bind (a recycled row) is dropped first, so restoring the
                // state goes through no callback and stores nothing into the earlier setting.
                switchField.setOnCheckedChangeListener(null)
                parameter.answer?.let {
                    switchField.isChecked = it.toBoolean()
                }
                // When the switch is turned on without the required permissions, it is set back to
                // false while this listener is still attached, so the listener runs again with
                // isChecked false and stores "false" through the else branch.
                switchField.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked && parameter.requiresPermission != null && !parameter.requiresPermission.hasAllPermissions(MyApp.instance)) {
                        switchField.isChecked = false
                        // The result is delivered to the activity's onRequestPermissionsResult
                        // with request code 5555, which turns the switch on once they are granted.
                        ActivityCompat.requestPermissions(activity, parameter.requiresPermission, SettingsParameter.LOCATION_PERMISSIONS_REQUEST)
                    } else {
                        // The callback runs after the value is stored; a dependedSetting of -1 or
                        // less means no other row depends on this one, otherwise it is that row's
                        // position and the row is rebound.
                        parameter.onValueSelected(isChecked.toString(), {
                            if (parameter.dependedSetting > -1) {
                                notifyItemChanged(parameter.dependedSetting)
                            }
                        })
                    }
                }
                // Only the keyboard is hidden here; the value change itself is handled by the
                // checked-change listener above.
                switchField.setOnClickListener {
                    hideSoftKeyboard(activity)
                }
            }
        } else if (parameter is CheckBoxSettings) {
            (holder as CheckBoxSettingsViewHolder).apply {
                labelText.text = parameter.title
                checkBox.setOnCheckedChangeListener(null)
                parameter.answer?.let {
                    checkBox.isChecked = it.toBoolean()
                }
                // Unlike the switch, the checkbox has no permission check; every change is passed
                // to onValueSelected.
                checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    parameter.onValueSelected(isChecked.toString(), {
                        if (parameter.dependedSetting > -1) {
                            notifyItemChanged(parameter.dependedSetting)
                        }
                    })
                }
                checkBox.setOnClickListener {
                    hideSoftKeyboard(activity)
                }
            }
        } else if (parameter is SpinnerSettings) {
            (holder as SpinnerSettingsViewHolder).apply {
                labelText.text = parameter.title
                initSpinner(parameter)
            }
        } else if (parameter is TwoChoices) {
            (holder as TwoChoicesSettingsViewHolder).apply {
                labelText.text = parameter.title
                with(MyApp.instance) {
                    // Inside this local extension, this@with is the application context and
                    // this@color is the color resource id the function is called on.
                    fun Int.color() = ContextCompat.getColorStateList(this@with, this@color)
                    val colorRed = R.color.text_color_red.color()
                    val colorWhite = R.color.text_color.color()
                    value1.text = parameter.value1description
                    value2.text = parameter.value2description
                    // The chosen value is drawn red and the other white; an answer that equals
                    // neither value sets no color, so both views keep the colors they already had.
                    parameter.answer.let {
                        when (it) {
                            parameter.value1 -> {
                                value1.setTextColor(colorRed)
                                value2.setTextColor(colorWhite)
                            }
                            parameter.value2 -> {
                                value2.setTextColor(colorRed)
                                value1.setTextColor(colorWhite)
                            }
                        }
                    }
                }
                // Here the own row is redrawn from the store callback, while the dependent row is
                // redrawn and the keyboard hidden right away on click.
                value1.setOnClickListener {
                    parameter.onValueSelected(parameter.value1, {
                        notifyItemChanged(position)
                    })
                    if (parameter.dependedSetting > -1) {
                        notifyItemChanged(parameter.dependedSetting)
                    }
                    hideSoftKeyboard(activity)
                }
                // Here the own row, the dependent row and hiding the keyboard all wait for the
                // store callback.
                value2.setOnClickListener {
                    parameter.onValueSelected(parameter.value2, {
                        notifyItemChanged(position)
                        if (parameter.dependedSetting > -1) {
                            notifyItemChanged(parameter.dependedSetting)
                        }
                        hideSoftKeyboard(activity)
                    })
                }
                // The separator color follows enabled, since the loop at the end of the bind only
                // enables or disables views.
                separator.setBackgroundColor(ContextCompat.getColor(activity, if (parameter.enabled) R.color.primaryTextColor else R.color.primaryTextColorDisabled))
            }
        } else if (parameter is NumberTextInput) {
            (holder as NumberInputSettingsViewHolder).apply {
                labelText.text = parameter.title
                // A rebind (the currency row redraws this one) drops the watcher of the bind before, so two never undo each other's restore without end.
                watcher?.let { numberEditText.removeTextChangedListener(it) }
                // Setting the text with no watcher attached keeps the restored answer from being
                // passed to onValueSelected again.
                numberEditText.setText(parameter.answer)
                numberCategory.text = parameter.numCategory
                if (parameter.enabled) {
                    numberEditText.selectAll()
                    numberEditText.clearFocus()
                    // The new watcher is kept on the holder so the next bind of this holder can
                    // remove it before restoring text.
                    watcher = object : TextWatcher {
                        lateinit var before: String
                        var changed = false
                        // changed is false when the text did not change or was rolled back, so
                        // only real edits within the one-decimal limit are stored.
                        override fun afterTextChanged(s: Editable?) {
                            if (changed)
                                parameter.onValueSelected(s.toString())
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            before = s.toString()
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            s?.let {
                                // Restore the previous text when more than one digit follows the decimal point
                                changed = if (s.split(".").size == 2 && s.length - s.indexOf(".") > 2) {
                                    numberEditText.setText(this.before)
                                    numberEditText.setSelection(s.lastIndex)
                                    false
                                } else this.before != s.toString()
                            }
                        }

                    }
                    numberEditText.addTextChangedListener(watcher)
                }
            }
        } else if (parameter is ActionSettings) {
            (holder as ActionSettingsViewHolder).apply {
                labelText.text = parameter.title
                actionBtn.text = parameter.actonName
                // The action row stores nothing from its views; the button only calls the
                // parameter's store().
                actionBtn.setOnClickListener {
                    parameter.store()
                }
            }
        } else if (parameter is SliderSettings) {
            (holder as SliderSettingsViewHolder).apply {
                labelText.text = parameter.title
                // A missing answer is shown as "0", and an answer that does not parse as an
                // integer leaves the slider at 0.
                answerText.text = parameter.answer ?: "0"
                with(slider) {
                    // max is set before progress because a SeekBar clamps progress to its max;
                    // with maxValue 10 and answer "15", the slider sits at 10.
                    max = parameter.maxValue
                    progress = parameter.answer?.toIntOrNull() ?: 0
                    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                            // Progress set in code during the bind has fromUser false, so only
                            // dragging updates the label and stores a value.
                            if (fromUser) {
                                answerText.text = progress.toString()
                                parameter.onValueSelected(progress.toString()) { }
                            }
                        }

                        override fun onStartTrackingTouch(p0: SeekBar?) {}

                        override fun onStopTrackingTouch(p0: SeekBar?) {}
                    })
                }
            }

        }

        // Only the direct children of the row's root get the enabled state; views nested deeper
        // keep their own state.
        if (holder!!.itemView is ViewGroup) {
            for (i in 0 until (holder.itemView as ViewGroup).childCount) {
                (holder.itemView as ViewGroup).getChildAt(i).isEnabled = parameter.enabled
            }
        } else {
            holder.itemView.isEnabled = parameter.enabled
        }

    }

    /**
     * The when has no else because it is used as a value, so every subclass of SettingsParameter
     * must appear here or the code does not compile.
     */
    override fun getItemViewType(position: Int): Int {
        return settingsParameters[position].let {
            when (it) {
                is SwitchSettings -> TYPE_SWITCH
                is CheckBoxSettings -> TYPE_CHECKBOX
                is SpinnerSettings -> TYPE_SPINNER
                is TwoChoices -> TYPE_TWO_CHOISES
                is NumberTextInput -> TYPE_NUMBER_INPUT
                is ActionSettings -> TYPE_ACTION
                is SliderSettings -> TYPE_SLIDER
            }
        }
    }

    fun inflateLayout(resourceId: Int, parent: ViewGroup?): View {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself; the
        // parent is only used for layout parameters.
        return LayoutInflater.from(activity).inflate(resourceId, parent, false)!!
    }

    /**
     * The holders are inner classes so their code can reach the adapter's activity and
     * notifyItemChanged.
     */
    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class NumberInputSettingsViewHolder(view: View) : ViewHolder(view) {
        val numberEditText: EditText = view.findViewById<AppCompatEditText>(com.solrofen.smokebeat.R.id.settings_line_edit_text)
        val labelText: TextView = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_number_text_label)
        val numberCategory: TextView = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_number_category)
        /**
         * Holds the watcher added by the last bind, or null if none has been added yet.
         */
        var watcher: TextWatcher? = null
    }

    inner class SwitchViewHolder(view: View) : ViewHolder(view) {
        val switchField: Switch = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_switch)
    }

    inner class CheckBoxSettingsViewHolder(view: View) : ViewHolder(view) {
        val labelText: TextView = view.findViewById(com.solrofen.smokebeat.R.id.checkbox_settings_label)
        val checkBox: CheckBox = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_check_box)
    }

    inner class SliderSettingsViewHolder(view: View) : ViewHolder(view) {
        val labelText: TextView = view.findViewById(com.solrofen.smokebeat.R.id.settings_slider_label)
        val slider: SeekBar = view.findViewById(com.solrofen.smokebeat.R.id.settings_slider_slider)
        val answerText: TextView = view.findViewById(com.solrofen.smokebeat.R.id.settings_slider_value)
    }

    inner class SpinnerSettingsViewHolder(view: View) : ViewHolder(view) {
        val labelText: TextView = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_spinner_label)
        val spinnerField: Spinner = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_spinner)
        /**
         * Runs on every bind, so the adapter, prompt and listener are replaced each time the row
         * is shown.
         */
        fun initSpinner(settingsParameter: SpinnerSettings) {
            with(spinnerField) {
                adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, settingsParameter.values) {

                    // Each drop-down entry's text is forced to black; the closed spinner keeps the
                    // default item style.
                    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                        val view = super.getDropDownView(position, convertView, parent)
                        (view as TextView).setTextColor(Color.BLACK)
                        return view
                    }

                }.apply {
                    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                }
                prompt = settingsParameter.title
                // The stored answer is looked up by value in values to find its position; a null
                // answer leaves the selection as it was.
                settingsParameter.answer?.let {
                    setSelection(settingsParameter.values.indexOf(it))
                }
                // Returning false lets the spinner still handle the touch after the keyboard is
                // hidden.
                setOnTouchListener { _, _ ->
                    hideSoftKeyboard(activity)
                    false
                }
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                        // The value at the selected position is stored, and on completion the
                        // dependent row, if any, is rebound.
                        settingsParameter.onValueSelected(settingsParameter.values[position], {
                            if (settingsParameter.dependedSetting > -1) {
                                notifyItemChanged(settingsParameter.dependedSetting)
                            }
                        })
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {}

                }
            }
        }
    }

    inner class TwoChoicesSettingsViewHolder(view: View) : ViewHolder(view) {
        val labelText: TextView = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_two_values_label)
        val value1: TextView = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_value1)
        val value2: TextView = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_value2)
        val separator: View = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_separator)
    }

    inner class ActionSettingsViewHolder(view: View) : ViewHolder(view) {
        val labelText: TextView = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_action_label)
        val actionBtn: AppCompatButton = view.findViewById(com.solrofen.smokebeat.R.id.settings_line_action_button)
    }


}
