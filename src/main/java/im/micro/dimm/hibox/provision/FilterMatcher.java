/*
 * Decides whether a CommandsFilter applies to this device by checking its CPU, MAC, IP and model
 * criteria against a SystemInfo snapshot. matches pools the supported ABIs of every CPU into one
 * list, then runs the four checks in turn and stops at the first failure, so all criteria must
 * pass. Within each criterion a null or empty filter list imposes no restriction; otherwise one
 * matching entry is enough.
 */
package im.micro.dimm.hibox.provision;

import android.util.Log;

import im.micro.dimm.hibox.provision.models.Cpu;
import im.micro.dimm.hibox.provision.models.SystemInfo;
import im.micro.dimm.hibox.provision.services.models.CommandsFilter;
import im.micro.dimm.hibox.provision.util.IpAddressMatcher;
import im.micro.dimm.hibox.provision.util.MacAddressMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FilterMatcher {
    private final String TAG = "CommandService";
    private SystemInfo systemInfo;

    public FilterMatcher(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }


    public boolean matches(CommandsFilter filter) {
        List<String> abis = new ArrayList<>();
        List<Cpu> cpus = systemInfo.getCpu();

        // ABIs from all CPUs are pooled and duplicates are kept, which does not change the
        // disjoint test below.
        for (Cpu cpuInfo : cpus) {
            String[] supportedAbis = cpuInfo.getSupportedAbis();

            if(supportedAbis != null) {
                abis.addAll(Arrays.asList(supportedAbis));
            }
        }

        if(!isCpuFilterMatches(filter.getCpu(), abis)) {
            return false;
        }

        if(!isMacFilterMatches(filter.getMac(), systemInfo.getMac())) {
            return false;
        }

        if(!isIpFilterMatches(filter.getIp(), systemInfo.getIp())) {
            return false;
        }

        if(!isModelFilterMatches(filter.getModel(), systemInfo.getModel())) {
            return false;
        }

        return true;
    }

    /**
     * Also passes when the device reports no ABIs. Example: filter [arm64-v8a] against device
     * [armeabi-v7a, arm64-v8a] shares one element, so the lists are not disjoint and the check
     * passes.
     */
    protected boolean isCpuFilterMatches(List<String> filterCpus, List<String> deviceAbis) {
        if(filterCpus == null || filterCpus.isEmpty() || deviceAbis == null || deviceAbis.isEmpty()) {
            return true;
        }
        return !Collections.disjoint(filterCpus, deviceAbis);
    }

    private boolean isMacFilterMatches(List<String> filterMacs, String mac) {
        if(filterMacs == null || filterMacs.isEmpty()) {
            return true;
        }

        for(String filterMac : filterMacs) {
            if(isMacMatchesFilter(mac, filterMac)) {
                return true;
            }
        }

        return false;
    }

    private boolean isIpFilterMatches(List<String> filterIps, String ip) {
        if(filterIps == null || filterIps.isEmpty()) {
            return true;
        }

        for(String filterIp : filterIps) {
            if(isIpMatches(ip, filterIp)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a new IpAddressMatcher for each filter entry; how the entry is parsed is left to that
     * class.
     */
    private boolean isIpMatches(String ip, String filterIp) {
        IpAddressMatcher ipAddressMatcher = new IpAddressMatcher(filterIp);

        return ipAddressMatcher.matches(ip);
    }

    /**
     * Picks the comparison by the entry's form: a hyphen means a start-end range, using the first
     * two parts of the split; otherwise an entry containing MASK_CHAR is a masked pattern;
     * anything else is compared for equality.
     */
    private boolean isMacMatchesFilter(String mac, String filterMac) throws NumberFormatException {
        if(filterMac.contains("-")) {
            String[] macRange = filterMac.split("-");
            String start = macRange[0];
            String end = macRange[1];

            try {
                return MacAddressMatcher.isMacInRange(mac, start, end);
            } catch (NumberFormatException e) {
                Log.d(TAG, "Mac filter", e);
                return false;
            }
        } else if(filterMac.contains(MacAddressMatcher.MASK_CHAR)) {
            return MacAddressMatcher.isMacUnderMask(mac, filterMac);
        }

        return MacAddressMatcher.isMacEquals(mac, filterMac);
    }

    private boolean isModelFilterMatches(List<String> models, String model) {
        if(models == null || models.isEmpty()) {
            return true;
        }

        for(String filterModel : models) {
            // Case-insensitive, so entries differing from the device model only in letter case
            // still match.
            if(model.equalsIgnoreCase(filterModel)) {
                return true;
            }
        }

        return false;
    }
}
