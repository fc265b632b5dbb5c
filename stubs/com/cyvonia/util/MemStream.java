/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** An in-memory byte stream that can be loaded from and saved to a file. */
public class MemStream {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public void loadFromFile(String fileName) throws IOException {
        buffer = new ByteArrayOutputStream();
        buffer.write(Files.readAllBytes(Paths.get(fileName)));
    }

    public byte[] getBytes() {
        return buffer.toByteArray();
    }

    /** Appends the text as UTF-8. */
    public void writeString(String text) throws IOException {
        buffer.write(text.getBytes(StandardCharsets.UTF_8));
    }

    public void saveToFile(String fileName) throws IOException {
        Files.write(Paths.get(fileName), buffer.toByteArray());
    }
}
