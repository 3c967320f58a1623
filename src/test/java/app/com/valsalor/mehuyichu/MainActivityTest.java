package com.valsalor.mehuyichu;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.StubsRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(StubsRunner.class)
public class MainActivityTest {
    @Test
    public void gameStartsFromVersionJson() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        EgretNativeAndroid engine = ReflectionHelpers.getField(controller.get(), "nativeAndroid");
        for (int i = 0; i < 100 && engine.url == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://cdn.game.example/gongf/client_huanpi/1.0.7/index.html", engine.url);
    }
}
