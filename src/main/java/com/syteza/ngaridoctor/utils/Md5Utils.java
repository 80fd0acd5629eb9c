/*
 * Computes a file's MD5 as lowercase hex and compares it with an expected value.
 */
package com.syteza.ngaridoctor.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5算法工具类
 */
public class Md5Utils {

    public static String fileMd5(String path) throws IOException {
        String result = null;
        DigestInputStream digestInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            // If MD5 is unavailable the result stays null; a missing or unreadable file throws
            // IOException to the caller.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(new File(path));
            digestInputStream = new DigestInputStream(fileInputStream, md5);
            // Reading through the DigestInputStream updates the digest as a side effect, so this
            // loop only drains the file in 256 KiB chunks until read returns -1.
            byte[] buf = new byte[256 * 1024];
            while (digestInputStream.read(buf) > 0)
                ;
            md5 = digestInputStream.getMessageDigest();
            byte[] resultByteArray = md5.digest();
            result = toHex(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
        } finally {
            // A stream left null because opening failed throws on close, and these catches absorb
            // it.
            try {
                digestInputStream.close();
            } catch (Exception ignored) {
            }
            try {
                fileInputStream.close();
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    public static String toHex(byte[] b) {
        String result = "";

        for (int i = 0; i < b.length; i++) {
            String hex;
            // Masking with 0xFF removes sign extension, and single digits get a leading zero. Byte
            // -1 gives "ff" and byte 10 gives "0a", so a 16-byte MD5 becomes 32 characters.
            if ((hex = Integer.toHexString(b[i] & 0xFF)).length() == 1) {
                result += "0" + hex;
            } else {
                result += hex;
            }
            if (i < b.length - 1) {
                result += "";
            }
        }
        return result;
    }

    public static boolean checkFileMd5(String localFile, String md5) {
        if (!TextUtils.isEmpty(localFile)) {
            try {
                // The comparison is case-sensitive and toHex emits lowercase, so an uppercase
                // expected value never matches; an empty path or IOException yields false.
                return Md5Utils.fileMd5(localFile).equals(md5);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
