/*
 * Runs on-device provisioning as a started service whose onCreate launches two repeating loops
 * held in one CompositeDisposable. Every hour it gathers SystemInfo, sends the MAC and firmware to
 * the server for a filter list, and downloads the device config named by the first matching
 * filter; the config's Command is saved and performed. Every 15 minutes it reads the saved Command
 * back and performs it again. performCommands compares each step's id with the CompletedTask
 * record and carries out at most one pending step per call, so repeated passes walk a command
 * through build-prop edits, reboot, firmware upgrade and app install.
 */
package im.micro.dimm.hibox.provision.services;

import android.app.Notification;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import im.micro.dimm.hibox.provision.App;
import im.micro.dimm.hibox.provision.FilterMatcher;
import im.micro.dimm.hibox.provision.R;
import im.micro.dimm.hibox.provision.database.AppDatabase;
import im.micro.dimm.hibox.provision.models.CompletedTask;
import im.micro.dimm.hibox.provision.models.SystemInfo;
import im.micro.dimm.hibox.provision.retrofit.Api;
import im.micro.dimm.hibox.provision.retrofit.RetrofitClient;
import im.micro.dimm.hibox.provision.rx.RxSystemInfo;
import im.micro.dimm.hibox.provision.services.models.CommandsFilter;
import im.micro.dimm.hibox.provision.services.models.ResponseFilterList;
import im.micro.dimm.hibox.provision.services.models.ResponseFilteredDeviceConfig;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.ChangeBuildProp;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Command;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Firmware;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Reboot;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.UpgradeProvisioning;
import im.micro.dimm.hibox.provision.util.AppsUtil;
import im.micro.dimm.hibox.provision.util.FileUtils;
import im.micro.dimm.hibox.provision.util.ServiceUtils;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommandService extends Service {
    /**
     * Static, so it is opened once when the class loads, through the App singleton. Every callback
     * that touches commands or completed tasks shares it.
     */
    private static final AppDatabase database = AppDatabase.getDatabase(App.getInstance());
    private final String TAG = "CommandService";
    private RxSystemInfo rxSystemInfo;

    private Api retrofitApi;
    /**
     * Holds both repeating loops, so onDestroy can stop their timers with a single dispose call.
     */
    private final CompositeDisposable loops = new CompositeDisposable();

    public CommandService() {
        this.retrofitApi = RetrofitClient.getInstance().getApi();
    }

    @Override
    public void onCreate() {
        start();
    }

    @Override
    public void onDestroy() {
        loops.dispose();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private void start() {

        // The action only starts the system-info scan and then returns. repeatWhen therefore
        // schedules the next run an hour after the action ends, not after the network round trip
        // finishes. The first run happens on the thread that calls start.
        loops.add(Completable.fromAction(new Action() {
            @Override
            public void run() {
                rxSystemInfo = new RxSystemInfo();
                // The scan itself runs on io, because getSystemInfo already applies subscribeOn
                // and that one takes precedence over this one.
                rxSystemInfo.getSystemInfo().subscribeOn(Schedulers.computation()).subscribe(new Consumer<SystemInfo>() {
                    @Override
                    public void accept(SystemInfo systemInfo) throws Exception {
                        Map<String, String> map = new HashMap<>(2);
                        map.put("mac", systemInfo.getMac());
                        map.put("firmware", systemInfo.getFw());

                        // An unsuccessful status or an empty body ends this pass without action,
                        // and a network failure is only logged; either way the next attempt comes
                        // with the next hourly run.
                        retrofitApi.getFilterList(map).enqueue(new Callback<ResponseFilterList>() {
                            @Override
                            public void onResponse(Call<ResponseFilterList> call, Response<ResponseFilterList> response) {
                                if (response.isSuccessful()) {
                                    ResponseFilterList filterList = response.body();
                                    if (filterList != null) {
                                        List<CommandsFilter> commandsFilterList = filterList.getFilter();
                                        processFilters(commandsFilterList, systemInfo);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseFilterList> call, Throwable t) {
                                Log.e(TAG, call.toString());
                                Log.e(TAG, t.toString());
                            }
                        });

                    }
                });

            }
        }).repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
            @Override
            public Publisher<?> apply(Flowable<Object> completed) {
                // delay emits on the computation scheduler, so each later run starts there one
                // hour after the previous action completed.
                return completed.delay(1, TimeUnit.HOURS);
            }
        }).subscribe());

        loops.add(Completable.fromAction(new Action() {
            @Override
            public void run() {
                // Reads back the command saved by downloadDeviceConfig. Running it again lets a
                // multi-step command advance one step per pass: a command with a build-prop change
                // and a reboot applies the props on one call and reboots on a later one.
                Command command = database.commandDao().getStoredCommand();

                if (command != null) {
                    performCommands(command);
                }
            }
        }).repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
            @Override
            public Publisher<?> apply(Flowable<Object> completed) {
                return completed.delay(15, TimeUnit.MINUTES);
            }
        }).subscribeOn(Schedulers.io()).subscribe());
    }

    /**
     * Only the first matching filter counts. For filters [A no, B yes, C yes], only B's config is
     * fetched, logged as id 1. With no match, nothing is downloaded.
     */
    private void processFilters(List<CommandsFilter> commandsFilterList, SystemInfo systemInfo) {
        FilterMatcher filterMatcher = new FilterMatcher(systemInfo);

        int i = -1;
        for (CommandsFilter filter : commandsFilterList) {
            i++;
            if (filterMatcher.matches(filter)) {
                Log.d(TAG, "Passed filter id:" + i + " name: " + filter.getFilterName() + " config: " + filter.getDeviceConfig());
                downloadDeviceConfig(filter.getDeviceConfig(), systemInfo);
                break;
            }
        }
    }

    /**
     * Fetches the config for the chosen filter, sending the MAC, the firmware and the filter's
     * config name as "cfg".
     */
    private void downloadDeviceConfig(String config, SystemInfo systemInfo) {
        Map<String, String> map = new HashMap<>(3);
        map.put("mac", systemInfo.getMac());
        map.put("firmware", systemInfo.getFw());
        map.put("cfg", config);

        retrofitApi.getDeviceConfig(map)
                .subscribeOn(Schedulers.computation()).subscribe(new Observer<ResponseFilteredDeviceConfig>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseFilteredDeviceConfig responseFilteredDeviceConfig) {
                Command command = responseFilteredDeviceConfig.getCommand();

                if (command != null) {
                    // Every downloaded command is stored under id 0, and this is the record the
                    // 15-minute loop reads back.
                    command.setId(0);
                    database.commandDao().insert(command);
                    performCommands(command);

                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "downloadDeviceConfig: " + e.getMessage(), e);
            }

            @Override
            public void onComplete() {


            }
        });
    }

    /**
     * synchronized because both the 15-minute loop and the config-download path call this method
     * on their own threads; the lock is the service instance. Each early return leaves the later
     * steps for the next call.
     */
    private synchronized void performCommands(Command command) {
        if (command == null) {
            return;
        }

        // CompletedTask keeps, for each step kind, the id of the last one carried out. A step runs
        // only when the command's id differs from the stored one.
        CompletedTask completedTask = database.completedTaskDao().getCompletedTaskFirst();

        ChangeBuildProp changeBuildProp = command.getChangeBuildProp();

        if (changeBuildProp != null) {
            int changeBuildPropId = changeBuildProp.getId();
            if (changeBuildPropId != completedTask.getChangeBuildPropId()) {
                completedTask.setChangeBuildPropId(changeBuildPropId);
                // The new id is saved before updateBuildPropParams runs, so the change is not
                // tried again for this id even if writing the params fails.
                database.completedTaskDao().insert(completedTask);
                FileUtils.updateBuildPropParams(changeBuildProp.getParams());
                return;
            }
        }

        Reboot reboot = command.getReboot();

        if (reboot != null) {
            int rebootId = reboot.getId();
            boolean rebootDevice = reboot.isReboot();

            // A reboot entry with its flag false is skipped, and the method falls through to the
            // firmware step.
            if (rebootDevice && rebootId != completedTask.getRebootId()) {
                completedTask.setRebootId(rebootId);
                // The id has to be saved before rebooting, because the reboot does not return.
                // After the restart, the same stored command skips this step and moves on to
                // firmware.
                database.completedTaskDao().insert(completedTask);

                rebootDevice();
                return;
            }
        }

        Firmware firmware = command.getFirmware();

        if (firmware != null) {
            int firmwareId = firmware.getId();
            // The firmware id is not saved here but only after the file is written, inside the
            // download callback. A failed download therefore keeps this step pending, and the next
            // pass downloads again.
            if (firmwareId != completedTask.getFirmwareId()) {
                upgradeDeviceFirmware(firmware);
                return;
            }
        }

        UpgradeProvisioning upgradeProvisioning = command.getUpgradeProvisioning();

        if (upgradeProvisioning != null) {
            int upgradeProvisioningId = upgradeProvisioning.getId();

            // This is the last step and has no return. Its id is saved before installApk starts
            // the download, so a failed download or install is not retried for the same id.
            if (upgradeProvisioningId != completedTask.getUpgradeProvisioningId()) {
                completedTask.setUpgradeProvisioningId(upgradeProvisioningId);
                database.completedTaskDao().insert(completedTask);
                String downloadUrl = upgradeProvisioning.getDownloadUrl();
                installApk(downloadUrl);
            }
        }
    }


    private void installApk(String url) {
        if (url.isEmpty() || !url.contains(".")) {
            return;
        }
        retrofitApi.downloadFileWithDynamicUrl(url).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Writing the file and installing it happen on a new thread, away from the
                // callback thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            try {
                                // The file name is the last path segment of the final request URL:
                                // ".../files/app-1.2.apk" gives "app-1.2.apk". A name without
                                // "apk" in it is fetched but neither saved nor installed.
                                String[] urlArr = response.raw().request().url().toString().split("/");
                                String fileName = urlArr[urlArr.length - 1];
                                if (fileName.contains("apk")) {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        File apk = FileUtils.writeResponseBodyToDisk(body, fileName);
                                        AppsUtil.getInstance().installApp(apk);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Self-update failure: ", t);
            }
        });
    }


    /**
     * Posts the toast to the main looper so it can be shown from a worker thread. Using the
     * application context keeps the toast from holding on to the caller's context.
     */
    private static void showMainLoopToast(final Context context, final String text, final int length) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, length).show();
            }
        });
    }

    private void updater(final Context context, final File file) {

        final ProgressDialog pd = new ProgressDialog(context);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    AppsUtil.getInstance().installFirmware(file);
                } catch (GeneralSecurityException e) {
                    String str = "Ошибка при проверке прошивки.";
                    showMainLoopToast(context, str, Toast.LENGTH_LONG);
                    Log.e("Firmware Upgrade", "Ошибка при проверке прошивки");
                    Log.e("Firmware Upgrade", "install: " + e.getMessage(), e);
                    if (pd != null && pd.isShowing()) pd.cancel();
                } catch (Exception e) {
                    String str = "Ошибка ввода/вывода, невозможно выполнить обновление.";
                    showMainLoopToast(context, str, Toast.LENGTH_LONG);
                    Log.e("Firmware Upgrade", "Ошибка ввода/вывода");
                    Log.e("Firmware Upgrade", "install: " + e.getMessage(), e);
                    if (pd != null && pd.isShowing()) pd.cancel();
                }
            }
        });
        t.start();


        pd.setMessage(context.getString(R.string.firmwareUpgradeStartedInfoBarText));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        Window window = pd.getWindow();
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        try {
            pd.show();
        } catch (Exception e) {
        }
    }

    /**
     * Puts the service in the foreground with an empty notification under the fixed id 765 before
     * the URL is checked. It then shows a download notice and fetches the file.
     */
    private void upgradeDeviceFirmware(final Firmware firmwareTask) {
        // foreground service
        Notification.Builder builder = new Notification.Builder(App.getInstance());
        Notification notification = builder.build();
        int NOTIFICATION_ID = 765; // some_unique_int_id for notification
        startForeground(NOTIFICATION_ID, notification);

        String url = firmwareTask.getDownloadUrl();
        // An empty URL, or one without a dot, returns here. The service stays in the foreground
        // and the firmware step stays pending.
        if (url.isEmpty() || !url.contains(".")) {
            return;
        }
        ServiceUtils.getInstance().downloadNortify(getApplicationContext(), firmwareTask.getDescription(),
                firmwareTask.isForcedUpgrade());

        retrofitApi.downloadFileWithDynamicUrl(url).enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                        if (response.isSuccessful()) {
                            // The AsyncTask moves writing the large body and installing the
                            // firmware off the callback thread.
                            new AsyncTask<Void, Long, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        String[] urlArr = response.raw().request().url().toString().split("/");
                                        String fileName = urlArr[urlArr.length - 1];

                                        ResponseBody body = response.body();
                                        if (body != null) {
                                            File firmwareFile = FileUtils.writeLargeResponseBodyToDisk(body, fileName);
                                            if (firmwareFile != null && firmwareFile.exists()) {
                                                // The firmware id is recorded only once the file
                                                // exists on disk, and before installFirmware runs,
                                                // so a failed install is not retried for this id.
                                                CompletedTask completedTask = database.completedTaskDao().getCompletedTaskFirst();
                                                completedTask.setFirmwareId(firmwareTask.getId());
                                                database.completedTaskDao().insert(completedTask);
                                                AppsUtil.getInstance().installFirmware(firmwareFile);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse: ", e);

                                    }

                                    return null;
                                }
                            }.execute();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "Upgrade failure: " + t.getMessage());
                    }
                }
        );
    }


    private void rebootDevice() {
        Log.d(TAG, "execCommand: REBOOT_DEVICE");
        PowerManager pm = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // PowerManager.reboot with a null reason does a normal restart. It needs the REBOOT
            // permission, which only system-privileged apps are granted.
            pm.reboot(null);
        }
    }
}
