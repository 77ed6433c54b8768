// Plain stand-in for com.facebook.FacebookSdk (the social login library is not available here).
// The stand-in logs no app events, so the setting is only accepted.
package com.facebook;

public final class FacebookSdk {

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
