/*
 * Stand-in for the carrier one-key login SDK, which no registry serves. This machine has no
 * carrier one-key login, so getInstance returns null.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public class PhoneNumberAuthHelper {

    private PhoneNumberAuthHelper() {
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return null;
    }
}
