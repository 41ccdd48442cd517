/*
 * Decides whether an audio codec description is playable by checking it against four codec names
 * that are treated as unsupported.
 */
package com.zendavel.medialibrary.utility;

public class MediaFormatUtil {

    public static final String VLC_CODECT_DTS = "DTS Audio";
    public static final String VLC_CODECT_A52 = "A52 Audio (aka AC3)";
    public static final String VLC_CODECT_EAC3 = "A/52 B Audio (aka E-AC3)";
    public static final String VLC_CODECT_TRUEHD = "TrueHD Audio";

    /**
     * Exact, case-sensitive match, so any other string counts as supported; a null name throws
     * NullPointerException.
     */
    public static boolean verifyAudioFormatSupport(String codectName) {
        return !codectName.equals(VLC_CODECT_A52) &&
                !codectName.equals(VLC_CODECT_EAC3) &&
                !codectName.equals(VLC_CODECT_DTS) &&
                !codectName.equals(VLC_CODECT_TRUEHD);
    }
}
