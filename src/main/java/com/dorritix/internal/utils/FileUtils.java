/*
 * Reads a whole file into a String in a single read, decoded with the platform default charset
 * unless one is given. It logs and returns null when the file is missing or an IOException occurs.
 */
package com.dorritix.internal.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface FileUtils {

    static String readWholeFile(File file) {
        return readWholeFile(file, Charset.defaultCharset());
    }

    static String readWholeFile(File file, Charset fileEncoding) {
        if (file.exists()) {
            try (InputStream reader = new FileInputStream(file.getAbsolutePath())) {
                // The buffer is sized by the byte count available() reports. An empty file gives a
                // zero-length buffer, a read of 0 and an empty String.
                byte[] buffer = new byte[reader.available()];

                int bytesRead = reader.read(buffer);
                // A short read throws IllegalStateException. That is not an IOException, so it
                // passes the catch below and reaches the caller.
                if (bytesRead != buffer.length) {
                    throw new IllegalStateException(String.format("Failed to read the correct number of bytes; expected %d, got %d",
                            buffer.length, bytesRead));
                }

                return new String(buffer, fileEncoding);
            } catch (IOException e) {
                Log.w("FileUtils", String.format("readWholeFile: Error reading file %s", file.getAbsolutePath()), e);
                return null;
            }
        } else {
            Log.w("FileUtils", String.format("readWholeFile: File %s does not exist", file.getAbsolutePath()));
            return null;
        }
    }
}
