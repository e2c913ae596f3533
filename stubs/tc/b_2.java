/* Stand-in for the premium/ads SDK's rate-dialog settings: not served by any registry.
 * Only the feedback type the app selects. */
package tc;

public final class b_2 {

    public enum f_2 {
        STARS
    }
}
