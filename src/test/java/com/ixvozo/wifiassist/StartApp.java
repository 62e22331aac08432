package com.ixvozo.wifiassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): boots the hosted WiFiApp (AppRun.HostedApp) under Robolectric,
 * launches the activity that the manifest names as launcher, prints what the screen shows and
 * writes target/start.png.
 * -Dstart.taps=N taps Continue N times (terms screen, then the two tutorial screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + AppRun.host().baseUrl());
        Context app = WiFiApp.getAppContext();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = AppRun.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        int taps = Integer.getInteger("start.taps", 0);
        for (int i = 0; i < taps && screen != null; i++) {
            int[] buttons = {R.id.btnContinue, R.id.btnAutomation, R.id.btnGotit};
            screen.findViewById(buttons[Math.min(i, 2)]).performClick();
            screen = AppRun.follow(screen);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : AppRun.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        AppRun.screenshot(screen, "target/start.png");
        System.out.println("picture: target/start.png");
    }
}
