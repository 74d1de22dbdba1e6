package com.melvodor.nakamap.sdk.exception;

/**
 * Thrown when an invitation lacks its title or url, or cannot be encoded.
 */
public class NakamapInvalidInvitaionPrameterException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public NakamapInvalidInvitaionPrameterException(String message) {
        super(message);
    }

    public NakamapInvalidInvitaionPrameterException(Throwable cause) {
        super(cause);
    }
}
