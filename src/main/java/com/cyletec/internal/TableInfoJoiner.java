/*
 * Joins two Room table descriptions into one string, using their toString output after the given
 * prefix and around the given separator.
 */
package com.cyletec.internal;

import androidx.room.util.TableInfo;

public final class TableInfoJoiner {
    public static String join(String before, TableInfo info1, String between, TableInfo info2) {
        return new StringBuilder(before)
                .append(info1)
                .append(between)
                .append(info2).toString();
    }
}
