/*
 * Carries the text of a server error document, as BaseParser.parse raises it on an error root.
 */
package com.ixderex.mp3.qianqian.android.xmlparser.exception;

/**
 * The server answered with an "error" document; the message is its text.
 */
public class XmlParserError extends XmlParserException {

    private static final long serialVersionUID = 1L;

    public XmlParserError(String message) {
        super(message);
    }
}
