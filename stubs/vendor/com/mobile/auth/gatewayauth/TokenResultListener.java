/*
 * Stand-in for the carrier one-key login SDK's token callback, which no registry serves: the type
 * of PhoneNumberAuthHelper.getInstance's listener. Nothing calls it here.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
