// Stand-in for the ad SDK's AdRequest, which no registry here serves: an empty request built by
// Builder().build(), the only members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
