package app.parcel;

import kotlin.Pair;

import java.util.Comparator;

/** Orders pairs by their first component, an int index. */
public final class IndexComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Both arguments must be Pairs whose first component is a Number, or the casts throw
        // ClassCastException.
        return kotlin.comparisons.ComparisonsKt.compareValues(((Number) ((Pair) first).getFirst()).intValue(), ((Number) ((Pair) second).getFirst()).intValue());
    }
}
