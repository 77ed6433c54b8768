package me.altenor.taxiapp.ui.login

import android.content.Context
import android.net.ConnectivityManager
import android.util.Patterns

/**
 * Input checks shared by the login, register, profile and password screens.
 */
class Validator {
    companion object {
        fun isEmailValid(email: String): Boolean =
            Patterns.EMAIL_ADDRESS.matcher(email).matches()

        // Same minimum of eight characters that the profile's password change checks.
        fun isLongEnough(password: String): Boolean =
            password.length >= 8

        fun isOnline(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected == true
        }

        // MainActivity counts a stored phone shorter than five characters as missing.
        fun isPhoneNumberValid(phone: String): Boolean =
            phone.length >= 5 && Patterns.PHONE.matcher(phone).matches()

        // Name and surname: at least two words.
        fun isNameValid(name: String): Boolean =
            name.trim().split(Regex("\\s+")).size > 1

        fun arePasswordEquals(password: String, repeated: String): Boolean =
            password == repeated

        /**
         * True when every element holds text; RegisterFragment enables its button on that.
         */
        fun areAllFilled(elements: Array<String>): Boolean =
            elements.all { it.isNotEmpty() }
    }
}
