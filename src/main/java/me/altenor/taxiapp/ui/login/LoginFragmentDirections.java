/*
 * Static factories for the two navigation actions out of the login destination, one toward the
 * main activity and one toward registration.
 */
package me.altenor.taxiapp.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import me.altenor.taxiapp.R;

/**
 * The private constructor leaves only the static methods usable.
 */
public class LoginFragmentDirections {
    private LoginFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionLoginFragmentToMainActivity() {
        // Each action wraps just an id and passes no arguments.
        return new ActionOnlyNavDirections(R.id.action_loginFragment_to_mainActivity);
    }

    @NonNull
    public static NavDirections actionLoginFragmentToRegisterFragment() {
        return new ActionOnlyNavDirections(R.id.action_loginFragment_to_registerFragment);
    }
}
