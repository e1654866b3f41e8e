package com.cyletec.internal;

import androidx.annotation.NonNull;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public final class HashSetFactory {

    /**
     * Puts the column into the map and returns an empty {@link HashSet} with the given capacity.
     */
    public static <T> HashSet<T> create(final HashMap<String, TableInfo.Column> hashMap,
                                                final String name,
                                                final TableInfo.Column columnToAdd,
                                                final int size) {
        // This has a side effect: the column is put into hashMap under name, replacing any earlier
        // entry. size only sets the initial capacity, and the returned set is always empty.
        hashMap.put(name, columnToAdd);
        @NonNull HashSet<T> set = new HashSet<>(size);

        return set;
    }
}
