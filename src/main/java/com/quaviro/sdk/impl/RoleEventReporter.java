/*
 * Implements DataLogger for role lifecycle reporting only. The launch event goes through
 * AccountVerifyHelper. Create-role, enter-game and role-upgrade calls build params with
 * BaseParamsUtil and post them to ApiUrls.ROLE_EVENT. The recharge, purchase, register, login and
 * user-ID methods have empty bodies. Each request outcome (fail, error or success) is passed to
 * SessionManager's debug hook together with the params that were sent, and is then logged.
 */
package com.quaviro.sdk.impl;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.bean.RoleEventOptions;
import com.quaviro.sdk.inner.bean.EmptyBean;
import com.quaviro.sdk.inner.bean.PayOrder;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.interf.DataLogger;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.AccountVerifyHelper;
import com.quaviro.sdk.web.JsonCallback;
import com.quaviro.sdk.web.WebRequest;

import org.json.JSONObject;

public class RoleEventReporter implements DataLogger {
    @Override
    public void logRecharge(RechargeOptions options, PayOrder payOrder) {

    }

    @Override
    public void logPurchase(String orderNumber, String contentName, int quantity, int amount, String channel) {

    }

    public void logLaunch() {
        AccountVerifyHelper.reportLaunchEvent(BingoSdkCore.getInstance().getContext());
    }

    public void logCreateRole(RoleEventOptions options) {
        // The last argument is the event kind given to buildRoleEventParams: 1 for create role, 2
        // for enter game and 3 for role upgrade.
        sendRoleEvent(BaseParamsUtil.buildRoleEventParams(BingoSdkCore.getInstance().getContext(), options, 1));
    }

    public void logEnterGame(RoleEventOptions options) {
        sendRoleEvent(BaseParamsUtil.buildRoleEventParams(BingoSdkCore.getInstance().getContext(), options, 2));
    }

    public void logRoleUpgrade(RoleEventOptions options) {
        sendRoleEvent(BaseParamsUtil.buildRoleEventParams(BingoSdkCore.getInstance().getContext(), options, 3));
    }


    @Override
    public void logRegister(String channel, boolean isSuccess) {

    }

    @Override
    public void logLogin(String channel, boolean isSuccess) {

    }

    @Override
    public void setUserUniqueID(String userId) {
    }

    /**
     * Nothing is returned to the caller and nothing is retried here. The callback only reports the
     * outcome, handing the debug hook either the message or the parsed bean.
     */
    private void sendRoleEvent(JSONObject params) {
        // EmptyBean is the response type because no field of the response body is read.
        WebRequest.request(BingoSdkCore.getInstance().getContext(), ApiUrls.ROLE_EVENT, params, new JsonCallback<EmptyBean>(EmptyBean.class) {

            @Override
            public void onFail(int code, String msg) {
                SessionManager.getInstance().notifyDebugResult(ApiUrls.ROLE_EVENT, params, msg);
                LogUtil.i("log role event fail:" + msg);
            }

            @Override
            public void onSuccess(int code, EmptyBean bean) {
                SessionManager.getInstance().notifyDebugResult(ApiUrls.ROLE_EVENT, params, bean);
                LogUtil.i("log role event : success");
            }

            @Override
            public void onError(int code, String msg) {
                SessionManager.getInstance().notifyDebugResult(ApiUrls.ROLE_EVENT, params, msg);
                LogUtil.i("log role event error: " + msg);
            }
        });
    }
}
