/*
 * Formats and parses minute-precision UTC times as yyyyMMddHHmm. getTimestamp stamps sessions, and
 * isExpired compares a stored stamp with now against a ten-minute window.
 */
package com.dalveno.questsam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class gives the time used to sign requests and tells whether a session has expired.
 */
public class TimestampChecker {
    private static final long SESSION_MILLIS = 10 * 60 * 1000;    // a session lasts 10 minutes

    /**
     * Gives a formatter of UTC time as yyyyMMddHHmm.
     * @return the formatter.
     */
    private SimpleDateFormat utcFormat() {
        // A new formatter per call means none is shared between threads. Locale.US keeps the
        // digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Gives the time now.
     * @return now, in UTC, as yyyyMMddHHmm.
     */
    public String getTimestamp() {
        return utcFormat().format(new Date());
    }

    /**
     * Checks the session time.
     * @param timestamp - session time as yyyyMMddHHmm; empty when the user never signed in.
     * @return true when timestamp is more than 10 minutes before now.
     */
    public boolean isExpired(String timestamp) {
        if (timestamp.isEmpty()) return false;
        try {
            // Stamps drop their seconds, so expiry can come up to 59 seconds early. A stamp
            // written at 10:00:59 reads as 10:00:00, and at 10:10:01 the gap is 601000 ms, past
            // 600000.
            return new Date().getTime() - utcFormat().parse(timestamp).getTime() > SESSION_MILLIS;
        } catch (ParseException ex) {
            // A stamp that does not parse is treated as expired.
            return true;
        }
    }
}
