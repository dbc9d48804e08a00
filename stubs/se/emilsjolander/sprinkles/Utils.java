// Stand-in for Sprinkles' Utils: table names and the field <-> column mapping of models.
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.annotations.AutoIncrementPrimaryKey;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

public class Utils {

    public static String getTableName(Class<?> clazz) {
        return clazz.getAnnotation(Table.class).value();
    }

    static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field getKeyField(Class<?> clazz) {
        for (Field field : getColumnFields(clazz)) {
            if (field.isAnnotationPresent(AutoIncrementPrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static ContentValues toValues(Object object) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getColumnFields(object.getClass())) {
                String column = field.getAnnotation(Column.class).value();
                Object value = field.get(object);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    // Any value type not matched above is stored as its toString() text, whereas
                    // Sprinkles itself converts field values through its type serializers.
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * Builds one object from the cursor's current row; columns the row lacks keep the field's default.
     */
    static <T> T fromCursor(Cursor cursor, Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : getColumnFields(clazz)) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).value());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == long.class) {
                    field.setLong(object, cursor.getLong(index));
                } else if (type == int.class) {
                    field.setInt(object, cursor.getInt(index));
                } else if (type == double.class) {
                    field.setDouble(object, cursor.getDouble(index));
                } else if (type == float.class) {
                    field.setFloat(object, cursor.getFloat(index));
                } else if (type == boolean.class) {
                    field.setBoolean(object, cursor.getInt(index) != 0);
                } else {
                    // Every field type not matched above, including short, byte and boxed types,
                    // is set from getString, so such fields fail here with the exception wrapped,
                    // whereas Sprinkles reads them through its type serializers.
                    field.set(object, cursor.getString(index));
                }
            }
            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
