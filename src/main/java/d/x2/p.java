/*
 * Static-only facade that gathers functions from three classes under one name, and every method
 * returns its target's result unchanged. K, L, g, w and the nine-argument a go to u. The
 * seed-and-next a, the single-sequence a and b go to s. c goes to q.
 */
package d.x2;

import d.t0;
import d.y1;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class p extends u {
    private p() {}

    @NotNull
    public static <T> HashSet<T> K(@NotNull m<? extends T> sequence) {
        return u.K(sequence);
    }

    @NotNull
    public static <T> List<T> L(@NotNull m<? extends T> sequence) {
        return u.L(sequence);
    }

    @NotNull
    public static <T> m<T> a(@NotNull d.q2.s.a_2<? extends T> seed, @NotNull d.q2.s.l<? super T, ? extends T> next) {
        // seed is an a_2 and next an l; both are handed to s.a as given.
        return s.a(seed, next);
    }

    @NotNull
    public static <T> m<T> a(@NotNull m<? extends T> sequence) {
        return s.a(sequence);
    }

    /**
     * This overload uses raw types, so sequence and transform get no generic checks. All nine
     * arguments, including the trailing int and Object, pass through to u.a in the same order.
     */
    public static String a(m sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, d.q2.s.l transform, int mask, Object marker) {
        return u.a(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    @NotNull
    public static <T> m<T> b() {
        return s.b();
    }

    @t0(version = "1.3")
    @NotNull
    public static <T> Iterator<T> c(@d.b_2 @NotNull d.q2.s.p<? super o<? super T>, ? super d.k2.d_2<? super y1>, ? extends Object> block) {
        return q.c(block);
    }

    @NotNull
    public static <T> Iterable<T> g(@NotNull m<? extends T> sequence) {
        return u.g(sequence);
    }

    @NotNull
    public static <T, R> m<R> w(@NotNull m<? extends T> sequence, @NotNull d.q2.s.l<? super T, ? extends R> transform) {
        return u.w(sequence, transform);
    }
}
