/*
 * Validates account form input: an email by a regex match, and a password by a format rule that
 * returns a localized error message, or "" on success.
 */
package com.ixlalor.tv.library.account.util;

import android.text.TextUtils;

import com.ixlalor.tv.library.account.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字段验证
 */
public class ValidatorUtils {
    private static Pattern pattern;
    private static Pattern passwdPattern;
    private static Matcher matcher;

    private static final String EMAIL_PATTERN = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    /**
     * Eight to sixteen letters, digits or listed symbols; the lookaheads reject input made only of
     * letters, only of digits or only of symbols, so "abcdefgh" fails and "abcd1234" passes.
     */
    private static final String PASSWORD_PATTERN = "^(?![a-zA-Z]+$)(?!\\d+$)(?![\\~!@#$%^&*\\(\\)\\_\\+\\.\\,\\;\\/\\<\\>\\:\\'\\\"\\|\\\\\\{\\}\\[\\]\\-\\=]+$)[a-zA-Z\\d\\~!@#$%^&*\\(\\)\\_\\+\\.\\,\\;\\/\\<\\>\\:\\'\\\"\\|\\\\\\{\\}\\[\\]\\-\\=]{8,16}$";

    static {
        pattern = Pattern.compile(EMAIL_PATTERN);
        passwdPattern = Pattern.compile(PASSWORD_PATTERN);
    }

    /**
     * Validate email with regular expression
     *
     * @param email  email for validation
     * @return true valid email, false invalid email
     */
    public static boolean validateEmail(final String email) {
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Null or empty input gets its own message, checked before the pattern is tried.
     */
    public static String validatePassword(final String password) {
        if (!TextUtils.isEmpty(password)) {
            if(passwdPattern.matcher(password).matches()){
                return "";
            }else{
                return ApplicationContextHolder.getContext().getString(R.string.password_format_error);
            }
        } else {
            return ApplicationContextHolder.getContext().getString(R.string.password_is_null);
        }
    }

}
