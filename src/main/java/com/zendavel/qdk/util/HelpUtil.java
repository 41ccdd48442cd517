/*
 * Compares two dotted version strings and reports whether the current one is below, equal to or
 * above the one being checked. Each input is first normalised to exactly three dot parts, with
 * missing parts padded with 0, and the compare then walks those parts as integers.
 */
package com.zendavel.qdk.util;

import com.lanmetro.debugtools.DebugLog;

public class HelpUtil {
    //check < current return > 0, check > current return < 0
    public static int compareAPPversion(String compareApp, String currentApp) {
        try {
            compareApp = extractNumericToThreeVersion(compareApp);
            currentApp = extractNumericToThreeVersion(currentApp);
            DebugLog.log("extracted Check APP version: " + compareApp);
            DebugLog.log("extracted current APP version: " + currentApp);
            if (compareApp.equals("")||currentApp.equals("")){
                return -2;
            }
            // Dot parts are compared in order as numbers, e.g. "1.10.0" is below "2.0.0"; a part
            // past int range throws and ends as -2.
            String[] checkParts = compareApp.split("\\.");
            String[] currentParts = currentApp.split("\\.");
            int checkApp = 0;
            int current = 0;
            // The loop stops at the first part that differs. For example, check "1.10.0" against
            // current "1.9.5": part 0 is 1 for both, part 1 gives 10 and 9, so the result is -1.
            for (int i = 0; i < 3 && checkApp == current; i++) {
                checkApp = i < checkParts.length ? Integer.valueOf(checkParts[i]) : 0;
                current = i < currentParts.length ? Integer.valueOf(currentParts[i]) : 0;
            }
            if (current < checkApp) {
                //minimum
                return -1;
            } else if (current > checkApp) {
                //ok
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return -2;
    }

    private static String extractNumericToThreeVersion(String version){
        String result = "";
        if (version != null && !version.equals("")) {
            String arrayVersion[] = version.split("\\.");
            for (int i = 0 ; i<3 ; i++){
                try {
                    if (i < arrayVersion.length) {
                        int num = Integer.valueOf(arrayVersion[i]);
                        if ( num > -1)  {
                            result = result + arrayVersion[i];
                            if (i < 2)   {
                                result = result + ".";
                            }
                        }
                    } else {
                        result = result + "0";
                        if (i < 2)   {
                            result = result + ".";
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                    break;
                }
            }
        }
        return result;
    }
}
