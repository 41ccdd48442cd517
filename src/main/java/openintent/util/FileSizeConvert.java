package openintent.util;

import java.util.Locale;

/**
 * Byte counts as short text: "0 B", "512 B", "1.5 KB", "2.25 MB" (1024 steps, up to two decimals).
 */
public class FileSizeConvert {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String convertToStringRepresentation(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = String.format(Locale.ENGLISH, "%.2f", value).replaceAll("\\.?0+$", "");
        return text + " " + UNITS[unit];
    }
}
