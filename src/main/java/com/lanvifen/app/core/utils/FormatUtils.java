/*
 * Turns numbers, dates, distances, durations and error codes into display text or resource ids,
 * and parses some date and number text back. All formatters are shared static instances. Most
 * formatting methods return an empty string for null input, but coordinateFormat returns null. The
 * error lookups map server status codes, the app's negative client codes and WebView error
 * constants to string resources, each with a fallback message.
 */
package com.lanvifen.app.core.utils;

import android.content.Context;
import android.util.SparseIntArray;
import android.webkit.WebViewClient;

import com.lanvifen.app.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * класс предназначен для преобразования дат и цифр встроку
 */
public class FormatUtils {

    /**
     * Overwritten by each meterFormat call with the truncated base-10 logarithm of its input.
     */
    static int scale;
    /**
     * Shows up to two fraction digits and drops trailing zeros: 3.14159 prints as 3.14, 12.5 as
     * 12.5 and 12.0 as 12. Separators follow the default locale.
     */
    private static DecimalFormat decimalFormat_2 = new DecimalFormat("0.##");
    /**
     * Shows no fraction digits, so values are rounded with DecimalFormat's default half-even rule:
     * 2.5 gives 2 and 3.7 gives 4.
     */
    private static DecimalFormat decimalFormat_3 = new DecimalFormat("0");
    /**
     * US symbols make the decimal separator a dot whatever the device locale, and up to eight
     * fraction digits are kept, so 1.5 prints as "1.5".
     */
    public static DecimalFormat coordFromat = new DecimalFormat("0.########", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * These date patterns use the device's default locale and time zone, and every format and
     * parse call in this class goes through the shared instances.
     */
    private static SimpleDateFormat DATA_FORMAT_DD_MM_YYYY_HH_MI = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private static SimpleDateFormat DATA_FORMAT_DD_MM_YYYY_HH_MI_SS = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    private static SimpleDateFormat DATA_FORMAT_DD_MM_YYYY = new SimpleDateFormat("dd.MM.yyyy");

    public static SimpleDateFormat DATA_JSON_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat DATA_FORMAT_DD_MM_YY = new SimpleDateFormat("dd.MM.yy");

    private static SimpleDateFormat DATA_FORMAT_HH_MI_SS = new SimpleDateFormat("HH:mm:ss");

    /**
     * Prints the amount with up to two decimals and appends the currency unit string only when a
     * context is given; for example, 1500.5 becomes "1500.5" followed by the unit. A null price
     * gives an empty string even when a context is passed.
     */
    public static String getPriceFormat(Number price, Context context){
        StringBuilder sb = new StringBuilder();
        if (price != null) {
            sb.append(format2(price));
            if (context != null) {
                sb.append(context.getString(R.string.unit_tenge));
            }
        }
        return sb.toString();
    }

    public static String format_json_data(Date date){
        return date != null ? DATA_JSON_FORMAT.format(date) : "";
    }

    public static String format2(Number number) {
        return number == null ? "" : decimalFormat_2.format(number);
    }

    public static String format3(Number number) {
        return number == null ? "" : decimalFormat_3.format(number);
    }

    /**
     * Returns null rather than an empty string for a null number, unlike the other formatters
     * here.
     */
    public static String coordinateFormat(Number number) {
        return number == null ? null : coordFromat.format(number);
    }

    public static String formatDate_dd_mm_yyyy(Date date) {
        return date == null ? "" : DATA_FORMAT_DD_MM_YYYY.format(date);
    }

    public static String formatDate_dd_mm_yy(Date date) {
        return date == null ? "" : DATA_FORMAT_DD_MM_YY.format(date);
    }

    /**
     * Uses the four-digit-year pattern dd.MM.yyyy HH:mm, so its output matches formatDateTime.
     */
    public static String formatDate_dd_mm_yy_hh_mm(Date date) {
        return date == null ? "" : DATA_FORMAT_DD_MM_YYYY_HH_MI.format(date);
    }

    public static String formatDate_dd_mm_yy_hh_mm_ss(Date date) {
        return date == null ? "" : DATA_FORMAT_DD_MM_YYYY_HH_MI_SS.format(date);
    }

    public static String formatDate_hh_mm_ss(Date date) {
        return date == null ? "" : DATA_FORMAT_HH_MI_SS.format(date);
    }

    /**
     * Returns null both for null input and for text that fails to parse. SimpleDateFormat is
     * lenient by default, so an out-of-range field such as day 32 rolls into the next month
     * instead of failing.
     */
    public static Date dateParse_dd_mm_yyyy(String date) {
        Date result = null;
        if (date != null) {
            try {
                result = DATA_FORMAT_DD_MM_YYYY.parse(date);
            } catch (ParseException ignored) {
            }
        }
        return result;
    }

    /**
     * SimpleDateFormat resolves a two-digit year into a century window around the current time;
     * failed parses return null.
     */
    public static Date dateParse_dd_mm_yy(String date) {
        Date result = null;
        if (date != null) {
            try {
                result = DATA_FORMAT_DD_MM_YY.parse(date);
            } catch (ParseException ignored) {
            }
        }
        return result;
    }

    public static String formatDateTime(Date date) {
        return date == null ? "" : DATA_FORMAT_DD_MM_YYYY_HH_MI.format(date);
    }

    /**
     * Parses dd.MM.yyyy HH:mm text; missing or unparseable input yields null instead of an
     * exception.
     */
    public static Date dateParseDateTime(String date) {
        Date result = null;
        if (date != null) {
            try {
                result = DATA_FORMAT_DD_MM_YYYY_HH_MI.parse(date);
            } catch (ParseException ignored) {
            }
        }
        return result;
    }

    /**
     * The base-10 logarithm picks the unit. For 1500 it is about 3.18, truncated to 3, so the
     * result is 1.5 with the kilometre unit; 999.9 gives 2 and prints in metres. For zero the
     * logarithm is negative infinity and for negative input it is NaN; these cast to a very
     * negative int or to 0, which also selects metres.
     */
    public static String meterFormat(float number, Context context) {
        scale = (int) Math.log10(number);
        String result;
        if (scale >= 3) {
            result = format2(number / 1000f) + context.getString(R.string.unit_kmeter);
        } else {
            result = format2(number) + context.getString(R.string.unit_meter);
        }
        return result;
    }

    /**
     * The input is in seconds, and only the largest whole unit is shown, using integer division:
     * 7200 gives 2 hours, 150 gives 2 minutes with the remainder dropped, and 45 gives 45 seconds.
     */
    public static String getLockTime(Long wait, Context context) {
        String result;
        if (wait / 60 / 60 > 0) {
            result = wait / 60 / 60 + " " + context.getString(R.string.unit_hour);
        } else if (wait / 60 > 0) {
            result = wait / 60 + " " + context.getString(R.string.unit_min);
        } else {
            result = wait + " " + context.getString(R.string.unit_sec);
        }
        return result;
    }

    /**
     * Maps HTTP-style status codes and application codes to message resources. Most Code constants
     * appear as keys, and the negative keys are client-side failure codes.
     */
    private static SparseIntArray serverErrors = new SparseIntArray() {{
        put(400, R.string.clnt_400);
        put(401, R.string.clnt_401);
        put(403, R.string.clnt_403);
        put(404, R.string.clnt_404);
        put(407, R.string.clnt_407);
        put(408, R.string.clnt_408);

        put(500, R.string.srv_500);
        put(502, R.string.srv_502);
        put(503, R.string.srv_503);
        put(504, R.string.srv_504);

        put(511, R.string.srv_511);

        put(521, R.string.srv_521);
        put(522, R.string.srv_522);
        put(523, R.string.srv_523);
        put(524, R.string.srv_524);
        put(525, R.string.srv_525);
        put(526, R.string.srv_526);
        put(527, R.string.srv_527);
        put(528, R.string.srv_528);
        put(529, R.string.srv_529);
        put(530, R.string.srv_530);
        put(531, R.string.srv_531);
        put(533, R.string.srv_533);
        put(534, R.string.srv_534);
        put(535, R.string.srv_535);
        put(536, R.string.srv_536);
        put(537, R.string.srv_537);
        put(538, R.string.srv_538);
        put(539, R.string.srv_539);
        put(540, R.string.srv_540);
        put(541, R.string.srv_541);
        put(542, R.string.srv_542);
        put(543, R.string.srv_543);
        put(544, R.string.srv_544);

        put(596, R.string.srv_596);
        put(597, R.string.srv_597);
        put(598, R.string.srv_598);
        put(599, R.string.srv_599);

        // CLIENT_ERRORS
        put(-1, R.string.err_url);
        put(-2, R.string.err_timeout);
        put(-3, R.string.err_server);
        put(-4, R.string.err_network);
        put(-5, R.string.err_unsupported);
        put(-6, R.string.err_client);
        put(-7, R.string.err_srv_conn);
    }};

    /**
     * Translates WebViewClient error constants to messages; ERROR_TIMEOUT reuses the same timeout
     * string as client code -2.
     */
    private static SparseIntArray webErrors = new SparseIntArray() {{
        put(WebViewClient.ERROR_AUTHENTICATION, R.string.err_authentication);
        put(WebViewClient.ERROR_BAD_URL, R.string.err_bad_url);
        put(WebViewClient.ERROR_CONNECT, R.string.err_connect);
        put(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, R.string.err_failed_ssl_handshake);
        put(WebViewClient.ERROR_FILE_NOT_FOUND, R.string.err_file_not_found);
        put(WebViewClient.ERROR_HOST_LOOKUP, R.string.err_host_lookup);
        put(WebViewClient.ERROR_PROXY_AUTHENTICATION, R.string.err_proxy_authentication);
        put(WebViewClient.ERROR_IO, R.string.err_io);
        put(WebViewClient.ERROR_REDIRECT_LOOP, R.string.err_redirect_loop);
        put(WebViewClient.ERROR_TOO_MANY_REQUESTS, R.string.err_too_many_requests);
        put(WebViewClient.ERROR_UNKNOWN, R.string.err_unknown);
        put(WebViewClient.ERROR_TIMEOUT, R.string.err_timeout);

    }};

    /**
     * Any error constant missing from the table falls back to the unknown-error message.
     */
    public static int getWebClientErrorString(int errorId) {
        return webErrors.get(errorId, R.string.err_unknown);
    }

    /**
     * Falls back to the message registered for 599, so an unmapped code such as 418 shows that
     * text.
     */
    public static int getErrorString(int errorId) {
        return getErrorString(errorId, R.string.srv_599);
    }

    /**
     * SparseIntArray.get returns the default only when the key is absent, so callers can supply
     * their own fallback resource.
     */
    public static int getErrorString(int errorId, int defaultString) {
        return serverErrors.get(errorId, defaultString);
    }

    /**
     * Returns null when the text is null or is not a valid decimal, because any exception from the
     * constructor is swallowed; "12.50" keeps its scale of 2.
     */
    public static BigDecimal stringToBigDecimal(String str) {
        BigDecimal result = null;
        try {
            result = new BigDecimal(str);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Treats the input as the name of a string resource in the app's package. If a resource with
     * that name exists, its text is returned; otherwise the name comes back unchanged. A null
     * input becomes an empty string.
     */
    public static String getStringResourceByName(String aString, Context context) {
        if(aString == null){
            aString = "";
        } else {
            String packageName = context.getPackageName();
            int resId = context.getResources().getIdentifier(aString, "string", packageName);
            if (resId != 0) {
                aString = context.getString(resId);
            }
        }
        return aString;
    }

    /**
     * Splits whole seconds into zero-padded minutes and seconds and drops any fraction: 125.7
     * becomes 125, giving 02:05. Minutes are not capped, so 3725 gives 62:05.
     */
    public static String getCallDuration(BigDecimal duration) {
        int dur = duration.intValue();
        int min = dur / 60;
        int sec = dur % 60;
        return String.format("%02d:%02d", min, sec);
    }
}
