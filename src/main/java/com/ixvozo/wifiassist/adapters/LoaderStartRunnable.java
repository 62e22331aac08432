/*
 * Runs on the UI thread after NetworkScanThread has built the raw list. It creates a
 * NetworkListTask and stores it as the adapter's loadTask, so later scans or cancelLoadTask can
 * cancel it.
 */
package com.ixvozo.wifiassist.adapters;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.ixvozo.wifiassist.backend.NetworkListTask;

import java.util.ArrayList;
import java.util.List;

class LoaderStartRunnable implements Runnable{
    final NetworkScanThread scanThread ;
    final ArrayList results;
    final WifiManager wifiManager;

    LoaderStartRunnable (NetworkScanThread networkScanThread, WifiManager manager, ArrayList buildResults) {
        scanThread = networkScanThread;
        wifiManager = manager;
        results = buildResults;
    }

    @Override
    public void run() {
        scanThread.adapter.loadTask = new NetworkListTask(scanThread.adapter.context, scanThread.listener, wifiManager);
        // The thread-pool executor lets the task run alongside other AsyncTasks instead of queuing
        // behind them on the serial default executor.
        scanThread.adapter.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{results});
    }
}
