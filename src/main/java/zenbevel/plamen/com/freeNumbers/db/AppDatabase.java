package zenbevel.plamen.com.freeNumbers.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's one database. Callers query on the main thread as well as from their tasks, so main
 * thread queries are allowed.
 */
@Database(entities = {ContactEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract ContactDao contactDao();

    /**
     * Opens the database on first use and again after it was closed.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (instance == null || !instance.isOpen()) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "contacts")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
