/*
 * File helpers: an extension test against LOSSLESS_EXTS, a recursive size count, folder creation,
 * and writing, deleting and reading private files under getFilesDir. One private copy loop serves
 * the copy, write and read methods. The private-file methods accept null or empty arguments and
 * report failure with null or false instead of throwing; only copyfile lets IOException through.
 * Every stream they open is closed in a finally block, and writeToFile also closes the stream it
 * is handed.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers. The Context forms work on names relative to the app's private files folder
 * (Context.getFilesDir()), the same folder that Context.fileList() and deleteFile() use; a name
 * may hold sub-folders, such as Config.PATH_DATA_FOCUS.
 */
public class FileUtils {

    /** Extensions, with their dot, of the formats that LocalPlayer plays through the lossless decoder. */
    public static final String[] LOSSLESS_EXTS = {".ape", ".flac", ".m4a", ".wav", ".wv", ".mpc"};

    private static final int BUFFER_SIZE = 8 * 1024;

    /** True when the path ends in one of LOSSLESS_EXTS, in any case. */
    public static boolean isLosslessSupported(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        // The extension comes without its dot, so it is compared as "." + ext. "Song.FLAC" gives
        // "flac" and matches; a path whose last dot sits in a folder name gives "" and does not.
        String ext = FilenameUtils.getExtension(path).toLowerCase(Locale.ROOT);
        if (ext.length() == 0) {
            return false;
        }
        for (String lossless : LOSSLESS_EXTS) {
            if (lossless.equals("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites target. Both streams are closed even when the copy fails, the output first.
     */
    public static void copyfile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Total length of the files under folder, counted recursively; a plain file gives its length. */
    public static long getFolderSize(File folder) {
        // A missing path counts as 0 rather than as an error.
        if (folder == null || !folder.exists()) {
            return 0;
        }
        if (!folder.isDirectory()) {
            return folder.length();
        }
        long size = 0;
        File[] children = folder.listFiles();
        // listFiles returns null when the folder cannot be read, and that folder then adds 0.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static boolean isDirectory(File file) {
        return file != null && file.isDirectory();
    }

    /** Makes the folder and any missing parents. */
    public static boolean createNewDirectory(File dir) {
        // True when the folder already exists, so calling again still succeeds; false when a plain
        // file already has that name.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /**
     * Writes the stream to the private file name and closes the stream. Returns the file's
     * absolute path, or null when nothing could be written.
     */
    public static String writeToFile(Context context, InputStream in, String name) {
        if (context == null || in == null || StringUtils.isEmpty(name)) {
            // The given stream is closed even when the arguments are bad, so the caller never has
            // to close it.
            closeQuietly(in);
            return null;
        }
        File file = new File(context.getFilesDir(), name);
        File parent = file.getParentFile();
        // Sub-folders in name are created first; if that fails, opening the file fails and null is
        // returned.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        boolean written = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
            // Closed inside the try so that an error while closing counts as a failed write; the
            // close in finally then does nothing.
            out.close();
            written = true;
        } catch (IOException e) {
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
        // A partial file left by a failed copy is deleted, so no truncated file is left under that
        // name.
        if (!written) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String writeToFile(Context context, byte[] data, String name) {
        // Null data gives null; empty data writes an empty file.
        if (data == null) {
            return null;
        }
        return writeToFile(context, new ByteArrayInputStream(data), name);
    }

    /** Deletes the private file name, if it exists. */
    public static boolean clearFile(Context context, String name) {
        if (context == null || StringUtils.isEmpty(name)) {
            return false;
        }
        File file = new File(context.getFilesDir(), name);
        // False both when the file is missing and when the delete fails.
        return file.exists() && file.delete();
    }

    /** The private file name as text in the default charset, or null when it can't be read. */
    public static String loadString(Context context, String name) {
        if (context == null || StringUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(context.getFilesDir(), name);
        // Folders and missing files both give null.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray());
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        // read returns -1 only at the end of the stream; every other count, including 0, is
        // written and the loop goes on.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        // Close errors are ignored, so cleanup never hides the real result.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
