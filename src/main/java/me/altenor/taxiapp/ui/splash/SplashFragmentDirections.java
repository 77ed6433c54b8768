/*
 * Static factories for the two navigation actions out of the splash destination, toward the main
 * and login destinations. Neither action carries arguments.
 */
package me.altenor.taxiapp.ui.splash;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import me.altenor.taxiapp.R;

public class SplashFragmentDirections {
    private SplashFragmentDirections() {
    }

    @NonNull
    public static NavDirections splashToMain() {
        return new ActionOnlyNavDirections(R.id.splashToMain);
    }

    @NonNull
    public static NavDirections splashToLogin() {
        return new ActionOnlyNavDirections(R.id.splashToLogin);
    }
}
