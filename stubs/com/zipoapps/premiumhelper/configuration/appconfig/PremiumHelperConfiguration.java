/* Stand-in for the premium/ads SDK's configuration and its builder: not served by any registry.
 * Keeps the values the app passes; flags and timings it does not explain are accepted and dropped. */
package com.zipoapps.premiumhelper.configuration.appconfig;

import com.zipoapps.ads.config.AdManagerConfiguration;

import ed.j_2;

public class PremiumHelperConfiguration {
    public final j_2 supportConfiguration;
    public final int startLayout;
    public final int relaunchLayout;
    public final int relaunchOneTimeLayout;
    public final Class<?> mainActivityClass;
    public final AdManagerConfiguration adManagerConfiguration;
    public final String mainSku;
    public final String termsUrl;
    public final String privacyUrl;

    public PremiumHelperConfiguration(a_2 builder) {
        supportConfiguration = builder.supportConfiguration;
        startLayout = builder.startLayout;
        relaunchLayout = builder.relaunchLayout;
        relaunchOneTimeLayout = builder.relaunchOneTimeLayout;
        mainActivityClass = builder.mainActivityClass;
        adManagerConfiguration = builder.adManagerConfiguration;
        mainSku = builder.mainSku;
        termsUrl = builder.termsUrl;
        privacyUrl = builder.privacyUrl;
    }

    public static class a_2 {
        public j_2 supportConfiguration;
        public int startLayout;
        public int relaunchLayout;
        public int relaunchOneTimeLayout;
        public Class<?> mainActivityClass;
        public AdManagerConfiguration adManagerConfiguration;
        public String mainSku;
        public String termsUrl;
        public String privacyUrl;

        public a_2(boolean flag) {
        }

        public a_2 j(j_2 supportConfiguration) {
            this.supportConfiguration = supportConfiguration;
            return this;
        }

        public a_2 s(int layout) {
            startLayout = layout;
            return this;
        }

        public a_2 l(int layout) {
            relaunchLayout = layout;
            return this;
        }

        public a_2 k(int layout) {
            relaunchOneTimeLayout = layout;
            return this;
        }

        public a_2 g(Class<?> mainActivityClass) {
            this.mainActivityClass = mainActivityClass;
            return this;
        }

        public a_2 a(AdManagerConfiguration adManagerConfiguration) {
            this.adManagerConfiguration = adManagerConfiguration;
            return this;
        }

        public a_2 u(boolean flag) {
            return this;
        }

        public a_2 h(boolean flag) {
            return this;
        }

        public a_2 r(boolean flag) {
            return this;
        }

        public a_2 f(String sku) {
            mainSku = sku;
            return this;
        }

        public a_2 t(String terms) {
            termsUrl = terms;
            return this;
        }

        public a_2 i(String privacy) {
            privacyUrl = privacy;
            return this;
        }

        /**
         * Default-argument form: builder, a time value, an optional argument, a mask, unused.
         */
        public static a_2 o(a_2 builder, long value, Object optional, int mask, Object unused) {
            return builder;
        }

        /**
         * Default-argument form: builder, a time value, an optional argument, a mask, unused.
         */
        public static a_2 q(a_2 builder, long value, Object optional, int mask, Object unused) {
            return builder;
        }

        public PremiumHelperConfiguration e() {
            return new PremiumHelperConfiguration(this);
        }
    }
}
