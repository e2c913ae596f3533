/* Stand-in for the premium/ads SDK's support/rate configuration and its builders: not served by
 * any registry. Only holds the values the app passes. */
package ed;

import tc.b_2.f_2;

public class j_2 {
    public f_2 feedbackType;
    public m_2.b_2 supportMode;
    public b_2 style;
    public int contactThreshold;
    public String contactTitle;
    public String vipContactTitle;

    public static class a_2 {
        public final j_2 built = new j_2();

        /**
         * Default-argument form; the only caller passes all nulls with a full mask, so every value
         * starts unset and is given by the methods below.
         */
        public a_2(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6, Object o7, int mask, Object unused) {
        }

        public a_2 d(f_2 feedbackType) {
            built.feedbackType = feedbackType;
            return this;
        }

        public a_2 b(m_2.b_2 supportMode) {
            built.supportMode = supportMode;
            return this;
        }

        public a_2 c(b_2 style) {
            built.style = style;
            return this;
        }

        public a_2 e(int contactThreshold) {
            built.contactThreshold = contactThreshold;
            return this;
        }

        public a_2 f(String contactTitle) {
            built.contactTitle = contactTitle;
            return this;
        }

        public a_2 g(String vipContactTitle) {
            built.vipContactTitle = vipContactTitle;
            return this;
        }

        public j_2 a() {
            return built;
        }
    }

    public static class b_2 {
        public int logoTintColorRes;

        public static class a_2 {
            public final b_2 built = new b_2();

            /**
             * Default-argument form; the only caller passes all nulls with a full mask.
             */
            public a_2(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6, int mask, Object unused) {
            }

            public a_2 b(int colorRes) {
                built.logoTintColorRes = colorRes;
                return this;
            }

            public b_2 a() {
                return built;
            }
        }
    }
}
