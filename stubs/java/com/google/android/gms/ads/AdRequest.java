/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network
 * here: every load is answered with no fill on the main thread.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
