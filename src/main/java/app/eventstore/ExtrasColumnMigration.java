/*
 * Schema step adding an extras BLOB column to transport_contexts and moving uniqueness to an index
 * that also covers extras.
 */
package app.eventstore;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public final class ExtrasColumnMigration implements SchemaManager.Migration {
    public static final ExtrasColumnMigration INSTANCE = new ExtrasColumnMigration();

    @Override
    public final void migrate(SQLiteDatabase database) {
        List<SchemaManager.Migration> list = SchemaManager.MIGRATIONS;
        database.execSQL("ALTER TABLE transport_contexts ADD COLUMN extras BLOB");
        // Created after the column exists and before the old index is dropped.
        database.execSQL("CREATE UNIQUE INDEX contexts_backend_priority_extras on transport_contexts(backend_name, priority, extras)");
        database.execSQL("DROP INDEX contexts_backend_priority");
    }
}
