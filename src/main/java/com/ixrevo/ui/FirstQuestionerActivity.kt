/*
 * An onboarding questionnaire screen that lists four profile settings: goal, watch hand, age and
 * gender. Each setting's store override writes its answer both to the local user config and to a
 * shared update object. Goal and age start with the saved config values, while hand and gender
 * start unanswered. Continue checks that every setting has an answer before anything is sent. Once
 * all are answered, it sends the update object, returns RESULT_OK (or, opened by the splash, opens
 * the main screen) and finishes.
 */
package com.ixrevo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewTreeObserver
import com.ixrevo.configuration.Configuration
import com.ixrevo.managers.UserInfoManager
import com.ixrevo.services.SyncService
import com.ixrevo.services.model.UpdateUserDTO
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.ui.BaseActivity
import com.ixrevo.smokebeat.ui.SettingsAdapter
import com.ixrevo.smokebeat.ui.SettingsParameter
import com.ixrevo.smokebeat.ui.SettingsParameter.SliderSettings
import com.ixrevo.smokebeat.ui.SettingsParameter.TwoChoices
import kotlinx.android.synthetic.main.first_questioneer_activity.*

class FirstQuestionerActivity : BaseActivity() {

    // Built on first access in onCreate, after the layout is set. The settings list therefore
    // exists only once and is shared by the list view and the continue handler.
    private val adapter by lazy {
        initAdapter()
    }
    // Gathers the answers as they are stored. It is sent only after every setting has an answer.
    val userInfoDTO = UpdateUserDTO()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.first_questioneer_activity)
        settings_list.adapter = adapter
        settings_list.layoutManager = LinearLayoutManager(this)
        settings_list.setHasFixedSize(true)

        // Runs after layout, when the layout manager can report which rows are fully visible.
        val globalLayout = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //just a helping listener. to have something
                settings_list.viewTreeObserver.removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener { })
                val manager = settings_list.layoutManager as LinearLayoutManager
                // A result of 4 or less means the last fully visible row is at most the fifth,
                // counting from 0. With four settings this holds whenever all of them fit on
                // screen.
                if (manager.findLastCompletelyVisibleItemPosition() <= 4) {
                    //disable scroll if we have row for 5 elements in the list
                    val params = toolbar_layout.layoutParams as AppBarLayout.LayoutParams
                    // The flags are replaced by ENTER_ALWAYS alone, without SCROLL, so the app bar
                    // is not set to scroll off with the list.
                    params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                }
            }
        }

        settings_list.viewTreeObserver.addOnGlobalLayoutListener(globalLayout)

        continue_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var canDispose = true
                // Stops at the first unanswered setting, so only one message is shown per tap.
                for (tmpSettings in adapter.settingsParameters) {
                    if (tmpSettings.answer == null) {
                        var tmpTitle: CharSequence = tmpSettings.title
                        // Drops a trailing colon from the label, so a title like "Age:" reads as
                        // "Age" inside the message.
                        if (tmpTitle[tmpTitle.length - 1] == ':') {
                            tmpTitle = tmpTitle.subSequence(0, tmpTitle.length - 1)
                        }
                        Snackbar.make(
                                continue_button,
                                getString(R.string.no_parameter_set, tmpTitle),
                                Snackbar.LENGTH_SHORT
                        ).show()
                        canDispose = false
                        break

                    }
                }
                // The server update, the OK result and finish happen only when no answer is
                // missing.
                if (canDispose) {
                    sendInfoToServer()
                    setResult(Activity.RESULT_OK)
                    // Opened by the splash, no one awaits the result: the main screen comes next.
                    if (callingActivity == null) startActivity(Intent(this@FirstQuestionerActivity, MainActivityNew::class.java))
                    finish()
                }
            }
        })

    }

    private fun initAdapter(): SettingsAdapter {
        val settingsParameters = ArrayList<SettingsParameter>()
        var title = getString(R.string.smoking_goal)

        // The slider's upper bound comes from the config's maximum goal value.
        val goal = object : SliderSettings(
                title,
                Configuration.getInstance().userConfig.maxGoalValue
        ) {
            override fun store() {
                answer?.apply {
                    userInfoDTO.goal = toInt()
                    Configuration.getInstance().userConfig.storeUserGoal(toFloat())
                }
            }
        }
        // Pre-filled from the saved goal so the check at continue passes without user input. The
        // object is also seeded, so it holds the goal even if store never runs.
        goal.answer = Configuration.getInstance().userConfig.userGoal.toString()
        userInfoDTO.goal = Configuration.getInstance().userConfig.userGoal
        settingsParameters.add(goal)

        title = getString(R.string.smoking_hand)
        var left = getString(R.string.smoking_left)
        var right = getString(R.string.smoking_right)
        settingsParameters.add(
                object : TwoChoices(title, "LEFT", "RIGHT"
                        , left, right) {
                    override fun store() {
                        answer?.apply {
                            Configuration.getInstance().userConfig.storeUserWatchHand(this)
                            // Any answer other than "RIGHT" maps to LEFT.
                            userInfoDTO.hand = if (this == "RIGHT") UpdateUserDTO.HandEnum.RIGHT else UpdateUserDTO.HandEnum.LEFT
                        }
                    }
                })

        title = getString(R.string.smoking_age)
        val age: SliderSettings = object : SliderSettings(title, Configuration.getInstance().userConfig.maxAgeValue) {
            override fun store() {
                answer?.apply {
                    userInfoDTO.age = this.toInt()
                    Configuration.getInstance().userConfig.storeAge(this.toInt())
                }
            }
        }
        // Like the goal, age is pre-filled and seeded into the object from config.
        age.answer = Configuration.getInstance().userConfig.age.toString()
        userInfoDTO.age = Configuration.getInstance().userConfig.age
        settingsParameters.add(age)

        title = getString(R.string.smoking_gender)
        left = getString(R.string.smoking_male)
        right = getString(R.string.smoking_female)
        // Gender has no preset answer, so continue stays blocked until one is chosen.
        val gender = object : TwoChoices(title, "MALE", "FEMALE", left, right) {
            override fun store() {
                answer?.apply {
                    // Any answer other than "MALE" maps to FEMALE.
                    userInfoDTO.gender = if (this == "MALE") UpdateUserDTO.GenderEnum.MALE else UpdateUserDTO.GenderEnum.FEMALE
                    Configuration.getInstance().userConfig.storeGender(this)
                }
            }
        }
        settingsParameters.add(gender)


        return SettingsAdapter(settingsParameters, this)
    }

    private fun sendInfoToServer() {
        // Sends whatever the object holds at that moment, including seeded values for goal and
        // age.
        UserInfoManager.updateUserInfo(userInfoDTO)
    }

    private fun getCFG() {
        val intent = Intent(this, SyncService::class.java)
        // The service receives this action string through a foreground-service start.
        intent.action = "update_cfg"
        ActivityCompat.startForegroundService(this, intent)
    }
}
