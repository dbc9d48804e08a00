// Stand-in for Sprinkles' CursorList: the rows of a query, read into objects on demand.
package se.emilsjolander.sprinkles;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CursorList<T extends QueryResult> {

    private final Cursor cursor;
    private final Class<T> clazz;

    CursorList(Cursor cursor, Class<T> clazz) {
        this.cursor = cursor;
        this.clazz = clazz;
    }

    public int count() {
        return cursor.getCount();
    }

    public T get(int position) {
        cursor.moveToPosition(position);
        return Utils.fromCursor(cursor, clazz);
    }

    public List<T> asList() {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < count(); i++) {
            list.add(get(i));
        }
        return list;
    }

    public void close() {
        cursor.close();
    }
}
