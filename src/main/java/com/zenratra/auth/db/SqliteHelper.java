/*
 * Static SQLite helpers: execute first rejects a null sql, then throws
 * UnsupportedOperationException; isAvailable returns false for every database.
 */
package com.zenratra.auth.db;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zenratra.auth.checks.ParamChecks;

public abstract class SqliteHelper {
    public static void execute(SupportSQLiteDatabase database, String sql, Object[] args) {
        ParamChecks.checkNotNull(sql, "sql");
        throw new UnsupportedOperationException();
    }

    public static boolean isAvailable(SupportSQLiteDatabase database) {
        return false;
    }
}
