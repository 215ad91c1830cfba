/*
 * Keeps an initialization flag and checks text for blankness; null, empty and whitespace-only
 * strings all count as empty.
 */
package com.bravavik.android.base.util;

public class BaseUtils {
    private static boolean initialized = false;

    public static void initialize() {
        initialized = true;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
