/*
 * Formats a signed duration in milliseconds as a clock string or as short text, after splitting
 * whole seconds into hours, minutes and seconds.
 */
package com.zendavel.medialibrary.utility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Strings {

    public static String millisToString(long millis) {
        return millisToString(millis, false);
    }

    public static String millisToText(long millis) {
        return millisToString(millis, true);
    }

    /**
     * Example: -3 725 000 ms gives "-1:02:05" or "-1h02min"; 65 000 ms gives "1:05" or "1min".
     */
    static String millisToString(long millis, boolean text) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        // Sub-second remainders are dropped, so 999 ms prints as "0:00" or "0s".
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        // After these divisions millis holds the whole hours, and the branches below test millis
        // rather than hours.
        int hours = (int) millis;

        final StringBuilder sb;

        // The US locale keeps ASCII digits; the pattern "00" pads minutes and seconds to two
        // digits, while hours stay unpadded.
        final DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");

        if (text) {
            if (millis > 0)
                sb = new StringBuilder().append(negative ? "-" : "").append(hours).append("h").append(format.format(min)).append("min");
            else if (min > 0)
                sb = new StringBuilder().append(negative ? "-" : "").append(min).append("min");
            else
                sb = new StringBuilder().append(negative ? "-" : "").append(sec).append("s");
        } else {
            if (millis > 0)
                sb = new StringBuilder().append(negative ? "-" : "").append(hours).append(":").append(format.format(min))
                        .append(":").append(format.format(sec));
            else
                sb = new StringBuilder().append(negative ? "-" : "").append(min).append(":").append(format.format(sec));
        }

        return sb.toString();
    }
}
