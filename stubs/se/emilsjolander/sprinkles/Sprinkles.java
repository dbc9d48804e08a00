// Stand-in for the Sprinkles ORM entry point: opens the SQLite database and runs its migrations.
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Sprinkles {

    private static Sprinkles instance;

    private final Context context;
    private final String name;
    private final int initialVersion;
    private final List<Migration> migrations = new ArrayList<>();
    private SQLiteOpenHelper helper;

    private Sprinkles(Context context, String name, int initialVersion) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
        this.initialVersion = initialVersion;
    }

    /**
     * Sets up the database named name; it opens on first use. Each call replaces the previous set-up.
     */
    public static synchronized Sprinkles init(Context context, String name, int initialVersion) {
        if (instance != null && instance.helper != null) {
            instance.helper.close();
        }
        instance = new Sprinkles(context, name, initialVersion);
        return instance;
    }

    /**
     * Migrations run in the order added; each one raises the schema version by one.
     */
    public void addMigration(Migration migration) {
        migrations.add(migration);
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (instance.helper == null) {
            final Sprinkles s = instance;
            s.helper = new SQLiteOpenHelper(s.context, s.name, null, s.initialVersion + s.migrations.size()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    onUpgrade(db, s.initialVersion, s.initialVersion + s.migrations.size());
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    for (int i = oldVersion - s.initialVersion; i < s.migrations.size(); i++) {
                        s.migrations.get(i).execute(db);
                    }
                }
            };
        }
        return instance.helper.getWritableDatabase();
    }
}
