/*
 * Builds and shows the list of third-party libraries whose licenses the app presents, and opens a
 * library's license page when its row is tapped. Callers fill mLicenseList through
 * setCommonModuleList, which expands each shared-module ID into its libraries, and through
 * setAppLicenseList, which adds library IDs directly. Both go through addLicenseToList, which
 * looks up a name and a page URL and skips names already present. init then sorts the list by name
 * and binds the names to a ListView, so the list must be filled before init runs. onItemClick maps
 * a row back to mLicenseList by position and hands the name and URL to the hosting activity.
 */
package com.lanmetro.base.ui.activity.license;

import static com.lanmetro.base.ui.activity.license.QBU_LicenseDefine.*;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The View.OnClickListener onClick is empty; init registers only the item-click listener.
 */
public class QBU_LicenseList extends QBU_BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Shared by the fill methods, init and onItemClick. After init, row positions index straight
     * into this list, so it must not be reordered or grown while the list is on screen.
     */
    protected List<QBU_LicenseInfo> mLicenseList = new ArrayList<QBU_LicenseInfo>();

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_activity_listview;
    }

    @Override
    protected boolean init(ViewGroup contentView) {
        // If the layout has no list view with this ID, nothing is sorted or bound and init still
        // returns true.
        ListView listView = contentView.findViewById(R.id.IDLV_SERVERS);
        if (listView!=null){
            // Sorts ignoring case. With plain compareTo, a lowercase name such as
            // androidx.appcompat would land after every capitalized name such as Volley; here it
            // sorts before Apache Commons Codec library, because n comes before p.
            Collections.sort(mLicenseList, new Comparator<QBU_LicenseInfo>() {
                @Override
                public int compare(QBU_LicenseInfo o1, QBU_LicenseInfo o2) {
                    // If reading a name throws, the exception is printed and the pair counts as
                    // equal; Collections.sort is stable, so such pairs keep the order in which
                    // they were added.
                    try {
                        return o1.getLicenseDisplayName().compareToIgnoreCase(o2.getLicenseDisplayName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            // Names are copied in sorted order, so adapter position n and mLicenseList index n
            // describe the same entry, which onItemClick relies on. The adapter holds this copy,
            // so entries added to mLicenseList later do not show.
            List<String> licenseNames = new ArrayList<String>();
            for(QBU_LicenseInfo info : mLicenseList){
                licenseNames.add(info.getLicenseDisplayName());
            }
            // simple_list_item_1 is a platform row layout with a single TextView, which
            // ArrayAdapter fills with each string.
            ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, licenseNames);
            listView.setAdapter(aa);
            listView.setOnItemClickListener(this);
        }
        return true;
    }

    /**
     * Maps one shared-module ID to the library IDs it bundles and adds each through
     * addLicenseToList; an ID without a case adds nothing. Repeats across modules collapse: with
     * an empty list, module 1002 then 1003 requests appcompat and JUnit twice, but each is added
     * once, giving eight entries, not ten.
     */
    private void addSubmoduleLicenseToList(int moduleID) {
        switch (moduleID){
            case QBU_LicenseDefine.QBU_COMMONMODULE_IMAGEZOOM:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_IMAGEZOOM);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_PAGERSLEDINGTABSTRIP:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LEGACY);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPBASEUI:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_EASYPERMISSIONS);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_PREFERENCE);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LEGACY);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPBASEWRAPPER:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                // The unqualified name is the statically imported constant, the same value as the
                // qualified form.
                addLicenseToList(QBU_THIRDPARTY_JUNIT);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCHROMECASTLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_GMS);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MEDIAROUTER);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCLOUDANALYTICSLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;
            // Nine library IDs; JACKSON has no URL case in getLicenseUrl and gets the fallback
            // page.
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCPMMONLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_CODE_GSON);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_GMS);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_COMMONS_CODEC_JAR);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_COMMONS_IO_JAR);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_EVENTBUS_JAR);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_UNIVERSAL_IMAGE_LOADER_JAR);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JACKSON);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCUSTOMERPORTALLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CARDVIEW);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPDEBUGTOOLSLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_MICROLOG4ANDROID);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPDEVICEICONLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_EASYPERMISSIONS);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_TEST);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPMEDIAPLAYER:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPPROJECTIONTYPECHECKER:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_TEST);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLECODE_MP4PARSER);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPSHARESERVERINFOMGR:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPSSLCERTIFICATEMGR:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_BCPROV_JDK_JAR);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_OKHTTP);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPSWIPEVIEW:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_NINEOLDANDROIDS_JAR);
                break;
            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPVRVIEW:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_TEST);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_VR);
                break;
            // 1018 has no case, so this is the only entry for those two module IDs.
            case QBU_LicenseDefine.QBU_COMMONMODULE_QTSUDP:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ORG_TESTNG);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_CLINK_JAR);
                break;
            // ARCH_CORE, LIFECYCLE and MULTIDEX resolve to the same asset page but have different
            // names, so all three are listed, because entries are merged by name, not by URL.
            case QBU_LicenseDefine.QBU_COMMONMODULE_VLCLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_KOTLIN);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LIFECYCLE);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_ARCH_CORE);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MULTIDEX);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_LIBVLC);
                break;

        }
    }

    /**
     * Adds one library entry unless an entry with the same name, compared ignoring case, is
     * already present. Entries are merged by display name, not by ID or URL, so IDs without a name
     * case all share the fallback name and only the first of them is kept. Any exception is
     * printed and the entry is skipped.
     */
    private void addLicenseToList(int id) {
        try {
            String displayStr = getDisplayString(id);
            boolean found = false;
            // Linear scan over the entries added so far.
            for(QBU_LicenseInfo info : mLicenseList){
                if(displayStr.equalsIgnoreCase(info.getLicenseDisplayName())){
                    found = true;
                    break;
                }
            }
            if(found==false){
                // The URL is looked up only for entries that are actually added.
                QBU_LicenseInfo add = new QBU_LicenseInfo(id, displayStr, getLicenseUrl(id));
                mLicenseList.add(add);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a library ID to the asset page that the content fragment loads. IDs without a case,
     * which include every module ID and the four library IDs noted in the ID definitions, get the
     * fallback page at the end.
     */
    private String getLicenseUrl(int id){
        switch (id){
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT:
                return "file:///android_asset/appcompat.txt";
            // ARCH_CORE returns the same page as the grouped cases below; it is listed on its own
            // but behaves the same.
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_ARCH_CORE:
                return "file:///android_asset/apache_v2.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_BIOMETRIC:
                return "file:///android_asset/biometric.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT:
                return "file:///android_asset/constraintlayout.txt";
            // These six cases fall through to one shared return.
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CARDVIEW:
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LEGACY:
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LIFECYCLE:
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MULTIDEX:
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MEDIAROUTER:
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW:
                return "file:///android_asset/apache_v2.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_COMMONS_CODEC_JAR:
                return "file:///android_asset/commonscodec.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_COMMONS_IO_JAR:
                return "file:///android_asset/commonsio.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_EVENTBUS_JAR:
                return "file:///android_asset/eventbus.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_RXJAVA:
                return "file:///android_asset/rxjava.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_UNIVERSAL_IMAGE_LOADER_JAR:
                return "file:///android_asset/imageloader.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_PREFERENCE:
                return "file:///android_asset/preferences.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_TEST:
                return "file:///android_asset/androidtest.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_GMS:
                return "file:///android_asset/androidsoftwaredevelopmentkit.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_IMAGEZOOM:
                return "file:///android_asset/imagezoom.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_CAVEROCK_SVG:
                return "file:///android_asset/androidsvg.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT:
                return "file:///android_asset/junit.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_EASYPERMISSIONS:
                return "file:///android_asset/easypermissions.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL:
                return "file:///android_asset/material.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_BCPROV_JDK_JAR:
                return "file:///android_asset/bouncycastle.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_NINEOLDANDROIDS_JAR:
                return "file:///android_asset/nineoldandroids.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_CODE_GSON:
                return "file:///android_asset/gson.txt";
            case QBU_LicenseDefine.QBU_THIRDPARTY_LIBVLC:
                return "file:///android_asset/libvlc.txt";
            case QBU_THIRDPARTY_KOTLIN:
                return "file:///android_asset/kotlin.txt";
            case QBU_THIRDPARTY_GOOGLE_VR:
                return "file:///android_asset/vr.txt";
            case QBU_THIRDPARTY_OKHTTP:
                return "file:///android_asset/okhttp.txt";
            case QBU_THIRDPARTY_RETROFIT:
                return "file:///android_asset/retrofit.txt";
            case QBU_THIRDPARTY_RXANDROID:
                return "file:///android_asset/rxandroid.txt";
            case QBU_THIRDPARTY_ITEXTPDF_ITEXTG:
                return "file:///android_asset/itextpdfitextg.txt";
            case QBU_THIRDPARTY_CLINK_JAR:
                return "file:///android_asset/clink.txt";
            case QBU_THIRDPARTY_PAGINATE:
                return "file:///android_asset/paginate.txt";
            case QBU_THIRDPARTY_GLIDE:
                return "file:///android_asset/glide.txt";
            case QBU_THIRDPARTY_TEXTDRAWABLE:
                return "file:///android_asset/textdrawable.txt";
            case QBU_THIRDPARTY_RECYCLERVIEW_ANIMATORS:
                return "file:///android_asset/recyclerviewanimators.txt";
            case QBU_THIRDPARTY_PICASSO:
                return "file:///android_asset/picasso.txt";
            case QBU_THIRDPARTY_DRAG_SORT_LISTVIEW:
                return "file:///android_asset/dragsortlistview.txt";
            case QBU_THIRDPARTY_ANDROID_IMAGE_SLIDER:
                return "file:///android_asset/androidimageslider.txt";
            case QBU_THIRDPARTY_MATERIALISH_PROGRESS:
                return "file:///android_asset/materialishprogress.txt";
            case QBU_THIRDPARTY_VOLLEY:
                return "file:///android_asset/volley.txt";
        }
        // Default page for any ID not matched above.
        return "file:///android_asset/apache_v2_1.txt";
    }

    /**
     * Gives the list name for a library ID. The name is also the merge key in addLicenseToList and
     * the sort key in init, so changing a name changes both where it sorts and which entries
     * merge.
     */
    private String getDisplayString(int id){
        switch (id){
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT:
                return "androidx.appcompat";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_ARCH_CORE:
                return "androidx.arch.core";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_BIOMETRIC:
                return "androidx.biometric";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT:
                return "androidx.constraintlayout";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CARDVIEW:
                return "androidx.cardview";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LEGACY:
                return "androidx.legacy";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LIFECYCLE:
                return "androidx.lifecycle";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MULTIDEX:
                return "androidx.multidex";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MEDIAROUTER:
                return "androidx.mediarouter";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_PREFERENCE:
                return "androidx.preference";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW:
                return "androidx.recyclerview";
            case QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_TEST:
                return "androidx.test";
            case QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_GMS:
                return "com.google.android.gms";
            case QBU_LicenseDefine.QBU_THIRDPARTY_IMAGEZOOM:
                return "ImageZoom";
            case QBU_LicenseDefine.QBU_THIRDPARTY_CAVEROCK_SVG:
                return "AndroidSVG";
            case QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT:
                return "JUnit";
            case QBU_LicenseDefine.QBU_THIRDPARTY_EASYPERMISSIONS:
                return "EasyPermissions";
            case QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL:
                return "com.google.android.material";
            case QBU_LicenseDefine.QBU_THIRDPARTY_BCPROV_JDK_JAR:
                return "Bouncy Castle Cryptography APIs";
            case QBU_LicenseDefine.QBU_THIRDPARTY_NINEOLDANDROIDS_JAR:
                return "NineOldAndroids";
            case QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_CODE_GSON:
                return "com.google.code.gson";
            case QBU_LicenseDefine.QBU_THIRDPARTY_LIBVLC:
                return "LibVLC";
            case QBU_THIRDPARTY_KOTLIN:
                return "kotlin";
            case QBU_THIRDPARTY_GOOGLE_VR:
                return "com.google.vr";
            case QBU_THIRDPARTY_COMMONS_CODEC_JAR:
                return "Apache Commons Codec library";
            case QBU_THIRDPARTY_COMMONS_IO_JAR:
                return "Apache Commons IO library";
            case QBU_THIRDPARTY_EVENTBUS_JAR:
                return "EventBus";
            case QBU_THIRDPARTY_UNIVERSAL_IMAGE_LOADER_JAR:
                return "Universal Image Loader";
            case QBU_THIRDPARTY_MICROLOG4ANDROID:
                return "microlog4android";
            case QBU_THIRDPARTY_CLINK_JAR:
                return "CyberLink for Java UPnP tool";
            case QBU_THIRDPARTY_ORG_TESTNG:
                return "TestNG";
            case QBU_THIRDPARTY_RXJAVA:
                return "RxJava";
            case QBU_THIRDPARTY_RXANDROID:
                return "RxAndroid";
            case QBU_THIRDPARTY_RETROFIT:
                return "Retrofit";
            case QBU_THIRDPARTY_OKHTTP:
                return "OkHttp";
            case QBU_THIRDPARTY_GOOGLECODE_MP4PARSER:
                return "com.googlecode.mp4parser";
            case QBU_THIRDPARTY_JACKSON:
                return "jackson";
            case QBU_THIRDPARTY_PICASSO:
                return "Picasso";
            case QBU_THIRDPARTY_GLIDE:
                return "Glide";
            case QBU_THIRDPARTY_TEXTDRAWABLE:
                return "TextDrawable";
            case QBU_THIRDPARTY_RECYCLERVIEW_ANIMATORS:
                return "recyclerview-animators";
            case QBU_THIRDPARTY_PAGINATE:
                return "Paginate";
            case QBU_THIRDPARTY_ANDROID_IMAGE_SLIDER:
                return "Android Image Slider";
            case QBU_THIRDPARTY_ITEXTPDF_ITEXTG:
                return "ITextPdf ITextG";
            case QBU_THIRDPARTY_MATERIALISH_PROGRESS:
                return "Material-ish Progress";
            case QBU_THIRDPARTY_VOLLEY:
                return "Volley";
            case QBU_THIRDPARTY_DRAG_SORT_LISTVIEW:
                return "DragSortListView";
        }
        // Fallback name for any ID without a case, including every module ID.
        return "";
    }

    /**
     * Expands module IDs in array order, but the order shown comes from the sort in init, not from
     * this order. A null or empty array adds nothing.
     */
    protected void setCommonModuleList(int[] list){
        if (list==null || list.length==0) {
            return;
        }
        //Add 3rd party licenses from QNAP common modules
        for (int iIndex = 0; iIndex < list.length; iIndex++) {
            addSubmoduleLicenseToList(list[iIndex]);
        }
    }

    /**
     * Adds library IDs as given, with the same merging by name, so an app may list a library that
     * a module already brought in without getting a second row.
     */
    protected void setAppLicenseList(int[] list){
        if (list==null || list.length==0)
            return;
        //Add 3rd party licenses from the apps
        for (int iIndex = 0; iIndex < list.length; iIndex++) {
            addLicenseToList(list[iIndex]);
        }
    }

    @Override
    public String getActionBarTitleString() {
        // Read from a string resource each time the title is asked for.
        return getString(R.string.qbu_about_license_page);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, not only once, so the up arrow is set again whenever this
        // fragment returns to the foreground.
        setActionBarDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void deinit() {

    }

    /**
     * Turns a tapped row into its entry and opens that license through the hosting activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            // Positions outside mLicenseList are ignored.
            if(position>=0 && position < mLicenseList.size()) {
                String displayName = mLicenseList.get(position).getLicenseDisplayName();
                String licenseUrl = mLicenseList.get(position).getLicenseUrl();
                // The cast needs the host activity to be a QBU_LicenseMain. Any other host throws
                // ClassCastException, and a null activity after detach makes the call throw
                // NullPointerException; either one is logged, not rethrown.
                try {
                    ((QBU_LicenseMain) getActivity()).gotoLicensePage(displayName, licenseUrl);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }catch (Exception e){
            // Logs anything thrown while reading the entry at this position.
            DebugLog.log(e);
        }
    }

}
