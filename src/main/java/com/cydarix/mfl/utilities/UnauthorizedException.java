package com.cydarix.mfl.utilities;

/**
 * Thrown when a league server reply asks for the franchise to log in again. Unchecked, so it
 * passes through code that declares no exception.
 */
public class UnauthorizedException extends RuntimeException {
    public UnauthorizedException() {
        super();
    }
}
