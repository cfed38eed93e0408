// Stands in for the Google Mobile Ads SDK's AdRequest; it reaches no ad server.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
