// Stand-in for the Facebook Audience Network native ad: loads nothing and answers "no fill".
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, MediaView mediaView, List<View> clickableViews) {
    }
}
