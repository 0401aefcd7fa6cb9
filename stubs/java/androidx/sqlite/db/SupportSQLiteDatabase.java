/* Stand-in for androidx.sqlite's SupportSQLiteDatabase (type only: the helper calls none of its members). */
package androidx.sqlite.db;

public interface SupportSQLiteDatabase {
}
