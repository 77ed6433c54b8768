/*
 * Persists user account details, language choices and the current taxi drive's state in one
 * SharedPreferences file, exposing each value as a read-write property keyed by the companion's
 * constants. Account setters use apply(), which writes in the background, while taxi-drive setters
 * use commit(), which writes synchronously. setCredentials fills account fields after login, and
 * resetCredentials blanks them and then calls clearDrive. A Koin module registers one shared
 * instance built from the Android context.
 */
package me.altenor.taxiapp.util

import android.content.Context
import android.content.SharedPreferences
import org.joda.time.Instant
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

class PrefsCache(context: Context) {
    val PREFS_FILENAME = "me.altenor.taxiapp"

    /**
     * MODE_PRIVATE keeps the file readable only by this app's own user ID.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * Missing keys read as an empty string; the !! is needed because getString is declared
     * nullable.
     */
    var userEmail: String
        get() = prefs.getString(USER_EMAIL, "")!!
        set(value) = prefs.edit().putString(USER_EMAIL, value).apply()

    /**
     * Unlike the other flags, this defaults to true when it has never been written.
     */
    var isChecked: Boolean
        get() = prefs.getBoolean(IS_CHECKED, true)
        set(value) = prefs.edit().putBoolean(IS_CHECKED, value).apply()

    var userPassword: String
        get() = prefs.getString(USER_PASSWORD, "")!!
        set(value) = prefs.edit().putString(USER_PASSWORD, value).apply()

    var userPhone: String
        get() = prefs.getString(USER_PHONE, "")!!
        set(value) = prefs.edit().putString(USER_PHONE, value).apply()

    var userImage: String
        get() = prefs.getString(USER_IMAGE, "")!!
        set(value) = prefs.edit().putString(USER_IMAGE, value).apply()

    var userName: String
        get() = prefs.getString(FULL_NAME, "")!!
        set(value) = prefs.edit().putString(FULL_NAME, value).apply()

    var firebaseToken: String
        get() = prefs.getString(FIREBASE_TOKEN, "")!!
        set(value) = prefs.edit().putString(FIREBASE_TOKEN, value).apply()

    var userID: String
        get() = prefs.getString(USER_ID, "")!!
        set(value) = prefs.edit().putString(USER_ID, value).apply()

    var apiKey: String
        get() = prefs.getString(API_KEY, "")!!
        set(value) = prefs.edit().putString(API_KEY, value).apply()

    var socialId: String
        get() = prefs.getString(SOCIAL_ID, "")!!
        set(value) = prefs.edit().putString(SOCIAL_ID, value).apply()

    var lang: String
        get() = prefs.getString(LANG, "")!!
        set(value) = prefs.edit().putString(LANG, value).apply()

    var langSelected: Boolean
        get() = prefs.getBoolean(LANG_SELECTED, false)
        set(value) = prefs.edit().putBoolean(LANG_SELECTED, value).apply()

    var taxiDriveCanceled: Boolean
        get() = prefs.getBoolean(TAXI_CANCELED, false)
        set(value) {
            prefs.edit().putBoolean(TAXI_CANCELED, value).commit()
        }

    var taxiDriveMinutes: String
        get() = prefs.getString(TAXI_TIME, "0")!!
        set(value) {
            // A non-blank value also restarts the countdown from now
            if (value.isNotBlank()) {
                // Setting "5" stores 300 seconds and stamps the current instant before the string
                // itself is saved; a non-numeric non-blank value makes toInt throw before anything
                // is written.
                taxiDriveSeconds = value.toInt() * 60
                taxiDriveTimestamp = Instant()
            }
            prefs.edit().putString(TAXI_TIME, value).commit()
        }

    /**
     * Stored as epoch milliseconds; a missing key reads as the epoch itself (0 ms).
     */
    var taxiDriveTimestamp: Instant
        get() = Instant(prefs.getLong(TAXI_TIMESTAMP, 0))
        set(value) {
            prefs.edit().putLong(TAXI_TIMESTAMP, value.millis).commit()
        }

    var taxiDriveSeconds: Int
        get() = prefs.getInt(TAXI_SECONDS, 0)
        set(value) {
            prefs.edit().putInt(TAXI_SECONDS, value).commit()
        }

    var taxiDriveNumber: String
        get() = prefs.getString(TAXI_NUMBER, "")!!
        set(value) {
            prefs.edit().putString(TAXI_NUMBER, value).commit()
        }

    var taxiDriveID: String
        get() = prefs.getString(TAXI_ID, "")!!
        set(value) {
            prefs.edit().putString(TAXI_ID, value).commit()
        }

    /**
     * Leaves language, langSelected, the notification token, isChecked and taxiDriveCanceled as
     * they were.
     */
    fun resetCredentials() {
        userEmail = ""
        userPassword = ""
        userImage = ""
        apiKey = ""
        userID = ""
        userName = ""
        userPhone = ""
        socialId = ""
        clearDrive()
    }

    fun setCredentials(email: String, password: String, apiKey: String, imagePath: String, fullName: String, phone: String) {
        userEmail = email
        userPassword = password
        this.apiKey = apiKey
        // A blank image path, or one of five characters or fewer, keeps the stored image; values
        // containing "http" are kept as given, others get the API host prefixed.
        if (imagePath.isNotBlank() && imagePath.length > 5) {
            if (imagePath.contains("http"))
                userImage = imagePath
            else
                userImage = "https://api.taxi-service.example" + imagePath
        }
        userName = fullName
        // A blank phone keeps the stored number instead of overwriting it.
        if (phone.isNotBlank()) userPhone = phone
    }

    fun clearDrive() {
        taxiDriveID = ""
        taxiDriveNumber = ""
        // Assigning "0" runs the minutes setter, which sets seconds to 0 and stamps now; the next
        // two lines then overwrite these, ending with a timestamp of 1 ms, so their order matters.
        taxiDriveMinutes = "0"
        taxiDriveSeconds = 0
        taxiDriveTimestamp = Instant(1L)
    }

    companion object {
        private const val USER = "user"
        private const val USER_EMAIL = "user_email"
        private const val USER_PASSWORD = "user_password"
        private const val USER_IMAGE = "user_image"
        private const val USER_ID = "userID"
        private const val USER_PHONE = "user_phone"
        private const val API_KEY = "API_KEY"
        private const val LANG = "lang"
        private const val LANG_SELECTED = "lang_selected"
        private const val FULL_NAME = "full_name"
        private const val FIREBASE_TOKEN = "fcm_token"
        private const val IS_CHECKED = "is_checked"
        private const val SOCIAL_ID = "social_id"
        /**
         * The taxi keys are public, unlike the account keys, so other code can refer to them
         * directly.
         */
        const val TAXI_CANCELED = "taxi_canceled"
        const val TAXI_TIME = "taxi_time"
        const val TAXI_NUMBER = "taxi_number"
        const val TAXI_ID = "taxi_id"
        const val TAXI_TIMESTAMP = "taxi_timestamp"
        const val TAXI_SECONDS = "taxi_seconds"
    }
}

/**
 * Koin's single makes every injection of PrefsCache share one instance, so writes made by one
 * component are seen by the others.
 */
val prefModule = module {
    single { PrefsCache(androidContext()) }
}
