/*
 * Keeps a set of widget ids, plus one long value per widget, in the private SharedPreferences file
 * named by WIDGET_INFO. The ids are stored as a single string joined with ";". Every add or remove
 * reads the whole set, changes it and writes it back. The per-widget value is stored under a key
 * made of a prefix plus the widget id, and removing an id through removeWidgetId or
 * removeWidgetIds also deletes that value.
 */
package com.lanvifen.app.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class Preferences {

    // Warning! Changing these values will lead to data loss!
    public static final String APP_PREF = "TeLe2ApP";
    public static final String USR_LOGIN = "usr_login";
    public static final String USR_PASSWORD = "usr_code";
    public static final String AGREE_ACCEPTED = "agree_accepted";
    public static final String USR_CHOICE = "usr_choice";
    public static final String WIDGET_IDS = "WidgetIds";
    public static final String WIDGET_INFO = "WidgetConfigInfo";

    /* Partial widget info key */
    private static final String WIDGET_NAME_PREFIX = "WIDGET_";

    public static final String SECURE_KEY = "SECURE_KEY_PLACEHOLDER";

    /* List separator */
    private static final String SEPARATOR = ";";
    /**
     * Compiled once and shared by both parsers below; ";" has no special regex meaning, so split
     * treats it as a literal.
     */
    private static final Pattern PATTERN = Pattern.compile(SEPARATOR);

    /**
     * Parses the stored string into a mutable set, so duplicates collapse: "3;5;3" gives {3, 5}. A
     * blank string gives an empty set, and any piece that is not an integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    private static Set<Integer> stringToIntSet(String strIds) {
        Set<Integer> set = new HashSet<>();

        if (strIds.trim().isEmpty()) {
            return set;
        }

        String[] strings = PATTERN.split(strIds);

        for (String str : strings) {
            set.add(Integer.parseInt(str));
        }

        return set;
    }

    /**
     * Same parsing as stringToIntSet, but it keeps the stored order and any duplicates: "3;5;3"
     * gives [3, 5, 3].
     */
    private static int[] stringToIntArray(String strIds) {
        int[] ids;

        if (strIds.trim().isEmpty()) {
            ids = new int[0];
        } else {
            String[] strings = PATTERN.split(strIds);
            ids = new int[strings.length];

            for (int i = 0; i < strings.length; i++) {
                ids[i] = Integer.parseInt(strings[i]);
            }
        }

        return ids;
    }

    /**
     * Joins the ids with ";" and adds no separator before the first one, so {3, 5} becomes "3;5"
     * in the set's iteration order. An empty set becomes "", which both parsers read back as no
     * ids. ints.size()*2 is only the builder's starting capacity; the builder grows as needed.
     */
    private static String intSetToString(Set<Integer> ints) {
        StringBuilder str = new StringBuilder(ints.size() * 2);
        String separator = "";

        for (Integer val : ints) {
            str.append(separator).append(val);
            separator = SEPARATOR;
        }

        return str.toString();
    }

    public static void putWidgetIds(Context context, Set<Integer> ids) {
        SharedPreferences settings = context.getSharedPreferences(WIDGET_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(WIDGET_IDS, intSetToString(ids));
        editor.apply();
    }

    public static Set<Integer> getWidgetIds(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WIDGET_INFO, Context.MODE_PRIVATE);
        String ids = settings.getString(WIDGET_IDS, "");
        return stringToIntSet(ids);
    }

    public static int[] getWidgetIdsAsArray(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WIDGET_INFO, Context.MODE_PRIVATE);
        String ids = settings.getString(WIDGET_IDS, "");
        return stringToIntArray(ids);
    }

    /**
     * Reads, changes and rewrites the whole id string; adding an id that is already present stores
     * the same set again.
     */
    public static void addWidgetId(Context context, int id) {
        Set<Integer> ids = getWidgetIds(context);
        ids.add(id);
        putWidgetIds(context, ids);
    }

    /**
     * Removes the id from the stored set first, then deletes its per-widget value, each with its
     * own apply.
     */
    public static void removeWidgetId(Context context, int id) {
        Set<Integer> ids = getWidgetIds(context);
        ids.remove(id);
        putWidgetIds(context, ids);

        removeResourceOfWidget(context, id);
    }

    /**
     * Gathers all the removals in one set and writes it once at the end, while each id's
     * per-widget value is deleted as the loop reaches it.
     */
    public static void removeWidgetIds(Context context, int[] ids) {
        Set<Integer> widgetIds = getWidgetIds(context);

        for (int id : ids) {
            widgetIds.remove(id);

            removeResourceOfWidget(context, id);
        }

        putWidgetIds(context, widgetIds);
    }

    public static void setResourceToWidget(Context context, int widgetId, long resourceId) {
        SharedPreferences settings = context.getSharedPreferences(WIDGET_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(WIDGET_NAME_PREFIX + widgetId, resourceId);
        editor.apply();
    }

    /**
     * Returns Long.MIN_VALUE when nothing is stored for the widget, so callers can tell an unset
     * widget from any stored value other than that one.
     */
    public static long getResourceOfWidget(Context context, int widgetId) {
        SharedPreferences settings = context.getSharedPreferences(WIDGET_INFO, Context.MODE_PRIVATE);
        return settings.getLong(WIDGET_NAME_PREFIX + widgetId, Long.MIN_VALUE);
    }

    public static void removeResourceOfWidget(Context context, int widgetId) {
        SharedPreferences settings = context.getSharedPreferences(WIDGET_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove(WIDGET_NAME_PREFIX + widgetId);
        editor.apply();
    }
}
