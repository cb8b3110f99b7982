package im.micro.dimm.hibox.provision.util;

/**
 * MAC filters: an exact address, a mask where each MASK_CHAR stands for any one character
 * ("00:1A:2B:**:**:**"), or a range of addresses. Letters compare ignoring case.
 */
public class MacAddressMatcher {
    public static final String MASK_CHAR = "*";

    public static boolean isMacEquals(String mac, String filter) {
        return mac.equalsIgnoreCase(filter);
    }

    public static boolean isMacUnderMask(String mac, String mask) {
        if (mac.length() != mask.length()) {
            return false;
        }
        for (int i = 0; i < mask.length(); i++) {
            char maskChar = mask.charAt(i);
            if (maskChar != MASK_CHAR.charAt(0)
                    && Character.toUpperCase(maskChar) != Character.toUpperCase(mac.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The addresses are read as hex numbers with their separators left out; start and end are
     * included.
     *
     * @throws NumberFormatException where an address is not hex
     */
    public static boolean isMacInRange(String mac, String start, String end) throws NumberFormatException {
        long value = toNumber(mac);
        return toNumber(start) <= value && value <= toNumber(end);
    }

    private static long toNumber(String mac) {
        return Long.parseLong(mac.trim().replaceAll("[:.]", ""), 16);
    }
}
