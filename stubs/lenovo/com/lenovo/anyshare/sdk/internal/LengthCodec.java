// Stand-in for the share SDK's codec helpers: variable-length packet length encoding, device category, and string checks.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.content.res.Configuration;

import java.io.ByteArrayOutputStream;

public final class LengthCodec {
    private LengthCodec() {
    }

    /** 7 bits a byte, low bits first, high bit set while more bytes follow (300 gives AC 02). */
    public static byte[] encode(int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(5);
        int v = length;
        while ((v & ~0x7F) != 0) {
            out.write((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write(v);
        return out.toByteArray();
    }

    /** "pad" on large screens, else "phone". */
    public static String getDeviceCategory(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }
}
