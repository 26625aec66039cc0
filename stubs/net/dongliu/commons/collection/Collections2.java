package net.dongliu.commons.collection;

import java.util.Collection;
import java.util.function.IntFunction;

/**
 * Stand-in for the maker's commons library: a small replacement with only the members this plugin
 * calls.
 */
public class Collections2 {
    public static <T> T[] toArray(Collection<? extends T> collection, IntFunction<T[]> generator) {
        return collection.toArray(generator.apply(collection.size()));
    }
}
