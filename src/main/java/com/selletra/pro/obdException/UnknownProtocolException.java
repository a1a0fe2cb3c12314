/*
 * A NumberFormatException subtype that only passes its message on to its parent.
 */
package com.selletra.pro.obdException;

public class UnknownProtocolException extends NumberFormatException{

    public UnknownProtocolException(String s) {
        super(s);
    }
}
