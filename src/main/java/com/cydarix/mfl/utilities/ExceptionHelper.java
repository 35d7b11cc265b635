/*
 * Tells whether an exception's cause is an UnknownHostException or a SocketException.
 */
package com.cydarix.mfl.utilities;

import java.net.SocketException;
import java.net.UnknownHostException;

public class ExceptionHelper {

    public static boolean isNetworkException(Exception e)
    {
        // The exception itself is not tested, so a bare SocketException passed in returns false.
        if (e.getCause() instanceof UnknownHostException)
            return true;

        if (e.getCause() instanceof SocketException)
            return true;

        return false;
    }
}
