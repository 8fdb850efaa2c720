/*
 * Each check rejects null, trims the input, then requires the whole string to match.
 */
package com.syrarel.core.utils;

import java.util.regex.Pattern;

/** Checks of user input: mobile number and e-mail address. */
public class PatternUtils {
    /**
     * Eleven digits, a leading 1 and a second digit from 3 to 9: "13912345678" passes,
     * "12912345678" fails.
     */
    private static final Pattern TEL = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean validTel(String tel) {
        return tel != null && TEL.matcher(tel.trim()).matches();
    }

    public static boolean validEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
