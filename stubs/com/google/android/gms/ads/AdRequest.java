// Stand-in for the Google Mobile Ads SDK: an ad request, which no ad ever answers here.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    public static final class Builder {
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
