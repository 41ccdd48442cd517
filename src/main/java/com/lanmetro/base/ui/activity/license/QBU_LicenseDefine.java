/*
 * Holds the integer IDs that the license list works with. IDs from 1000 up name the shared modules
 * and are passed to setCommonModuleList, which expands each one into the libraries it bundles. IDs
 * from 3000 up name single libraries and are passed to setAppLicenseList or used in that
 * expansion. Each library ID is looked up in getDisplayString for its list name and in
 * getLicenseUrl for its page, so a new library needs a case in both.
 */
package com.lanmetro.base.ui.activity.license;

/**
 * The values are switch case labels, so within each range they must stay distinct. The two ranges
 * must also not overlap, because a module ID given to setAppLicenseList is looked up as if it were
 * a library ID.
 */
public class QBU_LicenseDefine {
    /*Common module for QNAP's android apps*/
    public static final int QBU_COMMONMODULE_IMAGEZOOM = 1000;
    /**
     * Not every module ID has a case in addSubmoduleLicenseToList; 1015, 1016 and 1018 have none,
     * so passing them adds no entries.
     */
    public static final int QBU_COMMONMODULE_PAGERSLEDINGTABSTRIP = 1001;
    public static final int QBU_COMMONMODULE_QNAPBASEUI = 1002;
    public static final int QBU_COMMONMODULE_QNAPBASEWRAPPER = 1003;
    public static final int QBU_COMMONMODULE_QNAPCHROMECASTLIB = 1004;
    public static final int QBU_COMMONMODULE_QNAPCLOUDANALYTICSLIB = 1005;
    public static final int QBU_COMMONMODULE_QNAPCPMMONLIB = 1006;
    public static final int QBU_COMMONMODULE_QNAPCUSTOMERPORTALLIB = 1007;
    public static final int QBU_COMMONMODULE_QNAPDEBUGTOOLSLIB = 1008;
    public static final int QBU_COMMONMODULE_QNAPDEVICEICONLIB = 1009;
    public static final int QBU_COMMONMODULE_QNAPMEDIAPLAYER = 1010;
    public static final int QBU_COMMONMODULE_QNAPPROJECTIONTYPECHECKER = 1011;
    public static final int QBU_COMMONMODULE_QNAPSHARESERVERINFOMGR = 1012;
    public static final int QBU_COMMONMODULE_QNAPSSLCERTIFICATEMGR = 1013;
    public static final int QBU_COMMONMODULE_QNAPSWIPEVIEW = 1014;
    public static final int QBU_COMMONMODULE_QNAPTRANSFERHTTPSERVERLIB = 1015;
    public static final int QBU_COMMONMODULE_QNAPTUTKCONTROLLIB = 1016;
    public static final int QBU_COMMONMODULE_QNAPVRVIEW = 1017;
    public static final int QBU_COMMONMODULE_QTSHTTP = 1018;
    public static final int QBU_COMMONMODULE_QTSUDP = 1019;
    public static final int QBU_COMMONMODULE_VLCLIB = 1020;

    /*Third party library*/
    public static final int QBU_THIRDPARTY_KOTLIN = 3030;
    /**
     * Library IDs are not declared in numeric order. The highest in use is 3066, and 3012 to 3020,
     * 3025 to 3029 and 3034 to 3039 are unused, so check the whole list before picking a new
     * value.
     */
    public static final int QBU_THIRDPARTY_GOOGLECODE_MP4PARSER = 3031;
    public static final int QBU_THIRDPARTY_JUNIT = 3032;
    public static final int QBU_THIRDPARTY_EASYPERMISSIONS = 3033;

    /*androidx*/
    public static final int QBU_THIRDPARTY_ANDROIDX_APPCOMPAT = 3000;
    /**
     * In getLicenseUrl, ARCH_CORE, CARDVIEW, LEGACY, LIFECYCLE, MULTIDEX, MEDIAROUTER and
     * RECYCLERVIEW share one asset page, while APPCOMPAT, BIOMETRIC, CONSTRAINTLAYOUT, PREFERENCE
     * and TEST each have their own.
     */
    public static final int QBU_THIRDPARTY_ANDROIDX_ARCH_CORE = 3001;
    public static final int QBU_THIRDPARTY_ANDROIDX_BIOMETRIC = 3002;
    public static final int QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT = 3003;
    public static final int QBU_THIRDPARTY_ANDROIDX_CARDVIEW = 3004;
    public static final int QBU_THIRDPARTY_ANDROIDX_LEGACY = 3005;
    public static final int QBU_THIRDPARTY_ANDROIDX_LIFECYCLE = 3006;
    public static final int QBU_THIRDPARTY_ANDROIDX_MULTIDEX = 3007;
    public static final int QBU_THIRDPARTY_ANDROIDX_MEDIAROUTER = 3008;
    public static final int QBU_THIRDPARTY_ANDROIDX_PREFERENCE = 3009;
    public static final int QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW = 3010;
    public static final int QBU_THIRDPARTY_ANDROIDX_TEST = 3011;

    public static final int QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL = 3021;
    public static final int QBU_THIRDPARTY_GOOGLE_ANDROID_GMS = 3022;
    public static final int QBU_THIRDPARTY_GOOGLE_CODE_GSON = 3023;
    public static final int QBU_THIRDPARTY_GOOGLE_VR = 3024;

    public static final int QBU_THIRDPARTY_CAVEROCK_SVG = 3041;
    /**
     * 3040 is declared after 3041; the order of declaration has no effect on lookup or on the
     * order shown.
     */
    public static final int QBU_THIRDPARTY_IMAGEZOOM = 3040;
    public static final int QBU_THIRDPARTY_COMMONS_CODEC_JAR = 3043;
    public static final int QBU_THIRDPARTY_COMMONS_IO_JAR = 3044;
    public static final int QBU_THIRDPARTY_EVENTBUS_JAR = 3045;
    public static final int QBU_THIRDPARTY_UNIVERSAL_IMAGE_LOADER_JAR = 3046;
    /**
     * MICROLOG4ANDROID, ORG_TESTNG, JACKSON and GOOGLECODE_MP4PARSER have a display name but no
     * case in getLicenseUrl, so tapping them opens the fallback page.
     */
    public static final int QBU_THIRDPARTY_MICROLOG4ANDROID = 3047;
    public static final int QBU_THIRDPARTY_BCPROV_JDK_JAR = 3048;
    public static final int QBU_THIRDPARTY_NINEOLDANDROIDS_JAR = 3049;
    public static final int QBU_THIRDPARTY_ORG_TESTNG = 3050;
    public static final int QBU_THIRDPARTY_CLINK_JAR = 3051;
    public static final int QBU_THIRDPARTY_LIBVLC = 3052;
    public static final int QBU_THIRDPARTY_ITEXTPDF_ITEXTG = 3053;
    public static final int QBU_THIRDPARTY_JACKSON = 3042;
    public static final int QBU_THIRDPARTY_RXJAVA = 3054;
    public static final int QBU_THIRDPARTY_RXANDROID = 3055;
    public static final int QBU_THIRDPARTY_RETROFIT = 3056;
    public static final int QBU_THIRDPARTY_PAGINATE = 3057;
    public static final int QBU_THIRDPARTY_OKHTTP = 3058;
    public static final int QBU_THIRDPARTY_GLIDE = 3059;
    public static final int QBU_THIRDPARTY_TEXTDRAWABLE = 3060;
    public static final int QBU_THIRDPARTY_RECYCLERVIEW_ANIMATORS = 3061;
    public static final int QBU_THIRDPARTY_PICASSO = 3062;
    public static final int QBU_THIRDPARTY_DRAG_SORT_LISTVIEW = 3063;
    public static final int QBU_THIRDPARTY_ANDROID_IMAGE_SLIDER = 3064;
    public static final int QBU_THIRDPARTY_MATERIALISH_PROGRESS = 3065;
    public static final int QBU_THIRDPARTY_VOLLEY = 3066;
}
