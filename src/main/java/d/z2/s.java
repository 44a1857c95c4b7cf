/*
 * Static-only facade extending e0 whose methods forward unchanged to b0, c0, t and x. The
 * overloads share the names a, b, c, e and l and differ only in their parameter lists. Changing a
 * signature can therefore move calls to a different target class. For example, a(String, char,
 * char, boolean, int, Object) goes to b0, while a(String, char, String, int, Object) goes to c0.
 * Return values and IOExceptions pass through as produced.
 */
package d.z2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.List;

public final class s extends e0 {
    private s() {}

    public static int a(CharSequence text, char ch, int index, boolean flag, int mask, Object marker) {
        return c0.a(text, ch, index, flag, mask, marker);
    }

    /**
     * Callers must handle the declared IOException, which passes through from x.a whenever it is
     * thrown.
     */
    @NotNull
    public static Appendable a(@NotNull Appendable appendable) throws IOException {
        return x.a(appendable);
    }

    public static String a(String text, char oldChar, char newChar, boolean flag, int mask, Object marker) {
        return b0.a(text, oldChar, newChar, flag, mask, marker);
    }

    public static String a(String text, char ch, String other, int mask, Object marker) {
        return c0.a(text, ch, other, mask, marker);
    }

    public static String a(String text, String first, String second, boolean flag, int mask, Object marker) {
        return b0.a(text, first, second, flag, mask, marker);
    }

    /**
     * Returns a raw List, so callers get no element type from it.
     */
    public static List a(CharSequence text, char[] chars, boolean flag, int count, int mask, Object marker) {
        return c0.a(text, chars, flag, count, mask, marker);
    }

    public static <T> void a(@NotNull Appendable appendable, T element,
            @Nullable d.q2.s.l<? super T, ? extends CharSequence> transform) throws IOException {
        // transform is marked nullable; element and transform go to t.a unchanged.
        t.a(appendable, element, transform);
    }

    /**
     * The only overload taking just a CharSequence; it goes to b0.
     */
    public static boolean a(@NotNull CharSequence text) {
        return b0.a(text);
    }

    @NotNull
    public static String b(@NotNull String text, char ch, @NotNull String other) {
        return c0.b(text, ch, other);
    }

    /**
     * Unlike the annotated three-argument b above, this overload adds int and Object arguments and
     * has no null annotations. Both go to c0.b.
     */
    public static String b(String text, char ch, String other, int mask, Object marker) {
        return c0.b(text, ch, other, mask, marker);
    }

    @NotNull
    public static String b(@NotNull String text, int length, char ch) {
        return c0.b(text, length, ch);
    }

    @NotNull
    public static String b(@NotNull String text, @NotNull CharSequence other) {
        return c0.b(text, other);
    }

    public static String b(String text, String first, String second, int mask, Object marker) {
        return c0.b(text, first, second, mask, marker);
    }

    /**
     * A CharSequence with a char binds here and goes to c0. The two-String b below goes to b0
     * instead.
     */
    public static boolean b(CharSequence text, char ch, boolean flag, int mask, Object marker) {
        return c0.b(text, ch, flag, mask, marker);
    }

    public static boolean b(String text, String other, boolean flag, int mask, Object marker) {
        return b0.b(text, other, flag, mask, marker);
    }

    /**
     * Two CharSequences bind here and go to c0. Two Strings bind to the overload below instead,
     * because String is the more specific type, and so go to b0.
     */
    public static boolean c(CharSequence text, CharSequence other, boolean flag, int mask, Object marker) {
        return c0.c(text, other, flag, mask, marker);
    }

    public static boolean c(String text, String other, boolean flag, int mask, Object marker) {
        return b0.c(text, other, flag, mask, marker);
    }

    /**
     * Passes the two Strings plus the int and Object to c0.e unchanged.
     */
    public static String e(String text, String first, String second, int mask, Object marker) {
        return c0.e(text, first, second, mask, marker);
    }

    /**
     * Both the argument and the result are marked not null; the value is c0.l's result.
     */
    @NotNull
    public static CharSequence l(@NotNull CharSequence text) {
        return c0.l(text);
    }
}
