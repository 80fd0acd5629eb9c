/*
 * Static text helpers. They cover emptiness tests that also treat the literal text "null" as
 * empty, regex format checks for mobile, landline, email, password and integer input, hex MD5 and
 * SHA-1 digests, and whitespace and SSID clean-up before display. isEmpty is the base of isBlank,
 * isValid and encrypt, so its "null" rule reaches them too.
 */
package com.android.sys.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、手机号/邮箱/密码格式校验、密码摘要和显示前的文本整理。
 */
public class StringUtils {

    /** 中国大陆手机号：1 开头的 11 位数字。 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 固话：可带区号（0 开头 3-4 位）和分机号，本地号码 7-8 位。 */
    private static final Pattern TELEPHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** 登录密码：6 到 16 位，字母、数字和常见符号，不含空白。 */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
    private static final Pattern NUMERIC = Pattern.compile("^-?\\d+$");

    private StringUtils() {
    }

    /** null、空串和 "null" 都算空。 */
    public static boolean isEmpty(CharSequence str) {
        // The compare is exact: "null" is empty, but "NULL" and " null" are not.
        return str == null || str.length() == 0 || "null".equals(str.toString());
    }

    /** 任意对象：null 或其文本为空时为空。 */
    public static boolean isEmpty(Object obj) {
        // An object counts as empty when its toString text is "" or "null"; a String argument
        // binds to the CharSequence overload instead.
        return obj == null || isEmpty(obj.toString());
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** 只含空白也算空。 */
    public static boolean isBlank(CharSequence str) {
        return isEmpty(str) || str.toString().trim().length() == 0;
    }

    /** 非空且不是 "null"、"0" 这类占位值。 */
    public static boolean isValid(String str) {
        // "0" and " 0 " are rejected, but "00" and "0.0" pass.
        return !isBlank(str) && !"0".equals(str.trim());
    }

    public static boolean isMobile(String str) {
        // Surrounding spaces are ignored; "13812345678" passes, while "12812345678" fails because
        // the second digit must be 3 to 9.
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    /** 登录用户名只能是手机号。 */
    public static boolean isPhoneNumber(String str) {
        return isMobile(str);
    }

    /** 手机号或固话。 */
    public static boolean isValidPhone(String str) {
        if (str == null) {
            return false;
        }
        String s = str.trim();
        // Example: "0571-88888888-123" and "88888888" match the landline pattern; the trimmed text
        // must match one pattern as a whole.
        return MOBILE.matcher(s).matches() || TELEPHONE.matcher(s).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    public static boolean isValidPassword(String str) {
        // Nothing is trimmed here, so a leading space makes the password invalid; non-ASCII
        // letters are rejected as well.
        return str != null && PASSWORD.matcher(str).matches();
    }

    /** 整数（可带负号）。 */
    public static boolean isNumeric(String str) {
        // "-12" passes; "+12", "1.5" and " 12" fail, since nothing is trimmed.
        return str != null && NUMERIC.matcher(str).matches();
    }

    /** 密码摘要：UTF-8 文本的 MD5，32 位小写十六进制；空密码返回空串。 */
    public static String encrypt(String str) {
        // Because isEmpty counts "null", a password spelled null also digests to "".
        if (isEmpty(str)) {
            return "";
        }
        return digest("MD5", str);
    }

    /** 与 encrypt 相同：服务器和本地保存的都是这个摘要。 */
    public static String encode(String str) {
        return encrypt(str);
    }

    /** 与 encrypt 相同。 */
    public static String encryptPassword(String str) {
        return encrypt(str);
    }

    /** 任意文本的 SHA-1 摘要，40 位小写十六进制（例如设备号）。 */
    public static String hash(String str) {
        return digest("SHA-1", str == null ? "" : str);
    }

    private static String digest(String algorithm, String str) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xf after the shift gives the right nibble for negative bytes: 0xAB
                // (-85) yields 'a' and then 'b'. forDigit gives lowercase, two characters per
                // byte.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exceptions become IllegalStateException, so callers need no try block.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 显示前整理文本：null 为空串，去掉首尾空白，连续的空白和换行合成一个空格。 */
    public static String normalize(String str) {
        if (str == null) {
            return "";
        }
        // Java's \s does not match the ideographic space U+3000, hence its own entry. trim() only
        // drops characters up to U+0020, so a leading U+3000 survives it and ends up as one
        // leading space. Example: " a\n\n b " becomes "a b".
        return str.trim().replaceAll("[\\s\\u3000]+", " ");
    }

    /** 同 normalize。 */
    public static String format(String str) {
        return normalize(str);
    }

    /** WiFi 名称去掉系统加的引号；未知网络返回空串。 */
    public static String formatSsid(String ssid) {
        if (ssid == null || "<unknown ssid>".equalsIgnoreCase(ssid)) {
            return "";
        }
        String s = ssid.trim();
        // A name wrapped in double quotes loses them; the length check keeps a lone quote
        // character unchanged.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }
}
