/*
 * Runs the system ping command against a host taken from a URL, reads all of its output, and turns
 * the summary lines into a Ping result. Blank hosts, hosts starting with "-", any exception, and
 * output without both summary lines all yield Ping(false).
 */
package im.micro.dimm.hibox.provision.util.diagnostic;

import im.micro.dimm.hibox.provision.models.Ping;
import im.micro.dimm.hibox.provision.retrofit.Api;
import im.micro.dimm.hibox.provision.retrofit.RetrofitClient;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiagnosticInternet {

    private String TAG = DiagnosticInternet.class.getSimpleName();

    /**
     * Captures transmitted count, received count, integer loss percent and total time in ms.
     */
    private static final Pattern pTransmitted = Pattern.compile(
            "(\\d*) packets transmitted, (\\d*) received, (\\d*)% packet loss, time (\\d*)ms");
    /**
     * Captures min, avg and max round-trip times; the fourth value, mdev, is matched but not kept.
     */
    private static final Pattern pTime = Pattern.compile(
            "mdev = (\\S*)\\/(\\S*)\\/(\\S*)\\/\\S*");

    private Api retrofitApi = RetrofitClient.getInstance().getApi();

    private List<Float> dList = new ArrayList<>();
    private boolean isWork = false;

    public Ping ping(String url, int count, float wait){

        InputStream stream;
        Process process = null;
        char[] buffer = new char[1024];
        try{

            final String host = url.replaceFirst("^(http[s]?://www\\.|http[s]?://)", "").trim();
            // A host starting with "-" would be read by ping as an option.
            if (host.isEmpty() || host.startsWith("-")) {
                return new Ping(false);
            }
            // count pings (-c), each waiting up to wait seconds for its reply (-W); the array form
            // means no shell parses the host.
            final String[] cmd = {"ping", "-c", String.valueOf(count), "-W", String.valueOf(wait), host};
            process = Runtime.getRuntime().exec(cmd);
            stream = process.getInputStream();

            StringBuilder out = new StringBuilder();

            Reader reader = new InputStreamReader(stream, "UTF-8");
            int read;
            // Reads until end of stream, so this blocks until ping closes its output, normally
            // when it exits.
            while ((read = reader.read(buffer, 0, buffer.length)) >= 0){
                out.append(buffer, 0, read);
            }

            // Parse the ping summary lines: packet statistics and min/avg/max round-trip times
            Matcher mTransmitted = pTransmitted.matcher(out);
            Matcher mTime = pTime.matcher(out);
            if (mTransmitted.find()) {
                String transmitted = mTransmitted.group(1);
                String received = mTransmitted.group(2);
                String loss = mTransmitted.group(3);
                String time = mTransmitted.group(4);

                boolean work = false;
                String minTime = "";
                String avgTime = "";
                String maxTime = "";

                if(mTime.find()){
                    minTime = mTime.group(1);
                    avgTime = mTime.group(2);
                    maxTime = mTime.group(3);
                    // Reachable only when loss is below 60 percent: "50% packet loss" gives true,
                    // "60%" gives false.
                    work = Integer.parseInt(loss) < 60;
                }else{
                    return new Ping(false);
                }
                // The times are passed in max, min, avg order, followed by the current time in
                // milliseconds.
                return new Ping(transmitted, received, loss, time, maxTime, minTime, avgTime, work, System.currentTimeMillis());
            }
            return new Ping(false);
        }catch (Exception e){
            return new Ping(false);
        }finally {
            // frees ping's streams, and ends ping if its output could not be read to the end
            if (process != null) process.destroy();
        }
    }
}
