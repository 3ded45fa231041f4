package com.volcengine.cloudcore.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    /** The list of f applied to each element; an empty list for null. */
    public static <A, B> List<B> map(List<A> list, Function<? super A, ? extends B> f) {
        // f is never called for a null list; null elements are passed to f.
        List<B> out = new ArrayList<>();
        if (list != null) {
            for (A a : list) {
                out.add(f.apply(a));
            }
        }
        return out;
    }

    /** A mutable list of the items. */
    public static <T> List<T> listOf(T[] items) {
        // Copied, so add and remove work, unlike Arrays.asList alone.
        return new ArrayList<>(Arrays.asList(items));
    }
}
