/*
 * Static forwarders that route calls to two classes. The three overloads of a go to c_2: one takes
 * a single d_2, and two take a block, with an optional receiver, plus a d_2 completion. b goes
 * instead to the parent d_2's own b.
 */
package d.k2.m;

import d.q2.s.l;
import d.q2.s.p;
import d.t0;
import d.y1;

import org.jetbrains.annotations.NotNull;

public final class b_2 extends d_2 {
    private b_2() {}

    @t0(version = "1.3")
    @NotNull
    public static <T> d.k2.d_2<T> a(@NotNull d.k2.d_2<? super T> continuation) {
        return c_2.a(continuation);
    }

    @t0(version = "1.3")
    @NotNull
    public static <T> d.k2.d_2<y1> a(@NotNull l<? super d.k2.d_2<? super T>, ? extends Object> block,
            @NotNull d.k2.d_2<? super T> completion) {
        return c_2.a(block, completion);
    }

    @t0(version = "1.3")
    @NotNull
    public static <R, T> d.k2.d_2<y1> a(@NotNull p<? super R, ? super d.k2.d_2<? super T>, ? extends Object> block, R receiver,
            @NotNull d.k2.d_2<? super T> completion) {
        return c_2.a(block, receiver, completion);
    }

    @NotNull
    public static Object b() {
        return d_2.b();
    }
}
