// Plain stand-in for com.facebook.CallbackManager (the social login library is not available here).
// The stand-in's login answers without an activity result, so there is nothing for it to deliver.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always answers false and delivers nothing, unlike the SDK's manager, which hands a
            // login result to its registered callback.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
