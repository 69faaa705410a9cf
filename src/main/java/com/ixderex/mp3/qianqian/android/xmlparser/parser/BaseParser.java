/*
 * Turns one XML answer into a typed result in two stages: parse() moves a parser that is still at
 * the document start onto its root tag, raises XmlParserError if that root is "error", then
 * delegates to the subclass's parseInner. IOException and XmlPullParserException from either stage
 * come out as XmlParserParseException, so callers only ever see the XmlParserException family.
 * skipSubTree lets a parseInner jump over elements it does not read.
 */
package com.ixderex.mp3.qianqian.android.xmlparser.parser;

import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one XML answer into a T. parse() moves a fresh parser onto the root element, turns an
 * "error" root into XmlParserError, and hands the parser, standing on the root START_TAG, to
 * parseInner.
 */
public abstract class BaseParser<T extends BaseObject> {

    public T parse(XmlPullParser parser) throws XmlParserParseException, XmlParserError {
        try {
            // A parser already past the document start is handed to parseInner as it stands, with
            // no error-root check, so its position is then the caller's concern.
            if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
                parser.nextTag();
                if ("error".equals(parser.getName())) {
                    throw new XmlParserError(parser.nextText());
                }
            }
            return parseInner(parser);
        } catch (IOException e) {
            throw new XmlParserParseException(e.getMessage());
        } catch (XmlPullParserException e) {
            throw new XmlParserParseException(e.getMessage());
        }
    }

    protected abstract T parseInner(XmlPullParser parser) throws IOException, XmlPullParserException,
            XmlParserError, XmlParserParseException;

    /**
     * Consumes the element the parser stands on (a START_TAG), children included, and leaves
     * the parser on its END_TAG.
     */
    public static void skipSubTree(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        // Depth starts at 1 for the required start tag and reaches 0 only on its own END_TAG, so
        // nested children, even with the same name, do not end the skip early.
        int level = 1;
        while (level > 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG) {
                --level;
            } else if (eventType == XmlPullParser.START_TAG) {
                ++level;
            }
        }
    }
}
