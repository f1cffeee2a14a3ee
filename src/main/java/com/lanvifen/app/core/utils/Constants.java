/*
 * Collects shared static values: a preview size, a sender name, a regular expression and a
 * yyyy-MM-dd date format.
 */
package com.lanvifen.app.core.utils;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class Constants {

    public static final int PREVIEW_SIZE = 100;

    /**
     * Group 2 captures the four digits and group 1 everything before them, up to and including the
     * colon and whitespace; for example, "Code: 1234" splits into "Code: " and "1234".
     */
    public static Pattern pattern = Pattern.compile("(.+\\:\\s)(\\d{4})");

    public static String SMS_AUTHOR = "Tele2";

    public static SimpleDateFormat DATA_JSON_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
}
