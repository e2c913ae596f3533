/*
 * Contract for a token source: getToken answers through a Task, getTokenId returns a String
 * directly, and addListener registers a TokenListener, which declares no methods.
 */
package app.tokens;

import com.google.android.gms.tasks.Task;

public interface TokenProvider {

    void addListener(TokenListener listener);

    Task<String> getToken();

    String getTokenId();


    public interface TokenListener {
    }

}
