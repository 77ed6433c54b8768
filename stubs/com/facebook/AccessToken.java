// Plain stand-in for com.facebook.AccessToken (the social login library is not available here):
// only what LoginFragment and LoginViewModel use. The token carries the account it was issued for,
// which GraphRequest's me request answers with.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    final String userId;
    final String firstName;
    final String lastName;
    final String email;
    final String pictureUrl;

    /**
     * Unlike the Facebook SDK token, this one holds the profile fields itself.
     */
    public AccessToken(String userId, String firstName, String lastName, String email, String pictureUrl) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.pictureUrl = pictureUrl;
    }

    /**
     * The token of the signed-in account, or null; set by a successful login, cleared by logOut.
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /**
     * The stand-in's tokens never expire.
     */
    public boolean isExpired() {
        return false;
    }
}
