/*
 * Formats and parses the stored date text through a fresh SimpleDateFormat per call. Each format
 * is fixed to the US locale and UTC, so the digits and the result do not depend on the device's
 * locale or time zone.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as stored in the feed database: UTC text that sorts in time order, e.g.
 * "2026-12-15 17:30:00".
 */
public final class TimeUtils {

    /**
     * A new instance is made each call because SimpleDateFormat is not thread-safe; sharing one
     * instance would need locking.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getCurrentDate() {
        return formatDate(new Date());
    }

    static String formatDate(Date date) {
        return format().format(date);
    }

    /**
     * Null when the text is not a date in the stored format.
     */
    public static Date parseDate(String text) {
        try {
            return format().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
