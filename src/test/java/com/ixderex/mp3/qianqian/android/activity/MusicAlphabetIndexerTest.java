package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.database.MatrixCursor;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicAlphabetIndexerTest {

    // J3 local lists: a letter maps to the first row filed under it, Chinese names by their
    // spelling, in the order the library sorts its keys.
    @Test
    public void letterMapsToItsFirstRow() {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "artist" });
        String[] names = { "阿杜", "Beyond", "陈奕迅", "Coldplay", "周杰伦" };
        for (int i = 0; i < names.length; i++) {
            cursor.addRow(new Object[] { i, names[i] });
        }
        MusicAlphabetIndexer indexer = new MusicAlphabetIndexer(cursor, 1, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        assertEquals(0, indexer.getPositionForSection(0));  // A: 阿杜
        assertEquals(1, indexer.getPositionForSection(1));  // B
        assertEquals(2, indexer.getPositionForSection(2));  // C: 陈奕迅 before Coldplay
        assertEquals(4, indexer.getPositionForSection(3));  // D: none, the next row
        assertEquals(4, indexer.getPositionForSection(25)); // Z: 周杰伦
        assertEquals(2, indexer.getSectionForPosition(3));
        assertEquals(25, indexer.getSectionForPosition(4));
    }
}
