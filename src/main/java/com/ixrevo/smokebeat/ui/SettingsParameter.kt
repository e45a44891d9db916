/*
 * Describes one line of a settings screen. Each concrete setting subclasses one of the nested
 * widget kinds, holds its current answer and persists it through its own store. When a value is
 * picked, onValueSelected records it, stores it and then runs the caller's callback. The companion
 * maps integer widget type codes to row layouts and keeps permission request codes.
 */
package com.ixrevo.smokebeat.ui

import android.Manifest
import com.ixrevo.smokebeat.R

sealed class SettingsParameter private constructor(
        open val title: String,
        var enabled: Boolean = true,
        open val dependedSetting: Int = -1
) {

    abstract fun store()

    /**
     * The answer is assigned before store() so the subclass persists the new value, and
     * onPostUpdate runs only after storing.
     */
    open fun onValueSelected(newValue: String, onPostUpdate: () -> Unit = {}) {
        answer = newValue
        store()
        onPostUpdate()
    }

    /**
     * Null until onValueSelected or a subclass assigns it.
     */
    var answer: String? = null


    /**
     * Each nested kind passes only the title up, so enabled starts true and dependedSetting stays
     * -1 unless a subclass overrides it.
     */
    abstract class SwitchSettings(override val title: String, val requiresPermission: Array<String>? = null) : SettingsParameter(title)

    abstract class CheckBoxSettings(override val title: String) : SettingsParameter(title)

    abstract class SliderSettings(override val title: String, val maxValue: Int) : SettingsParameter(title)

    abstract class SpinnerSettings(override val title: String, val values: Array<String>) : SettingsParameter(title)

    abstract class TwoChoices(override val title: String,
                              val value1: String,
                              val value2: String,
                              val value1description: String = value1,
                              val value2description: String = value2) : SettingsParameter(title)

    abstract class NumberTextInput(override val title: String, var numCategory: String = "") : SettingsParameter(title)

    abstract class ActionSettings(override val title: String, var actonName: String = "") : SettingsParameter(title)

    companion object {

        /**
         * Type codes 1 to 7, each selecting a row layout in resourceIdByType.
         */
        const val SWITCH = 1
        const val CHECKBOX = 2
        const val TWO_VALUES = 3
        const val SPINNER = 4
        const val EDIT = 5
        const val ACTION = 6
        const val SLIDER = 7

        // Permissions
        const val LOCATION_PERMISSIONS_REQUEST = 5555;
        const val CALENDAR_PERMISSIONS_REQUEST = 5556;
        val locationPermissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        const val TAG = "AppPreferencesActivity"

        /**
         * Returns the layout id for a type code. For example, SPINNER (4) gives
         * settings_line_spinner, and any other value, including 0, gives -1.
         */
        fun resourceIdByType(type: Int): Int {
            return when (type) {
                SWITCH -> R.layout.settings_line_switch
                CHECKBOX -> R.layout.settings_line_check_box
                TWO_VALUES -> R.layout.settings_line_two_choise
                SPINNER -> R.layout.settings_line_spinner
                EDIT -> R.layout.settings_line_number_input
                ACTION -> R.layout.settings_line_action
                SLIDER -> R.layout.settings_line_slider_input
                else -> -1
            }
        }

    }
}
