/*
 * Static-only class whose two methods forward unchanged to b_2: a takes two nullable Comparable
 * values and returns an int, and d returns a Comparator.
 */
package d.h2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Comparator;

public final class a_2 extends d_2 {
    private a_2() {}

    public static <T extends Comparable<?>> int a(@Nullable T first, @Nullable T second) {
        return b_2.a(first, second);
    }

    @NotNull
    public static <T extends Comparable<? super T>> Comparator<T> d() {
        return b_2.d();
    }
}
