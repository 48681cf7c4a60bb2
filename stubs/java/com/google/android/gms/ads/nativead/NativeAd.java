package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** Stand-in for Google Mobile Ads' native ad (see AdLoader): a plain test ad with no rating or icon. */
public class NativeAd {
    private final String headline;
    private final String callToAction;

    public NativeAd(String headline, String callToAction) {
        this.headline = headline;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
