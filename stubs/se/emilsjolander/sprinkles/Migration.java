// Stand-in for Sprinkles' Migration: the schema statements of one database version.
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.annotations.AutoIncrementPrimaryKey;
import se.emilsjolander.sprinkles.annotations.Column;

public class Migration {

    private final List<String> statements = new ArrayList<>();

    /**
     * Creates the model's table with one column per @Column field.
     */
    public void createTable(Class<? extends Model> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Utils.getTableName(clazz)).append(" (");
        List<Field> fields = Utils.getColumnFields(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Class<?> type = field.getType();
            sql.append(i > 0 ? ", " : "").append(field.getAnnotation(Column.class).value());
            if (field.isAnnotationPresent(AutoIncrementPrimaryKey.class)) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if (type == double.class || type == float.class) {
                sql.append(" REAL");
            } else if (type == String.class) {
                sql.append(" TEXT");
            } else {
                sql.append(" INTEGER");
            }
        }
        statements.add(sql.append(")").toString());
    }

    void execute(SQLiteDatabase db) {
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }
}
