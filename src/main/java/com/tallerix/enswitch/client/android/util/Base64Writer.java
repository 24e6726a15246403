package com.tallerix.enswitch.client.android.util;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes base64 encoded content to a file.
 */
public class Base64Writer {
    /**
     * Decodes the content and writes its bytes to the file.
     *
     * @param base64 - The base64 encoded content.
     * @param path - The path of the file to write.
     * @throws IOException When the file cannot be written.
     */
    public static void write(String base64, String path) throws IOException {
        FileOutputStream output = new FileOutputStream(path);
        try {
            output.write(Base64.decode(base64, Base64.DEFAULT));
        } finally {
            output.close();
        }
    }
}
