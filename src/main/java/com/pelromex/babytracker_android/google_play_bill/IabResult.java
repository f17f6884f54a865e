/*
 * Pairs a billing response code with a message that is never empty and always carries the code.
 * Only code 0 counts as success, so the helper's negative codes are failures.
 */
package com.pelromex.babytracker_android.google_play_bill;

/**
 * The outcome of an in-app billing call: a billing response code (0 is success) and its message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Example: (4, null) gives "response 4", and (4, "Item unavailable") gives "Item
        // unavailable (response: 4)".
        this.message = (message == null || message.trim().length() == 0)
                ? "response " + response
                : message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
