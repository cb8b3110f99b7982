/*
 * Gives one Room database per process, kept in the file named by DATABASE_NAME, with one DAO for
 * completed tasks and one for stored commands.
 */
package im.micro.dimm.hibox.provision.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "provision_database";
    private static volatile AppDatabase instance;

    public abstract CompletedTaskDao completedTaskDao();

    public abstract CommandDao commandDao();

    /**
     * Double-checked locking on the volatile field builds the database once, even when first calls
     * race, and the application context keeps no Activity alive.
     */
    public static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                            .build();
                }
            }
        }
        return instance;
    }
}
