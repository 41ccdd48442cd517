/*
 * Gives the licence screen this app's own list. The base activity asks getLicenseListFragment for
 * the list fragment, and that fragment receives a fixed array of third-party ids in its
 * constructor.
 */
package com.zendavel.qsirch.activity;

import com.lanmetro.base.ui.activity.license.QBU_LicenseDefine;
import com.lanmetro.base.ui.activity.license.QBU_LicenseList;
import com.lanmetro.base.ui.activity.license.QBU_LicenseMain;

/**
 * The open-source licences of the libraries the app ships.
 */
public class LicenseDeclareActivity extends QBU_LicenseMain {

    /**
     * A public static nested class with a public no-argument constructor, so the fragment
     * framework can re-create it on its own after the process is restored.
     */
    public static class AppLicenseList extends QBU_LicenseList {
        public AppLicenseList() {
            // The ids go to setAppLicenseList in this order. Each one is a QBU_LicenseDefine
            // constant, and a library that is not named here is not in the list this screen
            // supplies.
            setAppLicenseList(new int[]{
                    QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT,
                    QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT,
                    QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LIFECYCLE,
                    QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MULTIDEX,
                    QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_PREFERENCE,
                    QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW,
                    QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL,
                    QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_CODE_GSON,
                    QBU_LicenseDefine.QBU_THIRDPARTY_COMMONS_IO_JAR,
                    QBU_LicenseDefine.QBU_THIRDPARTY_JACKSON,
                    QBU_LicenseDefine.QBU_THIRDPARTY_KOTLIN,
                    QBU_LicenseDefine.QBU_THIRDPARTY_OKHTTP,
                    QBU_LicenseDefine.QBU_THIRDPARTY_RETROFIT,
                    QBU_LicenseDefine.QBU_THIRDPARTY_RXJAVA,
                    QBU_LicenseDefine.QBU_THIRDPARTY_RXANDROID,
                    QBU_LicenseDefine.QBU_THIRDPARTY_GLIDE,
                    QBU_LicenseDefine.QBU_THIRDPARTY_PICASSO,
                    QBU_LicenseDefine.QBU_THIRDPARTY_RECYCLERVIEW_ANIMATORS,
                    QBU_LicenseDefine.QBU_THIRDPARTY_DRAG_SORT_LISTVIEW,
                    QBU_LicenseDefine.QBU_THIRDPARTY_PAGINATE,
                    QBU_LicenseDefine.QBU_THIRDPARTY_MATERIALISH_PROGRESS,
            });
        }
    }

    @Override
    protected QBU_LicenseList getLicenseListFragment() {
        // Builds a new fragment on each call; nothing is cached here.
        return new AppLicenseList();
    }
}
