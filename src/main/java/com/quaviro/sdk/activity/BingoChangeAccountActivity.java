package com.quaviro.sdk.activity;

import com.quaviro.sdk.inner.callback.UserInfoCallback;
import com.quaviro.sdk.inner.session.SessionManager;

/**
 * The login screen opened after a logout to change the account; it completes the change-account
 * callback instead of the login one.
 */
public class BingoChangeAccountActivity extends BingoLoginActivity {

    @Override
    protected UserInfoCallback getCallback() {
        return SessionManager.getInstance().getChangeAccountCallback();
    }
}
