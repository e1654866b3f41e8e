package com.cyletec.model.api;

/**
 * Thrown when an operation is not allowed in the current state of the SDK.
 */
public class NotAllowedException extends Exception {

    public NotAllowedException(final String message) {
        super(message);
    }
}
