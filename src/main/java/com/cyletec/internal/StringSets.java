package com.cyletec.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StringSets {

    /**
     * Converts a string to a set of strings
     *
     * @param text input string, separated by semicolons
     * @return set of string
     */
    @NonNull
    public static Set splitToSet(String text) {
        // Null or empty text gives an immutable empty set. Otherwise a new mutable set is returned
        // and duplicates collapse, so "a;b;a" gives {a, b}.
        if (text == null || text.isEmpty()) {
            return Collections.emptySet();
        }
        Set set = new HashSet<>();
        Collections.addAll(set, TextUtils.split(text, ";"));
        return set;
    }
}
