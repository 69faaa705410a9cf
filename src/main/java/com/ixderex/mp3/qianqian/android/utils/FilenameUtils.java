/*
 * Finds the extension of a file name by comparing the position of the last dot with that of the
 * last '/' or '\\'.
 */
package com.ixderex.mp3.qianqian.android.utils;

/**
 * File name parts.
 */
public class FilenameUtils {

    /**
     * The text after the last dot of the last path segment, without the dot: "a/b.mp3" gives
     * "mp3", "a.b/c" and "c" give "". Null stays null.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        // Also covers a name with no dot, since -1 is never above the separator index. "a.b/c" has
        // its dot at 1 and its separator at 3, so it gives "". "a." gives "" through the substring
        // below, and ".bashrc" gives "bashrc".
        if (dot <= separator) {
            return "";
        }
        return filename.substring(dot + 1);
    }
}
