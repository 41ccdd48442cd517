/*
 * Stores and reads the chosen region (global or China) and a first-launch flag in one private
 * SharedPreferences file, and rewrites links for the China region. getRegionNumber maps region
 * names to numbers, setCurrentSelectRegionToDB saves the number, and isInChina and getLinkTransfer
 * read it back. A link therefore only becomes .cn after the China value has been stored. Each
 * preferences method returns a default or does nothing on a null context, and catches preferences
 * errors instead of throwing.
 */
package com.lanmetro.common.library.util;

import android.app.Service;
import android.content.Context;

public class QCL_RegionUtil {

    public static final int REGION_GLOBAL = 0;
    public static final int REGION_CHINA = 1;
    public static final int REGION_PAGE_TYPE_SETTING = 0;
    public static final int REGION_PAGE_TYPE_INIT = 1;

    public static final String REGION_PREFERENCES_NAME = "QBU_REGION_PROPERTY";
    public static final String REGION_PREFERENCES_KEY_SELECT = "region_select";
    public static final String REGION_PREFERENCES_SECOND_LAUNCH = "region_second_launch";

    public static final String REGION_PAGE_TYPE = "QBU_REGION_TYPE";

    public static int getRegionNumber(String region){
        // Matching ignores case; null, empty or unknown names such as "europe" all fall back to
        // REGION_GLOBAL.
        if(region == null || region.isEmpty()){
            return REGION_GLOBAL;
        }
        else if(region.equalsIgnoreCase("global")){
            return REGION_GLOBAL;
        }
        else if(region.equalsIgnoreCase("china")){
            return REGION_CHINA;
        }
        else
            return REGION_GLOBAL;
    }

    public static String getLinkTransfer(Context context, String link){
        if(null == context) {
            // Without a context the stored region cannot be read, so the link is returned
            // unchanged.
            return link;
        }
        if(isInChina(context)) //For CN
        {
            //.com -> .cn
            link = link.replace(".com", ".cn");
        }
        return link;
    }
    public static boolean isInChina(Context context){
        return (getCurrentSelectRegionFromDB(context)==REGION_CHINA);
    }
    public static int getCurrentSelectRegionFromDB(Context context){
        if (context == null) {
            return REGION_GLOBAL;
        }
        int regionNumber = REGION_GLOBAL;
        try {
            // A missing key reads as REGION_GLOBAL, so a fresh install counts as global until a
            // region is saved.
            regionNumber = context.getSharedPreferences(REGION_PREFERENCES_NAME, Service.MODE_PRIVATE).getInt(REGION_PREFERENCES_KEY_SELECT, REGION_GLOBAL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return regionNumber;
    }

    public static boolean isRegionFirstLaunch(Context context){
        if(context == null) return false;
        boolean isRegionFirstLaunch = false;
        try {
            // The key reads 0 until setAlreadyCheckRegion stores 1, and an unset key also reads 0,
            // so a new install reports a first launch.
            isRegionFirstLaunch = (context.getSharedPreferences(REGION_PREFERENCES_NAME, Service.MODE_PRIVATE).getInt(REGION_PREFERENCES_SECOND_LAUNCH, 0)==0)?true:false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isRegionFirstLaunch;
    }
    public static void setNoCheckRegion(Context context){
        if(context == null) return;
        try {
            // Storing 0 resets the flag, so isRegionFirstLaunch returns true again.
            context.getSharedPreferences(REGION_PREFERENCES_NAME, Service.MODE_PRIVATE).edit().putInt(REGION_PREFERENCES_SECOND_LAUNCH, 0).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static void setAlreadyCheckRegion(Context context){
        if(context == null) return;
        try {
            context.getSharedPreferences(REGION_PREFERENCES_NAME, Service.MODE_PRIVATE).edit().putInt(REGION_PREFERENCES_SECOND_LAUNCH, 1).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void setCurrentSelectRegionToDB(Context context, int regionNumber){
        if(context == null) return;
        try {
            // commit writes synchronously, so isInChina sees the new value as soon as this
            // returns.
            context.getSharedPreferences(REGION_PREFERENCES_NAME, Service.MODE_PRIVATE).edit().putInt(REGION_PREFERENCES_KEY_SELECT, regionNumber).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the try even if the write failed, so it works from whatever value is now
        // stored.
        QCL_QNAPCommonResource.updateMyqnapcloudDefString(context);
    }

    public static boolean isChinaByRegionNumber(int regionNumber){
        // Compares the number directly without reading preferences; any other value, including
        // unknown ones, counts as not China.
        return (regionNumber==REGION_CHINA);
    }

}
