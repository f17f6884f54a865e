/*
 * Plain stand-in for com.koushikdutta.quack.QuackObject of QuickJS (Quack) (not the real
 * library): a script object's properties.
 */
package com.koushikdutta.quack;

import java.util.HashMap;
import java.util.Map;

public final class QuackObject {
    private final Map<Object, Object> properties = new HashMap<>();

    public Object get(Object key) { return properties.get(key); }

    public void set(Object key, Object value) { properties.put(key, value); }
}
