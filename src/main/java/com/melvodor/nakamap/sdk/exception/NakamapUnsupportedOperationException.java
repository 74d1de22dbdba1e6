package com.melvodor.nakamap.sdk.exception;

/**
 * Thrown when the platform does not offer an operation the SDK asks for.
 */
public class NakamapUnsupportedOperationException extends Exception {
    private static final long serialVersionUID = 1L;

    public NakamapUnsupportedOperationException(Throwable cause) {
        super(cause);
    }
}
