/*
 * Keeps the running Application in a static field for code that has no Context, and starts
 * database seeding on an I/O thread at launch.
 */
package im.micro.dimm.hibox.provision;

import android.app.Application;

import io.reactivex.schedulers.Schedulers;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DatabaseInitiator.init().subscribeOn(Schedulers.io()).subscribe();
    }
}
