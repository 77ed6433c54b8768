/*
 * Static factory for the one navigation action out of the register destination, leading to the
 * login destination, with no arguments attached.
 */
package me.altenor.taxiapp.ui.register;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import me.altenor.taxiapp.R;

public class RegisterFragmentDirections {
    private RegisterFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionRegisterFragmentToLoginFragment() {
        return new ActionOnlyNavDirections(R.id.action_registerFragment_to_loginFragment);
    }
}
