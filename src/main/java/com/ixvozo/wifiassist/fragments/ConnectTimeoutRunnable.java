package com.ixvozo.wifiassist.fragments;

/**
 * run in UI thread to refresh UI
 */
class ConnectTimeoutRunnable implements Runnable {
    private final ConnectTimeoutThread thread;

    public ConnectTimeoutRunnable(final ConnectTimeoutThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // refreshUi hides the spinner unless wifi is still reported connecting.
        thread.fragment.refreshUi();
    }
}
