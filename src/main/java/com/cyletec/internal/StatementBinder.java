/*
 * Binds SQL NULL to four positional parameters of a prepared SQLite statement, at the indices the
 * caller gives.
 */
package com.cyletec.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class StatementBinder {
    public static void bindNulls(SupportSQLiteStatement stmt, int from, int to, int gServiceIndex, int label) {
        stmt.bindNull(from);
        stmt.bindNull(to);
        stmt.bindNull(gServiceIndex);
        stmt.bindNull(label);
    }
}
