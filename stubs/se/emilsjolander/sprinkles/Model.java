// Stand-in for Sprinkles' Model: a row of the @Table the subclass names, saved and deleted by its key.
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import se.emilsjolander.sprinkles.annotations.Column;

public abstract class Model implements QueryResult {

    /**
     * Inserts the row when its key is 0 (the key then holds the new row id), otherwise updates it.
     */
    public void save() {
        SQLiteDatabase db = Sprinkles.getDatabase();
        String table = Utils.getTableName(getClass());
        ContentValues values = Utils.toValues(this);
        Field key = Utils.getKeyField(getClass());
        try {
            long id = key == null ? 0 : key.getLong(this);
            if (key != null) {
                String keyColumn = key.getAnnotation(Column.class).value();
                if (id != 0 && db.update(table, values, keyColumn + "=?", new String[]{String.valueOf(id)}) > 0) {
                    return;
                }
                if (id == 0) {
                    values.remove(keyColumn);
                }
            }
            long rowId = db.insertOrThrow(table, null, values);
            if (key != null) {
                key.setLong(this, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void delete() {
        Field key = Utils.getKeyField(getClass());
        try {
            Sprinkles.getDatabase().delete(Utils.getTableName(getClass()),
                    key.getAnnotation(Column.class).value() + "=?", new String[]{String.valueOf(key.getLong(this))});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
