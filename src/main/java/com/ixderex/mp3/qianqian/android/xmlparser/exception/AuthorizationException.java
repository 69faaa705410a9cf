/*
 * Marks a request the server rejected for its credentials, a narrower kind of XmlParserException.
 */
package com.ixderex.mp3.qianqian.android.xmlparser.exception;

/**
 * The server refused the request's credentials (HTTP 401).
 */
public class AuthorizationException extends XmlParserException {

    private static final long serialVersionUID = 1L;

    public AuthorizationException(String message) {
        super(message);
    }
}
