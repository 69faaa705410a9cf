/*
 * Holds the message of a pull-parser or stream failure, as BaseParser.parse raises it when XML
 * cannot be read.
 */
package com.ixderex.mp3.qianqian.android.xmlparser.exception;

/**
 * The answer could not be read as XML (pull parser or stream failure).
 */
public class XmlParserParseException extends XmlParserException {

    private static final long serialVersionUID = 1L;

    public XmlParserParseException(String message) {
        super(message);
    }
}
