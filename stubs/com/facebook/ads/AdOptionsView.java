// Stand-in for the Facebook Audience Network SDK: the ad choices icon; it shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int color) {
    }

    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int sizeDp) {
    }
}
