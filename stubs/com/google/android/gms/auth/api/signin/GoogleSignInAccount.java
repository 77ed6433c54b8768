// Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (the sign-in
// library is not available here): the account fields LoginViewModel reads.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike the library's account, this one has a public constructor that takes every field.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String givenName;
    private final String familyName;
    private final String photoUrl;

    public GoogleSignInAccount(String id, String email, String givenName, String familyName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
