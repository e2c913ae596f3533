/* Stand-in for the premium/ads SDK's ad unit configuration: not served by any registry.
 * Only holds the ad unit ids; no ads are loaded anywhere. */
package com.zipoapps.ads.config;

public class AdManagerConfiguration {
    public String bannerAd;
    public String interstitialAd;
    public String rewardedAd;
    public String nativeAd;
    public String exitBannerAd;
    public String exitNativeAd;

    public static class Builder {
        public final AdManagerConfiguration built = new AdManagerConfiguration();

        /**
         * Default-argument form; the only caller passes all nulls with a full mask, so every id
         * starts unset and is given by the methods below.
         */
        public Builder(String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, int mask, Object unused) {
        }

        public Builder bannerAd(String id) {
            built.bannerAd = id;
            return this;
        }

        public Builder interstitialAd(String id) {
            built.interstitialAd = id;
            return this;
        }

        public Builder rewardedAd(String id) {
            built.rewardedAd = id;
            return this;
        }

        public Builder nativeAd(String id) {
            built.nativeAd = id;
            return this;
        }

        public Builder exitBannerAd(String id) {
            built.exitBannerAd = id;
            return this;
        }

        public Builder exitNativeAd(String id) {
            built.exitNativeAd = id;
            return this;
        }

        public AdManagerConfiguration build() {
            return built;
        }
    }
}
