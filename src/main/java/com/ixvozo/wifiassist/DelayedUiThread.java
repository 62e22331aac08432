/*
 * Waits about one second on its own monitor, then, only when its context is an Activity, posts a
 * UiCallbackRunnable to that activity's UI thread; an interrupt skips the post.
 */
package com.ixvozo.wifiassist;

import android.app.Activity;
import android.content.Context;

final class DelayedUiThread extends Thread {
    final Context context;

    DelayedUiThread(Context context)
    {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                this.wait(1000);
            }
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread (new UiCallbackRunnable(this));
            }
        }
        catch (InterruptedException e) {
           e.printStackTrace();
        }
    }
}
