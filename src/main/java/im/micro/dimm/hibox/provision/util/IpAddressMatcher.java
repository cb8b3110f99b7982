package im.micro.dimm.hibox.provision.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Matches an address against a filter that is one address ("10.0.0.5") or a network in CIDR
 * form ("10.0.0.0/24").
 */
public class IpAddressMatcher {
    private final byte[] network;
    private final int prefixLength;

    public IpAddressMatcher(String filter) {
        String[] parts = filter.trim().split("/");
        network = toBytes(parts[0]);
        prefixLength = parts.length > 1 ? Integer.parseInt(parts[1]) : network.length * 8;
    }

    /**
     * An empty address matches no filter, and an IPv4 address matches no IPv6 filter.
     */
    public boolean matches(String ip) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        byte[] address = toBytes(ip);
        if (address.length != network.length) {
            return false;
        }
        for (int i = 0; i < address.length; i++) {
            int bits = Math.max(0, Math.min(8, prefixLength - i * 8));
            int mask = (0xFF00 >> bits) & 0xFF;
            if ((address[i] & mask) != (network[i] & mask)) {
                return false;
            }
        }
        return true;
    }

    private static byte[] toBytes(String address) {
        try {
            return InetAddress.getByName(address.trim()).getAddress();
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not an IP address: " + address, e);
        }
    }
}
