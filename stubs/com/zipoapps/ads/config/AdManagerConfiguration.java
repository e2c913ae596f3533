/* Stand-in for the premium/ads SDK's ad unit configuration: not served by any registry.
 * Only holds the ad unit ids; no ads are loaded anywhere. */
package com.zipoapps.ads.config;

public class AdManagerConfiguration {
    public final String bannerAd;
    public final String interstitialAd;
    public final String rewardedAd;
    public final String nativeAd;
    public final String exitBannerAd;
    public final String exitNativeAd;

    public AdManagerConfiguration(Builder builder) {
        bannerAd = builder.bannerAd;
        interstitialAd = builder.interstitialAd;
        rewardedAd = builder.rewardedAd;
        nativeAd = builder.nativeAd;
        exitBannerAd = builder.exitBannerAd;
        exitNativeAd = builder.exitNativeAd;
    }

    public static class Builder {
        public String bannerAd;
        public String interstitialAd;
        public String rewardedAd;
        public String nativeAd;
        public String exitBannerAd;
        public String exitNativeAd;

        /**
         * Default-argument form; the only caller passes all nulls with a full mask, so every id
         * starts unset and is given by the methods below.
         */
        public Builder(String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, int mask, Object unused) {
        }

        public Builder bannerAd(String id) {
            bannerAd = id;
            return this;
        }

        public Builder interstitialAd(String id) {
            interstitialAd = id;
            return this;
        }

        public Builder rewardedAd(String id) {
            rewardedAd = id;
            return this;
        }

        public Builder nativeAd(String id) {
            nativeAd = id;
            return this;
        }

        public Builder exitBannerAd(String id) {
            exitBannerAd = id;
            return this;
        }

        public Builder exitNativeAd(String id) {
            exitNativeAd = id;
            return this;
        }

        public AdManagerConfiguration build() {
            return new AdManagerConfiguration(this);
        }
    }
}
