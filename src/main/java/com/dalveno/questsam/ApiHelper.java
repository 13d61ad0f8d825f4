/*
 * Static helpers shared by the screens. An API address is a base followed by a path, where the
 * base comes from a system property or a built-in default. The signature text is a plain
 * concatenation that callers hash. The digit check rejects simple patterns.
 */
package com.dalveno.questsam;

/**
 * This class builds SAM API addresses and holds the checks shared by the screens.
 */
public class ApiHelper {
    // base address of the SAM API; the system property questsam.api.url points it elsewhere.
    private static final String DEFAULT_API_URL = "https://sam.dalveno.com";

    /**
     * Builds the full address of an API call.
     * @param path - the call's path, such as /status.
     * @return base address followed by path.
     */
    public static String buildUrl(String path) {
        // The property is read on every call, so setting it before a request, as the tests do,
        // redirects that request. No separator is added, so "/status" gives the base followed by
        // "/status".
        return System.getProperty("questsam.api.url", DEFAULT_API_URL) + path;
    }

    /**
     * Builds the text whose SHA-256 hash is sent as Authorization2.
     * @param appId     - the app's id.
     * @param timestamp - now, as yyyyMMddHHmm in UTC.
     * @return app id followed by timestamp.
     */
    public static String computeSignature(String appId, String timestamp) {
        return appId + timestamp;
    }

    /**
     * Refuses common numbers: one digit repeated, or a run of consecutive ascending
     * or descending digits.
     * @param digits - PIN or password.
     * @return false for a common number.
     */
    public static boolean isNotCommonNumber(String digits) {
        // A flag stays true only while every adjacent step matches it. For example, "4567" steps
        // 1,1,1 and is refused, while "4829" breaks all three flags and passes. A string of zero
        // or one digit runs no step, so it is refused.
        boolean repeated = true, ascending = true, descending = true;
        for (int i = 1; i < digits.length(); i++) {
            int step = digits.charAt(i) - digits.charAt(i - 1);
            repeated &= step == 0;
            ascending &= step == 1;
            descending &= step == -1;
        }
        return !(repeated || ascending || descending);
    }
}
