/*
 * Checks the application's start-up: the configured ids are set, and a single ActiveApp report
 * carries the app id, package and advertising id. A later ad-id result must not send it again.
 */
package com.valsalor.mehuyichu;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.base.MFAdIdCallback;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.Await;
import app.StubsRunner;
import app.api.AppConfig;
import device.PlayServices;

@RunWith(StubsRunner.class)
public class MyAppTest {

    @Test
    public void startUpReportsActiveAppOncePerInstall() throws Exception {
        assertEquals("YOUR_MF_APP_ID", AppConfig.appId);
        assertEquals("YOUR_FACEBOOK_APP_ID", AppConfig.facebookAppId);
        // The report arrives in the background, so the test waits for it.
        Await.until(() -> Await.events("ActiveApp").size() == 1);
        JSONObject data = Await.events("ActiveApp").get(0);
        assertEquals("YOUR_MF_APP_ID", data.getString("app_id"));
        assertEquals("com.valsalor.mehuyichu", data.getString("package"));
        assertEquals(PlayServices.adId, data.getString("adid"));

        // A later lookup's end finds the install already reported.
        new MFAdIdCallback(MFSdk.getInstance()).onResult();
        // settle lets any report started by the second onResult finish before the count is
        // checked.
        Await.settle();
        assertEquals(1, Await.events("ActiveApp").size());
    }
}
