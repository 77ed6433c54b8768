// Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (the sign-in
// library is not available here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * A plain intent that no activity answers; the caller's onActivityResult gets the result a
     * test or a run delivers, and GoogleSignIn.getSignedInAccountFromIntent then gives the account.
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        // The task is already complete here, while the sign-in library signs out in the
        // background.
        return Tasks.forResult(null);
    }
}
