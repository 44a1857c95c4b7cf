/*
 * Shared static debounce: a call returns true only if 1000 ms have passed since the previous call,
 * and every call resets the timer, even a refused one.
 */
package com.tellerel.flnews.utils;

public class ClickThrottle {
    private static long lastClickTime = 0;
    private static final int DEBOUNCE_MS = 1000;

    public static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();

        boolean allowed = currentTime - lastClickTime >= DEBOUNCE_MS;
        lastClickTime = currentTime;

        return allowed;
    }
}
