package lv.yarr.defence.utils;

import java.util.Locale;

public class StringUtils {

    private StringUtils() {}

    /**
     * Upper-cases the first character and lower-cases the rest, turning an enum constant name into
     * a word: "DAMAGE" gives "Damage" and "FREEZE_CANNON" gives "Freeze_cannon". Null and empty
     * strings are returned as they are.
     */
    public static String capitalize(String str) {
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase(Locale.ROOT) + str.substring(1).toLowerCase(Locale.ROOT);
    }
}
