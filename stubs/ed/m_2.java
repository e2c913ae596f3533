/* Stand-in for the premium/ads SDK's support settings: not served by any registry.
 * Only the support mode the app selects. */
package ed;

public final class m_2 {

    public enum b_2 {
        VALIDATE_INTENT
    }
}
