// Stand-in for com.appunite.rx (rx-android helpers), which no registry serves: written from the calls this app makes.
package com.appunite.rx.android.internal;

import android.os.Looper;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread, was: " + Thread.currentThread());
        }
    }
}
