// Plain stand-in for com.facebook.login.LoginManager (the social login library is not available
// here). A login completes with the account a test or a run puts in nextAccount, and is reported
// as cancelled when there is none.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    /**
     * The account the next login completes with; null makes the login a cancel.
     */
    public static AccessToken nextAccount;

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callback manager is ignored, and each call replaces the one callback kept; the SDK ties
     * the callback to that manager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Answers at once on the main thread, as no login screen is shown; the fragment and
     * permissions change nothing in the stand-in.
     */
    public void logIn(Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken accessToken = nextAccount;
            if (accessToken == null) {
                callback.onCancel();
                return;
            }
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
