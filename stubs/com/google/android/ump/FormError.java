/*
 * Plain stand-in for com.google.android.ump.FormError (not the real SDK).
 */
package com.google.android.ump;

public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
}
