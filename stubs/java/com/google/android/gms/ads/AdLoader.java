package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for Google Mobile Ads' native ad loader (not served here): hands the number of plain
 * test ads asked for to the listener, on the main thread, after the caller returns.
 */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAds(AdRequest adRequest, int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int index = 1; index <= count; index++) {
            NativeAd ad = new NativeAd("Тестова реклама " + index, "Отвори");
            handler.post(() -> listener.onNativeAdLoaded(ad));
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
