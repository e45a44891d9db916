/*
 * Wraps the app's SharedPreferences as typed getters and setters for the user's registration,
 * identity, cigarette counts, goals, profile, tip and sharing switches, and cached server data,
 * reading through MyApp.instance.prefs and writing through MyApp.instance.editor. Each getter
 * supplies its own default when a key is missing, so callers get a value even on a fresh install.
 * Several switches combine a stored preference with Configuration.getInstance().surfConfig, where
 * a non-null server value overrides the local one. Some results are derived from other keys: the
 * actual goal depends on the flag written by storeExternalGoal, and data sending compares the
 * smoked count with a stored limit. Tips and notifications are kept as Gson JSON strings.
 */
package com.ixrevo.configuration

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrevo.services.model.ConfigDataResponseDTO
import com.ixrevo.services.model.DailyTipDTO
import com.ixrevo.services.model.UpdateUserDTO
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import java.lang.reflect.Type
import java.util.Random
import kotlin.math.roundToInt
import ixrevo.com.comutils.extensions.editor
import ixrevo.com.comutils.extensions.prefs
import ixrevo.com.comutils.logger.Logger

/**
 * This class holds the user specific configuration of the app
 * configuration.
 */
class UserConfig {

    /**
     * Preference key names and default values; changing a key string makes values already saved
     * under the old key unreachable.
     */
    companion object {
        private const val REGISTRATION_STATE_PREF_KEY = "reg_state"

        @JvmStatic
        val REGISTERED = "REGISTERED"
        @JvmStatic
        val UNREGISTERED = "UNREGISTERED"
        @JvmStatic
        val PENDING = "PENDING"

        // User's ID
        private val USER_ID_PREF_KEY = "user_id"

        // User's ID in the old application
        private val USER_ID_PREF_KEY_OLD = "uid"

        private val USER_PHONE_NUMBER_PREF_KEY = "phone_number"
        private val EXTERNAL_GOAL_PREF_KEY = "external_goal"

        // Key to the pref that holds the count of cigs smoked
        private val NUM_OF_CIGS_SMOKED = "num_of_cigs_smoked"

        private val COMMUNICATION_METHOD = "communication_method"

        private val DEFINED_BY_PHYSICIAN = "define_by_physician"

        // Limit of cigs up to which data is sent to the server
        private val USER_NUM_OF_CIGS = "user_num_of_cigs"

        /**
         * Default sending limit, used when no limit is stored and also stored in place of a zero
         * limit by storeNumOfCigs.
         */
        const val MAX_CIGS_TO_SEND_DATA = 100


        const val MALE = "MALE"
        const val FEMALE = "FEMALE"

        const val LEFT = "LEFT"
        const val RIGHT = "RIGHT"


        private val USER_GENDER = "user_gender"
        private val USER_AGE = "user_age"
        private val USER_WATCH_HAND = "user_watch_hand"

        private val USER_TYPE_KEY = "user_type_key"

        private val USER_CIG_GOAL = "goal"

        private val USER_CIG_MAX_GOAL = "max_goal"

        private val USER_AGE_MAX = "age_goal"


        private val USER_DATA_SET = "user_data_set"

        private val SHOW_DAILY_TIP = "show_daily_tip"
        private val SHOW_GOAL_TIP = "show_goal_tip"
        private val SHARE_LOCATION = "share_location"
        private val SHARE_CALENDAR = "share_calendar"

        private val ENABLE_SHOW_DAILY_TIP = "enable_show_daily_tip"
        private val ENABLE_SHOW_GOAL_TIP = "enable_show_goal_tip"
        private val ENABLE_SHARE_LOCATION = "enable_share_location"
        private val ENABLE_SHARE_CALENDAR = "enable_share_calendar"

        private val JOB_WINDOW = "JOB_WINDOW"
        private val RUNNING_JOB_WINDOW = "RUNNING_JOB_WINDOW"

        private val DAILY_TIPS = "daily_tips"
        private val DAILY_TIP_DATE = "daily_tip_date"

        private val USER_NOTIFICATIONS = "user_notifications"
        private val BASE_URL = "base_url"

        private val CURRENCY = "currency"
        private val PRICE_OF_20_CIG = "priceof_20_cig"

        /**
         * Price returned by priceOf20cig until storePriceOf20cig has written one.
         */
        private val DEFAULT_CIG_PRICE_FOR_20 = 7f


    }

    /**
     * Both conditions are needed: a REGISTERED state with no stored id (-1) still counts as
     * unregistered, and clear() removes both keys, so after it this is false.
     */
    val isRegistered: Boolean get() {
        return MyApp.instance.prefs.getString(REGISTRATION_STATE_PREF_KEY,
                UNREGISTERED) == REGISTERED &&
                MyApp.instance.prefs.getLong(USER_ID_PREF_KEY, -1) != -1L
    }

    /**
     * Store the registration state of the user
     * @param state is one of  [REGISTERED] , [UNREGISTERED] or [PENDING]
     */
    fun storeRegistrationState(state: String) {
        // Written with commit, so the state is on disk before the method returns.
        MyApp.instance.editor.putString(REGISTRATION_STATE_PREF_KEY, state).commit()
    }

    fun storeUserPhoneNumber(number: String) {
        MyApp.instance.editor.putString(USER_PHONE_NUMBER_PREF_KEY,
                number).commit()
    }

    /**
     * The id is written twice: as a Long in the current preferences (committed synchronously) and
     * as a String under the old key in the old preferences file (applied asynchronously).
     */
    fun storeUserId(uid: Long) {
        MyApp.instance.editor.putLong(
                USER_ID_PREF_KEY,
                uid
        ).commit()
        // This is for backward compatibility with the old
        // app logic
        sharedOldPreferences().edit().putString(
                USER_ID_PREF_KEY_OLD,
                uid.toString()
        ).apply()

    }

    /**
     * Reads the current count through getNumOfCigs and commits count + 1, e.g. 4 becomes 5; with
     * nothing stored it starts from 0 and writes 1.
     */
    fun addCig() {
        val lastNumOfCigs = getNumOfCigs()
        MyApp.instance.editor.putLong(NUM_OF_CIGS_SMOKED,
                lastNumOfCigs + 1).commit()
    }

    fun setNumOfCigs(numToStore: Long) {
        MyApp.instance.editor.putLong(NUM_OF_CIGS_SMOKED,
                numToStore).commit()
    }

    fun getNumOfCigs(): Long {
        return MyApp.instance.prefs.getLong(NUM_OF_CIGS_SMOKED, 0)
    }

    /**
     * Also sets the physician flag read by defineByPhisician: it is true only for 0..998
     * inclusive, so storing -1 or 999 clears it and getUserActualGoal falls back to userGoal.
     */
    fun storeExternalGoal(externalGoal: Int) {
        MyApp.instance.editor.putInt(EXTERNAL_GOAL_PREF_KEY, externalGoal).apply()
        MyApp.instance.editor.putBoolean(DEFINED_BY_PHYSICIAN, externalGoal >= 0 && externalGoal <= 998).apply()
    }



    /**
     * A zero is never stored as the limit; it is replaced with MAX_CIGS_TO_SEND_DATA, so
     * storeNumOfCigs(0) gives a limit of 100.
     */
    fun storeNumOfCigs(numOfCigs: Int) {
        if (numOfCigs == 0) {
            MyApp.instance.editor.putInt(USER_NUM_OF_CIGS, MAX_CIGS_TO_SEND_DATA).apply()
        } else {
            MyApp.instance.editor.putInt(USER_NUM_OF_CIGS, numOfCigs).apply()
        }
    }

    /**
     * True while the smoked count is at or below the limit, e.g. with the default limit 100, a
     * count of 100 sends and 101 does not.
     */
    fun shouldSendDataToServer(): Boolean {
        Logger.d(null, "NumOfCigs = "+ getNumOfCigs() +" , limit of sending =" + MyApp.instance.prefs.getInt(USER_NUM_OF_CIGS, MAX_CIGS_TO_SEND_DATA), false)
        return getNumOfCigs() <= MyApp.instance.prefs.getInt(USER_NUM_OF_CIGS, MAX_CIGS_TO_SEND_DATA);
    }

    /**
     * The stored int is used as an ordinal into UserTypeEnum.values(); with nothing stored the
     * index is 0, giving the first constant.
     */
    fun getUserType(): ConfigDataResponseDTO.UserTypeEnum {
        val index = MyApp.instance.prefs.getInt(USER_TYPE_KEY, 0)
        return ConfigDataResponseDTO.UserTypeEnum.values()[index]
    }

    /**
     * Old application shared preferences. This is needed for backward compatibility
     * between each app version update.
     */
    @Deprecated("This is for old application logic")
    private fun sharedOldPreferences(): SharedPreferences =
            MyApp.instance.getSharedPreferences(
                    MyApp.instance.getString(R.string.app_name).toLowerCase(), Context.MODE_PRIVATE)


    /**
     * Returns the raw state string, UNREGISTERED when none is stored; unlike isRegistered it does
     * not check the user id.
     */
    val registrationStatus: String get() =
            MyApp.instance.prefs.getString(REGISTRATION_STATE_PREF_KEY,
                    UNREGISTERED)

    fun getExternalGoal() = MyApp.instance.prefs.getInt(EXTERNAL_GOAL_PREF_KEY, -1)

    /**
     * -1 when no id has been stored or after clear().
     */
    val userId get() = MyApp.instance.prefs.getLong(USER_ID_PREF_KEY, -1)

    fun getUserPhoneNumber(): String =
            MyApp.instance.prefs.getString(USER_PHONE_NUMBER_PREF_KEY,  "")

    val defineByPhisician: Boolean get() = MyApp.instance.prefs.getBoolean(DEFINED_BY_PHYSICIAN, false)

    /**
     * Picks the external goal when the physician flag is set, otherwise the user's own goal.
     */
    fun getUserActualGoal(): Int =
            if (defineByPhisician) getExternalGoal() else userGoal

    /**
     * Stored as a float and rounded for callers, e.g. 12.5 gives 13; defaults to 20.
     */
    val userGoal : Int get() {
        val goal =  MyApp.instance.prefs.getFloat(USER_CIG_GOAL, 20f)
        return goal.roundToInt()
    }

    fun storeUserGoal(goalValue: Float) {
       MyApp.instance.editor.putFloat(USER_CIG_GOAL, goalValue).apply()
    }



    /**
     * Defaults to 50 when no maximum is stored, rounded like userGoal.
     */
    val maxGoalValue: Int get() {
        val maxGoal = MyApp.instance.prefs.getFloat(USER_CIG_MAX_GOAL, 50f)
        return maxGoal.roundToInt()
    }



    /**
     * Defaults to 68 when nothing is stored, rounded like userGoal.
     */
    val maxAgeValue: Int get() {
        val maxAge = MyApp.instance.prefs.getFloat(USER_AGE_MAX, 68f)
        return maxAge.roundToInt()
    }


    val userWatchHand: String get() {
        return MyApp.instance.prefs.getString(USER_WATCH_HAND, RIGHT)
    }

    /**
     * Only LEFT and RIGHT are accepted; any other value throws IllegalArgumentException and
     * nothing is written.
     */
    fun storeUserWatchHand(hand: String) {
        when (hand) {
            LEFT -> MyApp.instance.editor.putString(USER_WATCH_HAND,
                    hand).apply()
            RIGHT -> MyApp.instance.editor.putString(USER_WATCH_HAND,
                    hand).apply()
            else -> throw IllegalArgumentException("wrong hand value $hand")
        }
    }

    fun getGender(): String {
        return MyApp.instance.prefs.getString(USER_GENDER, MALE)
    }

    /**
     * Only MALE and FEMALE are accepted; any other value throws IllegalArgumentException and
     * nothing is written.
     */
    fun storeGender(gender: String) {
        when (gender) {
            MALE -> MyApp.instance.editor.putString(USER_GENDER,
                    gender).apply()
            FEMALE -> MyApp.instance.editor.putString(USER_GENDER,
                    gender).apply()
            else -> throw IllegalArgumentException("wrong gender value $gender")
        }
    }

    val age: Int get() {
        return MyApp.instance.prefs.getInt(USER_AGE, 20)
    }

    fun storeAge(age: Int) {
        MyApp.instance.editor.putInt(
                USER_AGE,
                age).apply()
    }

    /**
     * Marks user data as set before looking at any field, so even a DTO with every field null
     * makes isUserDataStored true; each null field leaves its stored value unchanged.
     */
    fun storeUserData(userDTO: UpdateUserDTO) {
        storeUserDataSet()
        userDTO.goal?.let { storeUserGoal(it.toFloat()) }
        userDTO.gender?.let {
            when (it) {
                UpdateUserDTO.GenderEnum.MALE -> storeGender(MALE)
                UpdateUserDTO.GenderEnum.FEMALE -> storeGender(FEMALE)
                else -> {}
            }
        }
        // The hand enum's name must be exactly LEFT or RIGHT, or storeUserWatchHand throws.
        userDTO.hand?.let { storeUserWatchHand(it.name) }
        userDTO.age?.let { storeAge(it) }
    }

    private fun storeUserDataSet() {
        MyApp.instance.editor.putBoolean(USER_DATA_SET, true).apply()
    }

    val isUserDataStored: Boolean get() = MyApp.instance.prefs.getBoolean(USER_DATA_SET, false)


    fun storeShowDailyTip(show: Boolean) {
        MyApp.instance.editor.putBoolean(SHOW_DAILY_TIP, show).apply()
    }

    val isShowDailyTip: Boolean get() {
        // A non-null server value from surfConfig wins over the stored preference; only when the
        // server leaves it null does the local value apply, defaulting to true.
        return if (Configuration.getInstance().surfConfig.dailyTip == null) {
            MyApp.instance.prefs.getBoolean(SHOW_DAILY_TIP, true)
        } else
            Configuration.getInstance().surfConfig.dailyTip!!
    }

    /**
     * -1 means no daily tip date has been stored.
     */
    fun lastDailyTipTime(): Long {
        return MyApp.instance.prefs.getLong(DAILY_TIP_DATE, -1)
    }

    fun storeDailyTipDate(time: Long) {
        MyApp.instance.prefs.edit().putLong(DAILY_TIP_DATE, time).apply()
    }

    fun storeShowGoalTip(show: Boolean) {
        MyApp.instance.editor.putBoolean(SHOW_GOAL_TIP, show).apply()
    }

    val isShowGoalTip: Boolean get() {
        return if (Configuration.getInstance().surfConfig.cigPercentage == null) {
            MyApp.instance.prefs.getBoolean(SHOW_GOAL_TIP, true)
        } else
            Configuration.getInstance().surfConfig.cigPercentage!!
    }

    fun storeShareCalendar(show: Boolean) {
        MyApp.instance.editor.putBoolean(SHARE_CALENDAR, show).apply()
    }

    val isShareCalendar: Boolean get() {
        return if (Configuration.getInstance().surfConfig.calendar == null) {
            MyApp.instance.prefs.getBoolean(SHARE_CALENDAR, true)
        } else
            Configuration.getInstance().surfConfig.calendar!!
    }

    fun storeShareLocation(show: Boolean) {
        MyApp.instance.editor.putBoolean(SHARE_LOCATION, show).apply()
    }

    val isShareLocation: Boolean get() {
        return if (Configuration.getInstance().surfConfig.location == null) {
            MyApp.instance.prefs.getBoolean(SHARE_LOCATION, true)
        } else
            Configuration.getInstance().surfConfig.location!!
    }

    fun storeEnableShowDailyTip(show: Boolean) {
        MyApp.instance.editor.putBoolean(ENABLE_SHOW_DAILY_TIP, show).apply()
    }

    /**
     * True exactly when surfConfig has no dailyTip value, which is also the case in which
     * isShowDailyTip uses the stored preference.
     */
    val isEnableShowDailyTip: Boolean get() {

        return Configuration.getInstance().surfConfig.dailyTip == null

    }

    fun storeEnableShowGoalTip(show: Boolean) {
        MyApp.instance.editor.putBoolean(ENABLE_SHOW_GOAL_TIP, show).apply()
    }

    /**
     * True exactly when surfConfig has no cigPercentage value, the same case in which
     * isShowGoalTip reads the stored preference.
     */
    val isEnableShowGoalTip: Boolean get() {

        return Configuration.getInstance().surfConfig.cigPercentage == null

    }

    fun storeEnableShareCalendar(show: Boolean) {
        MyApp.instance.editor.putBoolean(ENABLE_SHARE_CALENDAR, show).apply()
    }

    /**
     * True exactly when surfConfig has no calendar value, the same case in which isShareCalendar
     * reads the stored preference.
     */
    val isEnableShareCalendar: Boolean get() {

        return Configuration.getInstance().surfConfig.calendar == null

    }

    fun storeEnableShareLocation(show: Boolean) {
        MyApp.instance.editor.putBoolean(ENABLE_SHARE_LOCATION, show).apply()
    }

    /**
     * True exactly when surfConfig has no location value, the same case in which isShareLocation
     * reads the stored preference.
     */
    val isEnableShareLocation: Boolean get() {

        return Configuration.getInstance().surfConfig.location == null

    }

    fun storeCurrency(currencyIndex : Int){
        MyApp.instance.editor.putInt(CURRENCY, currencyIndex).apply()
    }

    /**
     * An index rather than a currency code; 0 when nothing is stored.
     */
    val currency: Int get() {
        return MyApp.instance.prefs.getInt(CURRENCY, 0)
    }

    fun storePriceOf20cig(price: Float){
        MyApp.instance.editor.putFloat(PRICE_OF_20_CIG, price).apply()
    }


    val priceOf20cig: Float get() {
        return MyApp.instance.prefs.getFloat(PRICE_OF_20_CIG, DEFAULT_CIG_PRICE_FOR_20)
    }


    /**
     * Defaults to 50 when no window is stored.
     */
    fun getLocationJobWindow(): Long =
         MyApp.instance.prefs.getLong(JOB_WINDOW, 50);

    /**
     * Only puts the value on the returned editor; it reaches storage once the caller applies or
     * commits that editor.
     */
    fun setLocationJobWindow(window: Long): SharedPreferences.Editor =
          MyApp.instance.editor.putLong(JOB_WINDOW, window);


    /**
     * -1 when no running window is stored.
     */
    fun getRuningLocationJobWindow(): Long =
            MyApp.instance.prefs.getLong(RUNNING_JOB_WINDOW, -1);

    fun setRuningLocationJobWindow(window: Long): SharedPreferences.Editor =
            MyApp.instance.editor.putLong(RUNNING_JOB_WINDOW, window);


    fun storeDailyTips(tipsList: String) {
        MyApp.instance.editor.putString(DAILY_TIPS, tipsList).apply()
    }

    /**
     * Returns an empty string, not null, when no tips are stored.
     */
    fun getDailyTips(): String?{
        return MyApp.instance.prefs.getString(DAILY_TIPS, "")

    }


    /**
     * Parses the stored JSON list with Gson and returns one element chosen uniformly from 0 until
     * size; an empty stored string parses to null and an empty list yields nothing, so both give
     * null.
     */
    fun getRandomTip() : DailyTipDTO?{
        val tips: String? = Configuration.getInstance().userConfig.getDailyTips()
        val type: Type = object : TypeToken<List<DailyTipDTO?>?>() {}.type
        val tipsList: List<DailyTipDTO>? = Gson().fromJson(tips, type)

        if (tipsList != null && tipsList.isNotEmpty()) {
            val index = Random().nextInt(tipsList.size)
            return tipsList[index]
        }


        return null
    }


    fun storeBaseUrl(url: String) {
        MyApp.instance.editor.putString(BASE_URL, url).apply()
    }

    val storedBaseUrl: String get() {
        // Falls back to a built-in default address when no base URL has been stored.
        return MyApp.instance.prefs.getString(BASE_URL, "https://backend.example/api/v1.0")
    }


    /**
     * Clear all the persisted data
     */
    fun clear() {
        // Removes only the id, phone number and registration state; counts, goals, profile and
        // switches stay stored.
        MyApp.instance.editor
                .remove(USER_ID_PREF_KEY)
                .remove(USER_PHONE_NUMBER_PREF_KEY)
                .remove(REGISTRATION_STATE_PREF_KEY).apply()

    }

    // Load the stored user notifications
    var userNotifications: ArrayList<Pair<String, Int>> get() {
        // An empty stored string returns a new empty list without calling Gson.
        val jsonNotifications = ArrayList<Pair<String, Int>>()
        val json : String? = MyApp.instance.prefs.getString(USER_NOTIFICATIONS, "")

        if (json == "") {
            return jsonNotifications
        }

        val type: Type = object : TypeToken<ArrayList<Pair<String?, Int?>?>?>() {}.type
        return Gson().fromJson(json, type)

    }


    set(values) {
        val json  = Gson().toJson(values)
        // The list is written as Gson JSON with commit, so the write finishes before the setter
        // returns.
        MyApp.instance.prefs.edit().putString(USER_NOTIFICATIONS, json).commit()
    }

}
