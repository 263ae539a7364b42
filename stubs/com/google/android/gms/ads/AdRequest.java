// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves: an ad service
// is not rebuilt. The request carries nothing, as the stand-in AdView shows no ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
