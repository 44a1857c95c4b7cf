/*
 * Joins two strings with one space between them; a null argument prints as null.
 */
package app.database;

public class StringFormatter {
    public String format(String first, String second) {
        return String.format("%s %s", new Object[]{first, second});
    }
}
