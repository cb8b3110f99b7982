/*
 * Holds one named filter: the constructor sets all six fields and only getters follow, so this
 * class gives no way to change them afterwards. Each field is a fastjson property; mac, ip, model
 * and cpu hold lists of values, while filterName and deviceConfig are single strings.
 */
package im.micro.dimm.hibox.provision.services.models;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CommandsFilter {

    @JSONField
    private String filterName;

    @JSONField
    private List<String> mac;

    @JSONField
    private List<String> ip;

    @JSONField
    private List<String> model;

    @JSONField
    private List<String> cpu;

    @JSONField
    private String deviceConfig;

    /**
     * Stores each list reference as passed, without copying, so a later change to a caller's list
     * shows through the matching getter.
     */
    public CommandsFilter(String filterName, List<String> mac, List<String> ip, List<String> model, List<String> cpu, String deviceConfig) {
        this.filterName = filterName;
        this.mac = mac;
        this.ip = ip;
        this.model = model;
        this.cpu = cpu;
        this.deviceConfig = deviceConfig;
    }

    public String getFilterName() {
        return filterName;
    }

    public List<String> getMac() {
        return mac;
    }

    public List<String> getIp() {
        return ip;
    }

    public List<String> getModel() {
        return model;
    }

    public List<String> getCpu() {
        return cpu;
    }

    public String getDeviceConfig() {
        return deviceConfig;
    }

}
