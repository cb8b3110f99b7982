/*
 * Describes a device: address, vendor, model and version strings, CPU and network-interface lists,
 * ram and flash figures, and uptime. It can be built empty and filled step by step through
 * setters, or filled at once through the all-field constructor. Every field has both a getter and
 * a setter.
 */
package im.micro.dimm.hibox.provision.models;

import java.util.List;

public class SystemInfo {
    /**
     * String fields start empty rather than null, so a partly filled instance returns "" from
     * their getters unless a setter or the full constructor stores null.
     */
    private String mac = "";
    private String ip = "";
    private String type = "";
    private String vendor = "";
    private String model = "";
    private String fw = "";
    private String os = "";
    private String hw = "";
    /**
     * No initializer: after the no-arg constructor this is null, unlike the string and number
     * fields.
     */
    private List<Cpu> cpu;
    private int ram = 0;
    /**
     * flash and uptime are long while ram is int, so ram is the only numeric field limited to the
     * int range.
     */
    private long flash = 0;
    private List<NetIf> netif;
    private long uptime = 0;

    public SystemInfo(){}

    public SystemInfo(String mac, String ip, String type, String vendor, String model, String fw, String os, String hw, List<Cpu> cpu, int ram, long flash, List<NetIf> netif, long uptime) {
        this.mac = mac;
        this.ip = ip;
        this.type = type;
        this.vendor = vendor;
        this.model = model;
        this.fw = fw;
        this.os = os;
        this.hw = hw;
        // Lists are stored by reference, so later changes to the caller's list show through getCpu
        // and getNetif.
        this.cpu = cpu;
        this.ram = ram;
        this.flash = flash;
        this.netif = netif;
        this.uptime = uptime;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setFw(String fw) {
        this.fw = fw;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getHw() {
        return hw;
    }

    public void setCpu(List<Cpu> cpu) {
        this.cpu = cpu;
    }

    public void setRam(int ram) {
        this.ram = ram;
    }

    public void setFlash(long flash) {
        this.flash = flash;
    }

    public void setNetif(List<NetIf> netif) {
        this.netif = netif;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getType() {
        return type;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getFw() {
        return fw;
    }

    public String getOs() {
        return os;
    }

    public void setHw(String hw) {
        this.hw = hw;
    }

    public List<Cpu> getCpu() {
        return cpu;
    }

    public int getRam() {
        return ram;
    }

    public long getFlash() {
        return flash;
    }

    public List<NetIf> getNetif() {
        return netif;
    }

    public long getUptime() {
        return uptime;
    }
}
