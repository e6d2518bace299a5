/*
 * Maps string keys, such as media URLs, to files in one directory set by setDir. A key's file name
 * is the lowercase hex MD5 of its UTF-8 bytes plus the extension of the key's last path segment.
 * The same key therefore always gives the same path, which keeps isCached, getCachedFilePath and
 * the store methods in agreement. setDir must be called before any key is used, and the single
 * instance is shared by all callers.
 */
package com.torvinor.bauhinia.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files kept under a key (a URL) in one folder, the signed-in user's cache, named by the key's digest
 * and its extension.
 */
public class FileCache {

    private static final FileCache instance = new FileCache();
    private File dir;

    public static FileCache getInstance() {
        return instance;
    }

    public void setDir(File dir) {
        this.dir = dir;
    }

    private File file(String key) {
        try {
            StringBuilder name = new StringBuilder();
            // Each digest byte becomes two hex digits, giving a 32-character name; %02x keeps
            // leading zeros, so byte 0x0a gives 0a.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            // Only the text after the last slash counts, so a dot in a directory name is ignored:
            // a/b.c/d gives no extension, while a/b/voice.amr gives .amr.
            String last = key.substring(key.lastIndexOf('/') + 1);
            return new File(dir, name + (last.contains(".") ? last.substring(last.lastIndexOf('.')) : ""));
        } catch (NoSuchAlgorithmException | IOException e) {
            // Every Java platform must provide MD5 and UTF-8, so these checked exceptions are only
            // rethrown as unchecked ones.
            throw new IllegalStateException(e);
        }
    }

    public String getCachedFilePath(String key) {
        return file(key).getAbsolutePath();
    }

    public boolean isCached(String key) {
        return file(key).exists();
    }

    public void storeByteArray(String key, ByteArrayOutputStream bytes) throws IOException {
        // Replaces any existing file for the key.
        FileOutputStream out = new FileOutputStream(file(key));
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
    }

    public void storeFile(String key, InputStream in) throws IOException {
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            // The outer finally closes the caller's stream even when the cache file cannot be
            // opened.
            in.close();
        }
    }

    public void clear() {
        // Does nothing when no directory is set or it can't be listed. Subdirectories are not
        // entered, and deleting a non-empty one fails without an error.
        File[] files = dir == null ? null : dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }
}
