package app.parcel;

import j.Pair;

import java.util.Comparator;

/** Orders pairs by their first component, an int index. */
public final class IndexComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Both arguments must be Pairs whose first component is a Number, or the casts throw
        // ClassCastException.
        return j.q.a.a(((Number) ((Pair) first).c()).intValue(), ((Number) ((Pair) second).c()).intValue());
    }
}
