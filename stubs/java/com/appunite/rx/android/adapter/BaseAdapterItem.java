// Stand-in for com.appunite.rx (rx-android helpers), which no registry serves: written from the calls this app makes.
package com.appunite.rx.android.adapter;

/** An item of a UniversalAdapter list. */
public interface BaseAdapterItem {
}
