package com.melvodor.nakamap.sdk.exception;

/**
 * Thrown when a resource the SDK needs is not defined in the app's R class.
 */
public class NakamapResourceNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NakamapResourceNotFoundException(String message) {
        super(message);
    }
}
