package app.registry;

import android.content.Context;

import com.google.firebase.abt.FirebaseABTesting;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Provider;

import java.util.HashMap;
import java.util.Map;

public class RegistryCache {

    public final Context context;
    public final Provider<AnalyticsConnector> optionsProvider;
    public final Map<String, FirebaseABTesting> instances = new HashMap<>();

    public RegistryCache(Context context, Provider<AnalyticsConnector> optionsProvider) {
        this.context = context;
        this.optionsProvider = optionsProvider;
    }

    public FirebaseABTesting createInstance(String str) {
        return new FirebaseABTesting(this.context, this.optionsProvider, str);
    }

    /**
     * Synchronized, so concurrent callers for the same key share one instance. createInstance
     * itself always builds a new, uncached one.
     */
    public synchronized FirebaseABTesting getOrCreate(String str) {
        if (!instances.containsKey(str)) {
            instances.put(str, createInstance(str));
        }
        return instances.get(str);
    }

}
