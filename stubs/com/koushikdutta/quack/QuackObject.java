/*
 * Plain stand-in for com.koushikdutta.quack.QuackObject of QuickJS (Quack) (not the real
 * library): a script object; no script runs here, so the properties set on it go unused.
 */
package com.koushikdutta.quack;

public final class QuackObject {
    public void set(Object key, Object value) {}
}
