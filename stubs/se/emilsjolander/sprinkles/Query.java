// Stand-in for Sprinkles' Query: a select statement with "?" arguments, run by get().
package se.emilsjolander.sprinkles;

public class Query<T extends QueryResult> {

    private final Class<T> clazz;
    private final String sql;
    private final String[] args;

    private Query(Class<T> clazz, String sql, Object... args) {
        this.clazz = clazz;
        this.sql = sql;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
    }

    /**
     * Every row of the model's table.
     */
    public static <T extends Model> Query<T> all(Class<T> clazz) {
        return new Query<>(clazz, "SELECT * FROM " + Utils.getTableName(clazz));
    }

    public static <T extends QueryResult> Query<T> many(Class<T> clazz, String sql, Object... args) {
        return new Query<>(clazz, sql, args);
    }

    /**
     * The caller closes the returned list.
     */
    public CursorList<T> get() {
        return new CursorList<>(Sprinkles.getDatabase().rawQuery(sql, args), clazz);
    }
}
