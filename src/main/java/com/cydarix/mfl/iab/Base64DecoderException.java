package com.cydarix.mfl.iab;

/**
 * Exception thrown when Base64 input cannot be decoded.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }

    /**
     * Fixed serialization version; change it only when the serialized form of this exception
     * changes.
     */
    public static final long serialVersionUID = 1L;
}
