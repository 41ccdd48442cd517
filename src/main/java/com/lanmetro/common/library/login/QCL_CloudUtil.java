package com.lanmetro.common.library.login;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Lookups of the signed-in cloud accounts' records (see QBW_QidController). */
public class QCL_CloudUtil {

    /** The web site the account signs in at. */
    public static String getSigninSiteByQid(Context context, String qid) {
        return new QBW_QidController(context).getQidInfo(qid, "qid_site");
    }

    /** The account's display name, or its id without one. */
    public static String getNickInfo(Context context, String qid) {
        String name = new QBW_QidController(context).getQidInfo(qid, "qid_display_name");
        return name.isEmpty() ? qid : name;
    }

    /** The account's first mail address, "" if none. */
    public static String getEmailInfo(Context context, String qid) {
        ArrayList<String> emails = converStringToDataArrayList(new QBW_QidController(context).getQidInfo(qid, "qid_email"));
        return emails.isEmpty() ? "" : emails.get(0);
    }

    /** Where the account's picture is kept. */
    public static File getQIDIconPath(Context context, String qid) {
        return new File(context.getFilesDir(), "qid_icon_" + qid.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
    }

    /** The account's kept picture, null if there is none (no cloud service here to download it from). */
    public static Drawable getQIDIconDrawable(Context context, String qid, boolean download, boolean productionSite) {
        File icon = getQIDIconPath(context, qid);
        return icon.exists() ? Drawable.createFromPath(icon.getAbsolutePath()) : null;
    }

    /** A stored list ("a;b", "a,b" or a JSON array text) as a list. */
    public static ArrayList<String> converStringToDataArrayList(String data) {
        ArrayList<String> list = new ArrayList<>();
        if (data == null) return list;
        for (String item : Arrays.asList(data.replaceAll("[\\[\\]\"]", "").split("[;,]"))) {
            if (!item.trim().isEmpty()) list.add(item.trim());
        }
        return list;
    }

    public static void deleteCloudDeviceListFromDB(Context context, String qid) {
        new QBW_QidController(context).deleteCloudDeviceListFromDB(qid);
    }

    public static void deleteQidInfoFromDB(Context context, String qid) {
        new QBW_QidController(context).deleteQidInfo(qid);
    }
}
