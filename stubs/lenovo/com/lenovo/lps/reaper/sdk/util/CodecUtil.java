// Stand-in for the reaper codec helpers: gzip, URL-encoding of report fields, sanitizing, and small files on external storage.
package com.lenovo.lps.reaper.sdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

public final class CodecUtil {
    private CodecUtil() {
    }

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(data);
        }
        return bytes.toByteArray();
    }

    public static String encodeField(String field) {
        try {
            return field == null ? "" : URLEncoder.encode(field, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** Separators and line breaks of the report format become '_'. */
    public static String sanitize(String s) {
        return s.replaceAll("[\\s|,;]", "_");
    }

    public static void saveToStorage(String relativePath, String content) {
        File f = new File(Environment.getExternalStorageDirectory(), relativePath);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.error("CodecUtil", "save " + f, e);
        }
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readSdCardFile(String relativePath) {
        File f = new File(Environment.getExternalStorageDirectory(), relativePath);
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
