package im.micro.dimm.hibox.provision.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    private static final Pattern DIGIT = Pattern.compile("\\d+");

    /**
     * The first run of digits in a line such as "MemTotal:        2048000 kB", or 0 where it has
     * none.
     */
    public static Number getDigit(String line) {
        Matcher matcher = DIGIT.matcher(line);
        return matcher.find() ? Long.valueOf(matcher.group()) : Long.valueOf(0);
    }
}
