/*
 * Decodes percent escapes in one left-to-right pass and returns null for null input.
 */
package com.syrarel.umooc.util;

/**
 * JavaScript escape() 的反操作: %XX 和 %uXXXX
 */
public class EscapeUtil {

    public static String unescape(String src) {
        if (src == null) return null;
        StringBuilder sb = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            // The %u form is tried first and needs all six characters present with four hex
            // digits; for example "%u0041" becomes 'A' and advances by six.
            if (c == '%' && i + 5 < src.length() && src.charAt(i + 1) == 'u' && isHex(src.substring(i + 2, i + 6))) {
                sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
                i += 6;
            } else if (c == '%' && i + 2 < src.length() && isHex(src.substring(i + 1, i + 3))) {
                sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s) {
        for (int k = 0; k < s.length(); k++) {
            // Character.digit returns -1 for any character that is not a hex digit.
            if (Character.digit(s.charAt(k), 16) < 0) return false;
        }
        return true;
    }
}
