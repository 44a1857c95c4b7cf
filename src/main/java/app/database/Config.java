/*
 * Holds a single compile-time constant switch, DEBUG, fixed at true.
 */
package app.database;

public final class Config {
    public static final boolean DEBUG = true;
}
