package com.melvovio.app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of objects kept once per event, such as an event's settings. Each subclass supplies an
 * EventSingletonInit that builds a fresh instance the first time an event's object is asked for.
 */
public abstract class EventSingleton {

    /**
     * Builds the object for an event that has none cached yet.
     */
    public interface EventSingletonInit {
        EventSingleton newInstance();
    }

    private static final Map<String, EventSingleton> instances = new HashMap<>();

    /**
     * The cached object of the event for this kind of init, built through init on first use.
     */
    protected static synchronized EventSingleton getInstance(String eventId, EventSingletonInit init) {
        String key = init.getClass().getName() + ":" + eventId;
        EventSingleton instance = instances.get(key);
        if (instance == null) {
            instance = init.newInstance();
            instances.put(key, instance);
        }
        return instance;
    }
}
