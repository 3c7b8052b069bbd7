/*
 * Schema step adding a nullable payload_encoding TEXT column to events; existing rows get NULL.
 */
package app.eventstore;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public final class PayloadEncodingMigration implements SchemaManager.Migration {
    public static final PayloadEncodingMigration INSTANCE = new PayloadEncodingMigration();

    @Override
    public final void migrate(SQLiteDatabase database) {
        List<SchemaManager.Migration> list = SchemaManager.MIGRATIONS;
        database.execSQL("ALTER TABLE events ADD COLUMN payload_encoding TEXT");
    }
}
