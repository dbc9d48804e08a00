// Stand-in for Sprinkles' ModelList: a list of models saved or deleted together in one transaction.
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ModelList<T extends Model> extends ArrayList<T> {

    public ModelList(List<T> models) {
        super(models);
    }

    public static <T extends Model> ModelList<T> from(CursorList<T> cursorList) {
        return new ModelList<>(cursorList.asList());
    }

    /**
     * Saves every model.
     */
    public void saveAll() {
        SQLiteDatabase db = Sprinkles.getDatabase();
        db.beginTransaction();
        try {
            for (T model : this) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every model.
     */
    public void deleteAll() {
        SQLiteDatabase db = Sprinkles.getDatabase();
        db.beginTransaction();
        try {
            for (T model : this) {
                model.delete();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
