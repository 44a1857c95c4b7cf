/*
 * Static-only holder that forwards every call unchanged to b_2. Both overloads of a take a
 * function-typed block, the second one also a receiver, plus a completion, and return a c_2 of y1.
 * b returns a plain Object.
 */
package d.k2.l.n;

import d.q2.s.l;
import d.q2.s.p;
import d.t0;
import d.y1;

import org.jetbrains.annotations.NotNull;

public final class a_2 extends c_2 {
    private a_2() {}

    @t0(version = "1.1")
    @NotNull
    public static <T> d.k2.l.c_2<y1> a(@NotNull l<? super d.k2.l.c_2<? super T>, ? extends Object> block,
            @NotNull d.k2.l.c_2<? super T> completion) {
        return b_2.a(block, completion);
    }

    @t0(version = "1.1")
    @NotNull
    public static <R, T> d.k2.l.c_2<y1> a(@NotNull p<? super R, ? super d.k2.l.c_2<? super T>, ? extends Object> block, R receiver,
            @NotNull d.k2.l.c_2<? super T> completion) {
        return b_2.a(block, receiver, completion);
    }

    @NotNull
    public static Object b() {
        return b_2.b();
    }
}
