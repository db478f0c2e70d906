package com.bellatec.facehub.codescan.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for the scan screen: saving a scanned license to a file and naming it by its MD5.
 */
public class Utils {

    private static final String TAG = "codescan";

    /**
     * Writes the text as UTF-8 to dirPath/fileName, making the folder if needed and replacing an
     * older file of that name.
     */
    public static void saveSnToSdcard(String dirPath, String fileName, String sn) {
        File dir = new File(dirPath);
        // A failed mkdirs is not checked; the FileOutputStream below then fails and that is only
        // logged.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            out.write(sn.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "saveSnToSdcard : " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "saveSnToSdcard : " + e);
                }
            }
        }
    }

    /**
     * The 16-byte MD5 digest of the data.
     */
    public static byte[] calc_MD5(byte[] data) {
        try {
            // MD5 is required on every Java platform, so this catch is not expected to run.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two lower-case hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops the sign bits: (byte) 0xa0 >> 4 is -6, and -6 & 0xf is 10, giving
            // 'a'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
