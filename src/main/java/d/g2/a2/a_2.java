/*
 * A class of static forwarders that cannot be instantiated and extends c_2. Each overload of a
 * takes two arrays of the same primitive type and returns a boolean. Each overload of k takes one
 * such array and returns a String. Every method passes its arguments unchanged to the same-named
 * method of c_2 and returns that result, so the overload chosen depends only on the array type.
 */
package d.g2.a2;

import d.k;
import d.t0;

import org.jetbrains.annotations.NotNull;

public final class a_2 extends d.g2.a2.c_2 {
    /**
     * The private constructor stops instances from being made; only the static methods are used.
     */
    private a_2() {}

    @k
    @t0(version = "1.3")
    public static boolean a(@NotNull byte[] array, @NotNull byte[] other) {
        return d.g2.a2.c_2.a(array, other);
    }

    @k
    @t0(version = "1.3")
    public static boolean a(@NotNull int[] array, @NotNull int[] other) {
        return d.g2.a2.c_2.a(array, other);
    }

    @k
    @t0(version = "1.3")
    public static boolean a(@NotNull long[] array, @NotNull long[] other) {
        return d.g2.a2.c_2.a(array, other);
    }

    @k
    @t0(version = "1.3")
    public static boolean a(@NotNull short[] array, @NotNull short[] other) {
        return d.g2.a2.c_2.a(array, other);
    }

    @k
    @t0(version = "1.3")
    @NotNull
    public static String k(@NotNull byte[] array) {
        return d.g2.a2.c_2.k(array);
    }

    @k
    @t0(version = "1.3")
    @NotNull
    public static String k(@NotNull int[] array) {
        return d.g2.a2.c_2.k(array);
    }

    @k
    @t0(version = "1.3")
    @NotNull
    public static String k(@NotNull long[] array) {
        return d.g2.a2.c_2.k(array);
    }

    @k
    @t0(version = "1.3")
    @NotNull
    public static String k(@NotNull short[] array) {
        return d.g2.a2.c_2.k(array);
    }
}
