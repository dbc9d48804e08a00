/*
 * Wraps Sprinkles queries and ModelList bulk operations in static helpers. The two finders and
 * deleteAll run a query, work on its CursorList and close it before returning. deleteModels and
 * saveModels act on a list the caller already holds.
 */
package com.car.record.support.util;

import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.ModelList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.QueryResult;

public class DbUtil {

    public static void deleteAll(Class<? extends Model> modelClazz){
        CursorList<? extends Model> cursorList = Query.all(modelClazz).get();
        // Closing comes after the delete because the ModelList is built from this open cursor.
        ModelList.from(cursorList).deleteAll();
        cursorList.close();
    }

    public static <T extends Model> void deleteModels(List<T> models){
        new ModelList<>(models).deleteAll();
    }

    public static <T extends Model> void saveModels(List<T> models){
        new ModelList<>(models).saveAll();
    }

    public static <T extends Model> List<T> findAll(Class<T> clazz){
        CursorList<T> cursorList = Query.all(clazz).get();
        List<T> list = cursorList.asList();
        cursorList.close();
        return list;
    }

    /**
     * Takes QueryResult rather than Model, so result classes that are not models can be read as
     * well.
     */
    public static <T extends QueryResult> List<T> findWhere(Class<T> clazz, String query, Object... args){
        CursorList<T> cursorList = Query.many(clazz, query, args).get();
        List<T> list = cursorList.asList();
        cursorList.close();
        return list;
    }

}
