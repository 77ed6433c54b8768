// Plain stand-in for com.facebook.FacebookCallback (the social login library is not available here).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
