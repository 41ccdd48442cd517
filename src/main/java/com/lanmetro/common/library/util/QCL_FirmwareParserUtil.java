package com.lanmetro.common.library.util;

/** Compares dotted version numbers ("4.3.0", "5.1.2"); parts after a space or '_' (build) are ignored. */
public class QCL_FirmwareParserUtil {

    /** true if fwVersion is at least minVersion. */
    public static boolean validNASFWversion(String minVersion, String fwVersion) {
        return compareAPPversion(minVersion, fwVersion) <= 0;
    }

    /** Negative if version1 is lower than version2, 0 if equal, positive if higher. */
    public static int compareAPPversion(String version1, String version2) {
        String[] a = clean(version1).split("\\.");
        String[] b = clean(version2).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static String clean(String version) {
        return version == null ? "" : version.trim().split("[ _]")[0];
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
