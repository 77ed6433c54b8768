/*
 * Static factory for the one navigation action out of the info destination; the private
 * constructor keeps the class from being instantiated.
 */
package me.altenor.taxiapp.ui.info;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import me.altenor.taxiapp.R;

public class InfoFragmentDirections {
    private InfoFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionInfoFragmentToMainActivity() {
        // The action carries only its id, with no arguments.
        return new ActionOnlyNavDirections(R.id.action_infoFragment_to_mainActivity);
    }
}
