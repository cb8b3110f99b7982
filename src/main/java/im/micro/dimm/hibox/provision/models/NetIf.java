/*
 * Holds facts about one network interface, fixed at construction; of them only the IP and MAC
 * strings can be read back.
 */
package im.micro.dimm.hibox.provision.models;

public class NetIf {
    private String name;
    private String linkSpeed;
    private boolean dnsOk;
    private String ip;
    private String mac;

    public NetIf(String name, String linkSpeed, boolean dnsOk, String ip, String mac) {
        this.name = name;
        this.linkSpeed = linkSpeed;
        this.dnsOk = dnsOk;
        this.ip = ip;
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }
}
