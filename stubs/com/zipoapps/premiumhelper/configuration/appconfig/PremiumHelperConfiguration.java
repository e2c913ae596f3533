/* Stand-in for the premium/ads SDK's configuration and its builder: not served by any registry.
 * Keeps the values the app passes; flags and timings it does not explain are accepted and dropped. */
package com.zipoapps.premiumhelper.configuration.appconfig;

import com.zipoapps.ads.config.AdManagerConfiguration;

import ed.j_2;

public class PremiumHelperConfiguration {
    public j_2 supportConfiguration;
    public int startLayout;
    public int relaunchLayout;
    public int relaunchOneTimeLayout;
    public Class<?> mainActivityClass;
    public AdManagerConfiguration adManagerConfiguration;
    public String mainSku;
    public String termsUrl;
    public String privacyUrl;

    public static class a_2 {
        public final PremiumHelperConfiguration built = new PremiumHelperConfiguration();

        public a_2(boolean flag) {
        }

        public a_2 j(j_2 supportConfiguration) {
            built.supportConfiguration = supportConfiguration;
            return this;
        }

        public a_2 s(int layout) {
            built.startLayout = layout;
            return this;
        }

        public a_2 l(int layout) {
            built.relaunchLayout = layout;
            return this;
        }

        public a_2 k(int layout) {
            built.relaunchOneTimeLayout = layout;
            return this;
        }

        public a_2 g(Class<?> mainActivityClass) {
            built.mainActivityClass = mainActivityClass;
            return this;
        }

        public a_2 a(AdManagerConfiguration adManagerConfiguration) {
            built.adManagerConfiguration = adManagerConfiguration;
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
            built.mainSku = sku;
            return this;
        }

        public a_2 t(String terms) {
            built.termsUrl = terms;
            return this;
        }

        public a_2 i(String privacy) {
            built.privacyUrl = privacy;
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
            return built;
        }
    }
}
