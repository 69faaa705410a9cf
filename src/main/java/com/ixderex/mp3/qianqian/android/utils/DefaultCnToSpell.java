/*
 * Splits the text into alternating runs of Han and non-Han code points and sends only the Han runs
 * through an ICU transliterator. That transliterator is built on first use and then reused.
 * cnToSpell is synchronized because the shared instance is created lazily and has no other guard.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Spells Chinese text in pinyin for sorting and indexing: each run of Han characters becomes its
 * pinyin in capitals, without tone marks or spaces between syllables; every other character is
 * kept. "周杰伦" gives "ZHOUJIELUN", "Hello 世界" gives "Hello SHIJIE". A run is spelled as a
 * whole, so a character read differently in a word gets that reading ("重庆" gives "CHONGQING").
 */
public class DefaultCnToSpell {

    /**
     * Created on first use in spell and guarded by the class lock that cnToSpell holds.
     */
    private static Transliterator sHanToLatin;

    public static synchronized String cnToSpell(String text) {
        if (text == null || text.length() == 0) {
            // Null and empty input are returned as given.
            return text;
        }
        // Capacity guess: the pinyin is usually longer than the characters it spells.
        StringBuilder sb = new StringBuilder(text.length() * 3);
        int i = 0;
        while (i < text.length()) {
            int start = i;
            boolean han = isHan(text.codePointAt(i));
            // Steps by code point, so a Han character outside the BMP, stored as a surrogate pair,
            // stays in one run and is never split.
            while (i < text.length() && isHan(text.codePointAt(i)) == han) {
                i += Character.charCount(text.codePointAt(i));
            }
            String run = text.substring(start, i);
            sb.append(han ? spell(run) : run);
        }
        return sb.toString();
    }

    private static boolean isHan(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    private static String spell(String han) {
        if (sHanToLatin == null) {
            // The chain first gives pinyin with tone marks and then folds it to plain ASCII, for
            // example zhōu to zhou.
            sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String latin = sHanToLatin.transliterate(han);
        StringBuilder sb = new StringBuilder(latin.length());
        for (int i = 0; i < latin.length(); i++) {
            char c = latin.charAt(i);
            // The transliterator separates syllables with spaces; dropping all whitespace joins
            // them into one word.
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        // Locale.ROOT keeps the uppercasing the same on every device locale.
        return sb.toString().toUpperCase(Locale.ROOT);
    }
}
