// Plain stand-in for com.facebook.FacebookException (the social login library is not available here).
// The stand-in's login never fails, so nothing raises it; LoginFragment's callback names the type.
package com.facebook;

public class FacebookException extends RuntimeException {
}
