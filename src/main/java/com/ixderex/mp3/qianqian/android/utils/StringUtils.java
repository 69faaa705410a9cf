/*
 * Stateless helpers. The three signature methods all go through MD5Util.encode and differ only in
 * the charset that turns the text into bytes. The same text signed for login and for registration
 * therefore gives different hashes once it contains non-ASCII characters.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * String helpers: emptiness, SQL quoting, literal replace, search highlighting and the MD5
 * signatures of the request forms.
 */
public class StringUtils {

    /** Colour of the query words marked in search results. */
    private static final int HIGHLIGHT_COLOR = 0xff2f9bdd;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Doubles every single quote so the value can sit inside '...' in SQL. Null becomes "".
     */
    public static String escapeSql(String s) {
        if (s == null) {
            return "";
        }
        // Example: O'Neil becomes O''Neil.
        return s.replace("'", "''");
    }

    /** Replaces every literal occurrence of from with to. Null text is returned as is. */
    public static String replace(String text, String from, String to) {
        // An empty from is refused, because String.replace would otherwise insert to between every
        // character.
        if (text == null || isEmpty(from) || to == null) {
            return text;
        }
        return text.replace(from, to);
    }

    /**
     * Colours every occurrence, ignoring case, of each space-separated word of query in text.
     */
    public static void highlightHotTitle(SpannableString text, String query) {
        if (text == null || isEmpty(query)) {
            return;
        }
        String s = text.toString();
        // Spaces around and between words are collapsed, so "  a  b " gives the words a and b.
        // Each word is searched on its own, so spans of different words may overlap.
        for (String word : query.trim().split("\\s+")) {
            int len = word.length();
            // A query made only of spaces trims to "" and splits into one empty word, which is
            // skipped here.
            if (len == 0) {
                continue;
            }
            for (int i = 0; i + len <= s.length(); i++) {
                if (s.regionMatches(true, i, word, 0, len)) {
                    // Each match gets its own span object; setting the same span instance a second
                    // time would only move it.
                    text.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), i, i + len,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Together with the loop's i++, this resumes the scan right after the match,
                    // so matches of one word never overlap: "aaa" with "aa" marks only the first
                    // two letters.
                    i += len - 1;
                }
            }
        }
    }

    /** MD5 of the UTF-8 bytes, 32 lowercase hex digits. */
    public static String md5s(String s) {
        return MD5Util.encode(s, "UTF-8");
    }

    /** Signature of the login form, which is posted in GBK: MD5 of the GBK bytes. */
    public static String md5sLogin(String s) {
        return MD5Util.encode(s, "GBK");
    }

    /** Signature of the register form, which is posted in UTF-8. */
    public static String md5sRegist(String s) {
        return MD5Util.encode(s, "UTF-8");
    }
}
