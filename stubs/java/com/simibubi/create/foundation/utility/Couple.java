// Stand-in for Create's Couple: two values of the same type, a first and a second.
package com.simibubi.create.foundation.utility;

/**
 * Create's Couple can be changed through setters; this stub has none.
 */
public final class Couple<T> {
    private final T first;
    private final T second;

    private Couple(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public static <T> Couple<T> create(T first, T second) {
        return new Couple<>(first, second);
    }

    public T getFirst() {
        return first;
    }

    public T getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Couple<?> couple && java.util.Objects.equals(first, couple.first)
                && java.util.Objects.equals(second, couple.second);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(first, second);
    }
}
