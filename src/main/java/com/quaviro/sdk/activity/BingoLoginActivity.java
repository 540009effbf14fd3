/*
 * Drives the platform's account flows through WebRequest and completes the callback from
 * getCallback at most once, then closes. Password, saved-account and mobile logins all end in
 * requestUser. A response that passes the server's validity check goes straight to onLoginSuccess,
 * or for a registration first to onRegisterSuccess, which saves the account picture and waits for
 * the dialog to be confirmed. Accounts kept in gallery pictures are restored in onCreate before
 * the saved-account rows are built, and the rows are rebuilt after each delete. loadingDialog
 * holds at most one loading dialog at a time.
 */
package com.quaviro.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.quaviro.sdk.fragment.SaveImageFragment;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.CheckMobileExist;
import com.quaviro.sdk.inner.bean.UserInfo;
import com.quaviro.sdk.inner.bean.ValidInfo;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.callback.UserInfoCallback;
import com.quaviro.sdk.inner.mediastore.MediaStoreHelper;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.AccountUtil;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.SdkUtils;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.view.BaseDialog;
import com.quaviro.sdk.web.AccountVerifyHelper;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.JsonCallback;
import com.quaviro.sdk.web.WebRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen: account and password, phone number and SMS code (register or log in), saved
 * accounts (pick or delete) and accounts restored from saved pictures. The result goes to the
 * callback that ChannelImplBingo registered when it started this screen.
 */
public class BingoLoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The tag lets a recreated activity find the fragment it already added instead of adding a
     * second one.
     */
    private static final String SAVE_IMAGE_TAG = "bingo_save_image";

    private EditText accountInput;
    private EditText passwordInput;
    private EditText mobileInput;
    private EditText codeInput;
    private Button codeButton;
    private LinearLayout accountsLayout;
    private SaveImageFragment saveImageFragment;
    private BaseDialog loadingDialog;
    /**
     * Becomes true on the first complete call; cancel, back and a late login success can then no
     * longer report a second result.
     */
    private boolean completed = false;

    /**
     * The callback this screen completes. ChannelImplBingo registers it right after starting the
     * screen, so it is read only when the result is known.
     */
    protected UserInfoCallback getCallback() {
        // BingoChangeAccountActivity overrides this to complete the change-account callback
        // instead.
        return SessionManager.getInstance().getLoginCallBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceManager.getLayout(this, "activity_bingo_login"));

        accountInput = findViewById(ResourceManager.getId(this, "bingo_et_login_account"));
        passwordInput = findViewById(ResourceManager.getId(this, "bingo_et_login_password"));
        mobileInput = findViewById(ResourceManager.getId(this, "bingo_et_login_mobile"));
        codeInput = findViewById(ResourceManager.getId(this, "bingo_et_login_code"));
        codeButton = findViewById(ResourceManager.getId(this, "bingo_btn_login_code"));
        accountsLayout = findViewById(ResourceManager.getId(this, "bingo_layout_login_accounts"));
        findViewById(ResourceManager.getId(this, "bingo_iv_login_close")).setOnClickListener(this);
        findViewById(ResourceManager.getId(this, "bingo_btn_login")).setOnClickListener(this);
        findViewById(ResourceManager.getId(this, "bingo_btn_login_mobile")).setOnClickListener(this);
        codeButton.setOnClickListener(this);

        // Headless fragment that writes the account picture of a new registration.
        FragmentManager fm = getSupportFragmentManager();
        // The field is assigned at once even though the transaction is committed asynchronously,
        // so saveImage can be called on it before the fragment is attached.
        saveImageFragment = (SaveImageFragment) fm.findFragmentByTag(SAVE_IMAGE_TAG);
        if (saveImageFragment == null) {
            saveImageFragment = new SaveImageFragment();
            fm.beginTransaction().add(saveImageFragment, SAVE_IMAGE_TAG).commit();
        }

        // Accounts are restored before the list is built, so accounts recovered from pictures
        // appear in the first draw.
        restoreAccounts();
        refreshAccounts();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resource ids are looked up by name at runtime, so they are not constants; the if chain
        // stands in for a switch.
        if (id == ResourceManager.getId(this, "bingo_iv_login_close")) {
            cancel();
        } else if (id == ResourceManager.getId(this, "bingo_btn_login")) {
            loginWithPassword();
        } else if (id == ResourceManager.getId(this, "bingo_btn_login_code")) {
            sendCode();
        } else if (id == ResourceManager.getId(this, "bingo_btn_login_mobile")) {
            loginWithMobile();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancelled login instead of just closing, so the caller always hears from
        // the screen.
        cancel();
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog still up, so it is not left attached to a destroyed window.
        dismissLoading();
        super.onDestroy();
    }

    private void cancel() {
        complete(false, "用户取消登录", null);
    }

    /**
     * Completes the callback once, then closes the screen.
     */
    private void complete(boolean success, String msg, UserInfo userInfo) {
        if (completed) {
            return;
        }
        completed = true;
        UserInfoCallback callback = getCallback();
        if (callback != null) {
            // A null callback is only logged; the screen still finishes.
            callback.onComplete(success, msg, userInfo);
        } else {
            LogUtil.e("login callback is null");
        }
        finish();
    }

    /**
     * Saves the account as silentLogin does, reports the registration and hands the account on.
     */
    private void onLoginSuccess(UserInfo userInfo, String password, String showingUid, boolean isRegister) {
        LogUtil.i("登录成功 User: " + userInfo);
        // The typed or stored password and the showing uid are saved with the server's user info,
        // so the account appears in the saved list.
        AccountUtil.saveAccount(this, userInfo.getUserName(), password, userInfo, showingUid);
        AccountVerifyHelper.reportRegister(this, isRegister);
        complete(true, null, userInfo);
    }

    private void loginWithPassword() {
        String account = accountInput.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are part of it.
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShortToast(this, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShortToast(this, "请输入密码");
            return;
        }
        JSONObject params = BaseParamsUtil.getBaseParams(this);
        try {
            params.put("userName", account);
            params.put("password", password);
        } catch (JSONException e) {
        }
        requestUser(ApiUrls.LOGIN, params, password, account, null);
    }

    /**
     * Logs in a saved account with its stored password, as silentLogin builds it; an account
     * without a password uses its token while that is still valid.
     */
    private void loginWithAccount(Account account) {
        JSONObject params = BaseParamsUtil.getBaseParams(this);
        String password = "";
        try {
            // A stored key and encrypted password log in by name and password. Otherwise the token
            // is used while the current time in ms is at or before its expiry. An expired token
            // only shows a toast and sends no request.
            if (!TextUtils.isEmpty(account.getP_key()) && !TextUtils.isEmpty(account.getPassword())) {
                password = AccountUtil.decryptWithKey(account.getP_key(), account.getPassword());
                params.put("userName", account.getShowingUid());
                params.put("password", password);
            } else if (System.currentTimeMillis() <= account.getTokenExpired()) {
                params.put("token", account.getToken());
            } else {
                ToastUtil.showShortToast(this, "登录已过期,请重新登录");
                return;
            }
        } catch (JSONException e) {
        }
        // For a token login, the password passed on is still its initial value, not the server's.
        requestUser(ApiUrls.LOGIN, params, password, account.getShowingUid(), null);
    }

    private void sendCode() {
        String mobile = mobileInput.getText().toString().trim();
        if (!SdkUtils.isValidPhone(mobile)) {
            ToastUtil.showShortToast(this, "手机号码不正确");
            return;
        }
        // The button stays disabled until the request answers, so repeated taps cannot send
        // several codes; both outcomes enable it again.
        codeButton.setEnabled(false);
        // onFailure carries both outcomes: code 0 means the SMS was sent, and any other code is an
        // error.
        AccountVerifyHelper.requestSmsCode(this, mobile, new ResultCallback() {
            @Override
            public void onFailure(int code, String message) {
                codeButton.setEnabled(true);
                if (code == 0) {
                    ToastUtil.showShortToast(BingoLoginActivity.this, "短信发送成功");
                } else {
                    ToastUtil.showShortToast(BingoLoginActivity.this, "短信发送失败: " + message);
                }
            }
        });
    }

    /**
     * A number bound to an account logs in with the code; a new number registers after the
     * confirmation dialog.
     */
    private void loginWithMobile() {
        final String mobile = mobileInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        if (!SdkUtils.isValidPhone(mobile)) {
            ToastUtil.showShortToast(this, "手机号码不正确");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(this, "请输入验证码");
            return;
        }
        final JSONObject params = BaseParamsUtil.getBaseParams(this);
        // The existence check sends only the mobile; params also carries the code and is reused
        // for the login or the registration.
        JSONObject check = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("code", code);
            check.put("mobile", mobile);
        } catch (JSONException e) {
        }
        showLoading();
        WebRequest.request(this, ApiUrls.CHECK_MOBILE_EXIST, check, new JsonCallback<CheckMobileExist>(CheckMobileExist.class) {
            @Override
            public void onSuccess(int code, CheckMobileExist resp) {
                dismissLoading();
                // The response arrives after the network call, so a screen that has meanwhile
                // closed ignores it.
                if (isFinishing()) {
                    return;
                }
                if (resp != null && resp.isExistMobile()) {
                    // A known number logs in with the mobile as its showing uid. The password is
                    // null here, so requestUser falls back to the server's password.
                    requestUser(ApiUrls.MOBILE_LOGIN, params, null, mobile, null);
                } else {
                    confirmRegister(params, mobile);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                ToastUtil.showShortToast(BingoLoginActivity.this, message);
            }

            @Override
            public void onError(int code, String error) {
                dismissLoading();
                ToastUtil.showShortToast(BingoLoginActivity.this, "网络错误: " + error);
            }
        });
    }

    private void confirmRegister(final JSONObject params, final String mobile) {
        final BaseDialog dialog = DialogManager.getInstance().showRegisterConfirm(this);
        // Declining only closes the dialog; the screen stays open for another attempt.
        dialog.setOnClickListener(ResourceManager.getId(this, "btn_dialog_negative"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(ResourceManager.getId(this, "btn_dialog_positive"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The mobile is passed as registerMobile, which makes requestUser take the
                // registration path, with no showing uid.
                requestUser(ApiUrls.REGISTER, params, null, null, mobile);
            }
        });
    }

    /**
     * Sends a login or register request. A refused request keeps the screen open with the
     * server's message.
     *
     * @param registerMobile the mobile of a registration, null for a login
     */
    private void requestUser(String url, JSONObject params, final String password, final String showingUid, final String registerMobile) {
        // showLoading first closes any earlier loading dialog, so overlapping requests keep only
        // one open.
        showLoading();
        WebRequest.request(this, url, params, new JsonCallback<UserInfo>(UserInfo.class) {
            @Override
            public void onSuccess(int code, UserInfo userInfo) {
                dismissLoading();
                if (isFinishing()) {
                    return;
                }
                if (userInfo == null) {
                    ToastUtil.showShortToast(BingoLoginActivity.this, "登录失败");
                    return;
                }
                // A response can succeed yet be refused by the user's own validity check; its
                // message is shown and the screen stays open.
                ValidInfo validInfo = userInfo.isValid();
                if (!validInfo.isValid()) {
                    ToastUtil.showShortToast(BingoLoginActivity.this, validInfo.getMsg());
                    return;
                }
                // The registration path waits for onRegisterSuccess's dialog; a login completes
                // right away.
                if (registerMobile != null) {
                    onRegisterSuccess(userInfo, registerMobile);
                } else {
                    // A null password, as in mobile login, falls back to the password the server
                    // returned.
                    onLoginSuccess(userInfo, password != null ? password : userInfo.getPassword(), showingUid, false);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                LogUtil.i("login failed: " + code + "\t" + message);
                ToastUtil.showShortToast(BingoLoginActivity.this, message);
            }

            @Override
            public void onError(int code, String error) {
                dismissLoading();
                LogUtil.i("login error: " + code + "\t" + error);
                ToastUtil.showShortToast(BingoLoginActivity.this, "网络错误: " + error);
            }
        });
    }

    /**
     * Shows the new account, saves its picture, and logs it in once the dialog is confirmed.
     */
    private void onRegisterSuccess(final UserInfo userInfo, String mobile) {
        final BaseDialog dialog = DialogManager.getInstance().showRegisterSuccessDialog(this, mobile, userInfo);
        // The file name carries the current time in ms, so each registration writes a separate
        // picture; the account's user info and name go to the fragment along with it.
        saveImageFragment.saveImage(this, drawAccountPicture(userInfo, mobile),
                "bingo_account_" + System.currentTimeMillis() + ".jpg", userInfo, userInfo.getUserName());
        dialog.setOnClickListener(ResourceManager.getId(this, "btn_dialog_positive"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The registered account logs in with the server's password and user name as its
                // showing uid, and isRegister true, so the registration is reported.
                onLoginSuccess(userInfo, userInfo.getPassword(), userInfo.getUserName(), true);
            }
        });
    }

    /**
     * The picture kept in the gallery: the account's texts on a plain background. The credentials
     * themselves travel in the picture's Exif data.
     */
    private Bitmap drawAccountPicture(UserInfo userInfo, String mobile) {
        String[] lines = {
                String.format(getString(ResourceManager.getString(this, "bingo_register_account")), userInfo.getUserName()),
                String.format(getString(ResourceManager.getString(this, "bingo_register_password")), userInfo.getPassword()),
                String.format(getString(ResourceManager.getString(this, "bingo_register_mobile")), mobile)};
        // A 720 by 320 canvas with 40 px text: the three lines sit at y = 90, 170 and 250, all
        // inside the 320 px height.
        Bitmap bitmap = Bitmap.createBitmap(720, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40f);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40f, 90f + i * 80f, paint);
        }
        return bitmap;
    }

    /**
     * Restores the accounts kept in saved pictures that are not stored yet (deleted ones
     * included, so a deleted account stays deleted).
     */
    private void restoreAccounts() {
        try {
            List<Map<Uri, String>> images = MediaStoreHelper.queryBingoImages(this);
            for (Map<Uri, String> image : images) {
                // getStoredUids is rebuilt for each picture, so it reflects any change that
                // earlier pictures in this loop made to the account list.
                AccountUtil.restoreAccountFromUri(this, image, getStoredUids());
            }
        } catch (Exception e) {
            LogUtil.e("恢复账号失败: " + e.getMessage());
        }
    }

    private Set<String> getStoredUids() {
        Set<String> uids = new HashSet<>();
        for (Object account : AccountUtil.getAccountList(this)) {
            uids.add(((Account) account).getUid());
        }
        return uids;
    }

    private void refreshAccounts() {
        // The rows are rebuilt from scratch, so a deleted account disappears and no row is
        // duplicated.
        accountsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Object item : AccountUtil.getSavedAccounts(this)) {
            final Account account = (Account) item;
            View row = inflater.inflate(ResourceManager.getLayout(this, "layout_bingo_item_account"), accountsLayout, false);
            TextView nameView = row.findViewById(ResourceManager.getId(this, "bingo_tv_account_name"));
            // Shows the showing uid, or the uid when the account has none.
            nameView.setText(TextUtils.isEmpty(account.getShowingUid()) ? account.getUid() : account.getShowingUid());
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithAccount(account);
                }
            });
            row.findViewById(ResourceManager.getId(this, "bingo_btn_account_delete")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by uid, then redraws the list from the account store.
                    AccountUtil.deleteAccount(BingoLoginActivity.this, account.getUid());
                    refreshAccounts();
                }
            });
            accountsLayout.addView(row);
        }
        // Hides the area when no account rows were added.
        accountsLayout.setVisibility(accountsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void showLoading() {
        dismissLoading();
        loadingDialog = DialogManager.getInstance().showLoadingDialog(this, "登录中");
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
