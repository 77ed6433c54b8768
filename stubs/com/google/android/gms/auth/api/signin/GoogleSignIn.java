// Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (the sign-in library is
// not available here). A sign-in completes with the account a test or a run puts in nextAccount,
// and fails with ApiException status 12501 (cancelled) when there is none.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /**
     * The account the next sign-in completes with; null makes the sign-in a cancel.
     */
    public static GoogleSignInAccount nextAccount;

    /**
     * The account signed in now: set by a completed sign-in, cleared by GoogleSignInClient.signOut.
     */
    public static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    /**
     * The result data is not read: the account comes from nextAccount.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (nextAccount == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        signedInAccount = nextAccount;
        return Tasks.forResult(nextAccount);
    }
}
