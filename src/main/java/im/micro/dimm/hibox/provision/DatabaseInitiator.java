/*
 * Prepares the Room database lazily: init returns an Observable whose callable runs only when
 * subscribed. The callable stores the app and database in static fields, seeds the completed_task
 * table and emits true. Both fields are written before initCompletedTaskIds reads appDatabase, so
 * that helper depends on a subscription having run first.
 */
package im.micro.dimm.hibox.provision;

import android.util.Log;

import im.micro.dimm.hibox.provision.database.AppDatabase;
import im.micro.dimm.hibox.provision.models.CompletedTask;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class DatabaseInitiator {
    private static App app;
    private static AppDatabase appDatabase;


    public static Observable<Boolean> init() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                app = App.getInstance();
                appDatabase = AppDatabase.getDatabase(app.getApplicationContext());
                initCompletedTaskIds();

                return true;
            }
        });
    }

    private static void initCompletedTaskIds() {
        // Seeds only an empty table, so repeated subscriptions leave existing rows untouched; the
        // one seeded row is built with all five constructor arguments set to 0.
        if(appDatabase.completedTaskDao().getCompletedTask().isEmpty()) {
            int startTaskIdIndex = 0;

            Log.d("CommandService", "appDatabase init");
            appDatabase.completedTaskDao().insert(new CompletedTask(
                    startTaskIdIndex,
                    startTaskIdIndex,
                    startTaskIdIndex,
                    startTaskIdIndex,
                    startTaskIdIndex
            ));
        }
    }
}
