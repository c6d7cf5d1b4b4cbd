package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest: carries nothing, no ad server is asked.
 */
public class AdRequest {

    public static class Builder {

        /**
         * Device id ignored here.
         */
        public Builder addTestDevice(String argDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
