/*
 * Keeps one static buffered output stream. createfile closes any earlier stream, replaces the file
 * at the path and opens a new one, the putFileStream overloads append bytes, and releaseFile
 * flushes and closes the stream. I/O errors are printed, not thrown.
 */
package com.serenegiant.usb.utils;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * External storage root with a trailing separator, so a file name can be appended directly.
     */
    public static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    private static BufferedOutputStream outputStream;

    public static void createfile(String strFilePath) {

        releaseFile();
        // Cleared so that a failed open below leaves writes as no-ops instead of targeting the
        // stream just closed.
        outputStream = null;
        File file = new File(strFilePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseFile() {
        try {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void putFileStream(byte[] bytes, int offset, int length) {
        if (outputStream != null) {
            try {
                outputStream.write(bytes, offset, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void putFileStream(byte[] bytes) {
        if (outputStream != null) {
            try {
                outputStream.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
