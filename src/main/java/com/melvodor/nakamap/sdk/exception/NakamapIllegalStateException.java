package com.melvodor.nakamap.sdk.exception;

/**
 * Thrown when the SDK is used before Nakamap.setup.
 */
public class NakamapIllegalStateException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    public NakamapIllegalStateException(String message) {
        super(message);
    }
}
