/*
 * Plain stand-in for com.koushikdutta.quack.QuackContext of QuickJS (Quack) (not the real
 * library). The native QuickJS engine is not part of this build: no script is run; evaluate
 * fails with the script it was given.
 */
package com.koushikdutta.quack;

public final class QuackContext implements AutoCloseable {
    private final QuackObject globalObject = new QuackObject();

    private QuackContext() {}

    public static QuackContext create() { return new QuackContext(); }

    public QuackObject getGlobalObject() { return globalObject; }

    public Object evaluate(String script) {
        throw new UnsupportedOperationException("The QuickJS stand-in runs no script: " + script);
    }

    /**
     * Nothing is freed here; Quack's close releases its native QuickJS context.
     */
    @Override
    public void close() {}
}
