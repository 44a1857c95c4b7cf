/*
 * Static-only class extending q. Each method passes its int or i_2 arguments unchanged to q's
 * same-named method: a and b return ints, a given an i_2 returns an i_2, and c and d build an i_2
 * and a k from two ints.
 */
package d.v2;

import org.jetbrains.annotations.NotNull;

public final class o extends q {
    private o() {}

    public static int a(int value, int other) {
        return q.a(value, other);
    }

    public static int a(int value, int first, int second) {
        return q.a(value, first, second);
    }

    @NotNull
    public static i_2 a(@NotNull i_2 range, int value) {
        return q.a(range, value);
    }

    public static int b(int value, int other) {
        return q.b(value, other);
    }

    @NotNull
    public static i_2 c(int start, int end) {
        return q.c(start, end);
    }

    @NotNull
    public static k d(int start, int end) {
        return q.d(start, end);
    }
}
