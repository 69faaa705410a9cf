/*
 * Common checked base for the XML API's failures, so one catch covers authorization, server error
 * and unreadable answers.
 */
package com.ixderex.mp3.qianqian.android.xmlparser.exception;

/**
 * Base of the request and parse failures of the XML API. Thrown as it is for an HTTP status the
 * callers have no narrower type for.
 */
public class XmlParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlParserException(String message) {
        super(message);
    }
}
