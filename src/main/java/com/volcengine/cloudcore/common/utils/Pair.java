/*
 * Holds two values, either of which may be null, and compares and hashes them by value.
 */
package com.volcengine.cloudcore.common.utils;

import java.util.Objects;

/**
 * An immutable pair with value equality (used as a map key and for (code, message) errors).
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<>(a, b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        // Objects.equals treats two nulls as equal, and the type parameters are not checked, so
        // only the stored values decide.
        return Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal pairs give equal hashes. Null parts count as 0, so
        // Pair(null, null) hashes to 0.
        return Objects.hashCode(first) * 31 + Objects.hashCode(second);
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
