/*
 * Wraps an AccountPhotoGetError in an API exception so callers can inspect the error union through
 * the public errorValue field.
 */
package com.dropbox.core.v2.account;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.LocalizedText;

public class AccountPhotoGetErrorException extends DbxApiException {
    private final static long serialVersionUID = 0L;
    public final AccountPhotoGetError errorValue;

    public AccountPhotoGetErrorException(String routeName, String requestId, LocalizedText userMessage, AccountPhotoGetError errorValue) {
        super(requestId, userMessage, buildMessage(routeName, userMessage, errorValue));
        // A null error value is refused only after the superclass constructor has already run.
        if (errorValue == null) {
            throw new NullPointerException("errorValue");
        }
        this.errorValue = errorValue;
    }

}
