/*
 * Hands out one FirebaseABTesting per origin string. Each is created on first request from the
 * shared context and analytics provider, then kept in instances for later calls.
 */
package app.registry;

import android.content.Context;

import com.google.firebase.abt.FirebaseABTesting;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Provider;

import java.util.HashMap;
import java.util.Map;

public class RegistryCache {

    public final Context context;
    public final Provider<AnalyticsConnector> analyticsConnector;
    public final Map<String, FirebaseABTesting> instances = new HashMap<>();

    public RegistryCache(Context context, Provider<AnalyticsConnector> analyticsConnector) {
        this.context = context;
        this.analyticsConnector = analyticsConnector;
    }

    /**
     * Always builds a new instance and does not record it; only getOrCreate caches.
     */
    public FirebaseABTesting createInstance(String origin) {
        return new FirebaseABTesting(this.context, this.analyticsConnector, origin);
    }

    /**
     * synchronized, so two threads asking for the same new origin get one shared instance.
     */
    public synchronized FirebaseABTesting getOrCreate(String origin) {
        if (!instances.containsKey(origin)) {
            instances.put(origin, createInstance(origin));
        }
        return instances.get(origin);
    }

}
