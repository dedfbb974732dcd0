/*
 * Stand-in for the ads SDK's AdListener: never called here, since no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
