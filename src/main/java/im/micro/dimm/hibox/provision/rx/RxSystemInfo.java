/*
 * Gathers a snapshot of the device for provisioning: network interfaces, a CPU summary, the
 * primary IP and MAC, and build, memory and uptime facts, all packed into a SystemInfo.
 * getSystemInfo wraps the work in an Observable that runs on the io scheduler only when
 * subscribed. It calls getNetIfList and getCpuList in turn, then reads Build and FileUtils values.
 * getNetIfList also adds every MAC it finds to the static macList, which all instances share and
 * which grows across calls.
 */
package im.micro.dimm.hibox.provision.rx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import im.micro.dimm.hibox.provision.App;
import im.micro.dimm.hibox.provision.models.Cpu;
import im.micro.dimm.hibox.provision.models.NetIf;
import im.micro.dimm.hibox.provision.models.SystemInfo;
import im.micro.dimm.hibox.provision.util.FileUtils;
import im.micro.dimm.hibox.provision.util.diagnostic.DiagnosticInternet;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

public class RxSystemInfo {
    private static final String TAG = "RxSystemInfo";
    /**
     * Static and never cleared here, so it keeps the MAC of every interface seen by any instance
     * since the class loaded; scanning the same interface again adds nothing new.
     */
    public static final HashSet<String> macList = new HashSet<>();
    private final App app;

    private final DiagnosticInternet diagnosticInternet;

    public RxSystemInfo() {
        this.app = App.getInstance();
        this.diagnosticInternet = new DiagnosticInternet();
    }

    public Observable<SystemInfo> getSystemInfo() {

        // fromCallable defers the whole scan until subscription and repeats it for each
        // subscriber. Because subscribeOn(Schedulers.io()) is applied here, next to the source,
        // the callable runs on an io thread even if a caller adds another subscribeOn downstream.
        return Observable.fromCallable(new Callable<SystemInfo>() {
            @Override
            public SystemInfo call() throws Exception {
                SystemInfo systemInfo = new SystemInfo();
                systemInfo.setNetif(getNetIfList());
                systemInfo.setCpu(getCpuList());

                String ip = "";
                String mac = "";
                for (NetIf netIf : systemInfo.getNetif()) {
                    if (!netIf.getIp().isEmpty()) {
                        mac = netIf.getMac();
                        ip = netIf.getIp();
                    }
                }
                systemInfo.setIp(ip);
                systemInfo.setMac(mac);
                systemInfo.setType("android_stb");
                systemInfo.setVendor(Build.MANUFACTURER);
                systemInfo.setModel(Build.MODEL);
                // Release "9" with codename "REL" gives "Android 9  REL", with two spaces between
                // the parts.
                systemInfo.setOs("Android " + Build.VERSION.RELEASE + "  " + Build.VERSION.CODENAME);
                systemInfo.setRam(FileUtils.getRAM());
                systemInfo.setFlash(FileUtils.getROM());
                systemInfo.setFw(Build.DISPLAY);
                systemInfo.setUptime(SystemClock.elapsedRealtime());
                systemInfo.setHw(Build.HARDWARE);
                String log = "";
                // Logs every public Build field as "NAME: value" lines in one debug entry; nothing
                // from this loop goes into the returned SystemInfo.
                for (Field f : Arrays.asList(Build.class.getFields())) {
                    // the build facts are static fields; an instance field (Robolectric adds one) has no value here
                    if (!Modifier.isStatic(f.getModifiers())) continue;
                    Object value = f.get(null);
                    log += f.getName() + ": " + value + "\n";

                }
                Log.d(TAG, log);
                return systemInfo;
            }
        }).subscribeOn(Schedulers.io());
    }

    private List<Cpu> getCpuList() {
        List<Cpu> cpuList = new ArrayList<>();

        // check number of cpu cores
        int cores = 0;
        File[] files = new File("/sys/devices/system/cpu/").listFiles(); //Get directory containing CPU info
        for (File file : files) {
            String fileName = file.getName();
            // Counts entries named "cpu" plus exactly one digit, so cpu0 to cpu9 count while
            // cpufreq, cpuidle or online do not.
            if (fileName.matches("cpu\\d")) { //Check if filename is "cpu", followed by a single digit number
                cores = cores + 1;
            }
        }

        // check cpu frequency in /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq
        String cpuinfoMaxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        // absent where the CPU has no cpufreq: the frequency is then left at 0
        String maxFreqLine = FileUtils.readFirstLine(cpuinfoMaxFreqPath);
        // The sysfs value is in kHz, so dividing by 1,000,000 gives GHz: "1800000" becomes 1.8,
        // which is passed on as the string "1.8".
        float maxFreq = TextUtils.isEmpty(maxFreqLine) ? 0 : Float.parseFloat(maxFreqLine) / (1000 * 1000);

        // Joins the brand with the ABI list stripped of brackets, commas and spaces: brand "X"
        // with ABIs [arm64-v8a, armeabi-v7a] gives "X arm64-v8aarmeabi-v7a".
        String modelName = Build.BRAND + " " + Arrays.toString(Build.SUPPORTED_ABIS).replaceAll("\\[|\\]|,|\\s", "");

        // The list always holds exactly one entry, which describes the whole processor, not each
        // core.
        cpuList.add(new Cpu(modelName, Build.SUPPORTED_ABIS, String.valueOf(maxFreq), cores));

        return cpuList;
    }

    /**
     * Returns one NetIf per interface that passes the filters below. Any exception during the scan
     * is logged, and the interfaces collected up to that point are still returned.
     */
    private List<NetIf> getNetIfList() {
        List<NetIf> netIfList = new ArrayList<>();

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinkProperties linkProperties = manager.getLinkProperties(manager.getActiveNetwork());
            if (linkProperties != null) {
                List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                if (linkAddresses != null) {

                    for (LinkAddress linkAddress : linkAddresses) {

                        if (linkAddress.getAddress() instanceof Inet4Address) {
                            String h = "/" + linkAddress.getPrefixLength();
                        }
                    }
                }
            }
        }
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        String ni_name = "";
        if (isConnected && activeNetwork.getExtraInfo() != null) {
            ni_name = activeNetwork.getExtraInfo();
        }

        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : interfaceList) {
                // Skips names containing "fb", loopback and virtual interfaces, and then any
                // interface without a hardware address.
                if (!networkInterface.getName().contains("fb") && !networkInterface.isLoopback() && !networkInterface.isVirtual()) {
                    if (networkInterface.getHardwareAddress() == null) {
                        continue;
                    }
                    String name = networkInterface.getDisplayName();
                    int mtu = networkInterface.getMTU();
                    String unitNo = networkInterface.getName();
                    String ip = "";
                    String mac = byteToString(networkInterface.getHardwareAddress());
                    boolean dnsOk = false;

                    List<InetAddress> addrs = Collections.list(networkInterface.getInetAddresses());

                    // Addresses without ':' are IPv4. The last one found becomes ip, and finding
                    // any sets dnsOk to true without testing DNS.
                    for (InetAddress addr : addrs) {
                        if (!addr.getHostAddress().contains(":")) {
                            ip = addr.getHostAddress();
                            dnsOk = true;
                        }
                    }
                    macList.add(mac);
                    if (!dnsOk && "".equalsIgnoreCase(mac)) {
                        dnsOk = diagnosticInternet.ping("google.ru", 3, 1.0F).isLink();
                    }
                    String linkSpeed = "";
                    // For wlan interfaces the speed is the current Wi-Fi connection's link speed
                    // in Mbps. For eth interfaces it is the first line of the sysfs speed file.
                    // Any other name leaves it "".
                    if (networkInterface.getName().contains("wlan")) {
                        WifiManager wifiManager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        linkSpeed = Integer.toString(wifiManager.getConnectionInfo().getLinkSpeed());
                    }
                    if (networkInterface.getName().contains("eth")) {
                        linkSpeed = FileUtils.readFirstLine("/sys/class/net/" + networkInterface.getName() + "/speed");
                    }

                    netIfList.add(new NetIf(networkInterface.getName(), linkSpeed, dnsOk, ip, mac));
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "getNetIfList: " + e.getMessage(), e);
        }

        return netIfList;
    }

    /**
     * Formats bytes as upper-case hex pairs joined by ':': {0x0A, (byte)0xFF} gives "0A:FF",
     * because %02X prints a negative byte as its unsigned value. A null or empty array gives "".
     */
    private String byteToString(byte[] bytes) {
        StringBuilder sbuf = new StringBuilder();

        if (bytes == null) {
            return "";
        }
        for (byte aByte : bytes)
            sbuf.append(String.format("%02X:", aByte));

        if (sbuf.length() > 0) {
            sbuf.deleteCharAt(sbuf.length() - 1); // remove last ':'
        }
        return sbuf.toString();
    }
}
