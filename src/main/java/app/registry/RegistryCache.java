package app.registry;

import android.content.Context;

import g7.c_2;

import i8.b_2;

import java.util.HashMap;
import java.util.Map;

public class RegistryCache {

    public final Context context;
    public final b_2<j7.a_2> optionsProvider;
    public final Map<String, c_2> instances = new HashMap<>();

    public RegistryCache(Context context, b_2<j7.a_2> optionsProvider) {
        this.context = context;
        this.optionsProvider = optionsProvider;
    }

    public c_2 createInstance(String str) {
        return new c_2(this.context, this.optionsProvider, str);
    }

    /**
     * Synchronized, so concurrent callers for the same key share one instance. createInstance
     * itself always builds a new, uncached one.
     */
    public synchronized c_2 getOrCreate(String str) {
        if (!instances.containsKey(str)) {
            instances.put(str, createInstance(str));
        }
        return instances.get(str);
    }

}
