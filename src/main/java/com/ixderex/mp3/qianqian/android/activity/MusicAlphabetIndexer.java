/*
 * Lets the fast-scroll index of a name list find its sections by the library's sort keys rather
 * than by the raw text.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;

/**
 * An alphabet index over a name column of the local library. Names are compared by the same key
 * the library sorts by (TingMp3DB.keyFor: spelled out, trimmed, lower case), so a Chinese name
 * falls under the first letter of its spelling.
 */
public class MusicAlphabetIndexer extends AlphabetIndexer {

    public MusicAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
        super(cursor, sortedColumnIndex, alphabet);
    }

    @Override
    protected int compare(String word, String letter) {
        String wordKey = TingMp3DB.keyFor(word);
        String letterKey = TingMp3DB.keyFor(letter);
        // A word that falls under a letter counts as equal, so "apple" against "a" gives 0.
        // Otherwise plain key order tells the binary search which way to go.
        if (wordKey.startsWith(letterKey)) {
            return 0;
        }
        return wordKey.compareTo(letterKey);
    }
}
