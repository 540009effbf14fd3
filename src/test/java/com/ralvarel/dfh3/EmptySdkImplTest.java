/*
 * Checks the offline login that the empty SDK type gives. showlogin answers with an
 * eight-character lowercase alphanumeric uid, IsApkTest true and platform temp. logout answers
 * with an empty payload. After a restart the same uid comes back.
 */
package com.ralvarel.dfh3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvarel.dfh3.sdk.SdkCfg;
import com.ralvarel.dfh3.start.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptySdkImplTest {

    @Test
    public void offlineLoginKeepsItsUidAcrossStartsAndLogsOut() throws Exception {
        // Chosen before fresh() and launch so the app starts with the empty implementation.
        SdkCfg.SD_TYPE = SdkCfg.empty;
        Apps.fresh();
        AppHost app = Apps.launch();
        app.send("showlogin", "");
        JSONObject login = new JSONObject(app.last("onLoginSuccess"));
        String uid = login.getString("uid");
        assertTrue(uid.matches("[a-z0-9]{8}"));
        assertTrue(login.getBoolean("IsApkTest"));
        assertEquals("temp", login.getString("platform"));

        app.send("logout", "");
        assertEquals("", app.last("onLogoutSuccess"));

        // A restart without fresh() keeps the app's stored files, which is where the uid has to
        // survive.
        app = Apps.restart(app);
        app.send("showlogin", "");
        assertEquals(uid, new JSONObject(app.last("onLoginSuccess")).getString("uid"));
    }
}
