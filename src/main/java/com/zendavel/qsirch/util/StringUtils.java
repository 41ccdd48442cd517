/*
 * Resolves a key to a localized string or to its resource id by turning the key into an R.string
 * field name and reading that field by reflection. Spaces become underscores, and the keys false
 * and true map to str_off and str_on, e.g. "file type" looks up R.string.file_type.
 */
package com.zendavel.qsirch.util;

import android.content.Context;

import com.zendavel.mobile.R;

import java.lang.reflect.Field;

public class StringUtils {
    public static String getTextFromKey(Context context, String key, String defaultValue){
        String text = defaultValue;
        try {
            String replaceKey = key.replace(" ", "_");
            if(replaceKey.equals("false")){
                replaceKey = "str_off";
            }else if(replaceKey.equals("true")){
                replaceKey = "str_on";
            }
            // A missing field or a null key throws inside the try, and the exception is swallowed,
            // so the caller's default comes back unchanged.
            Field idField = R.string.class.getField(replaceKey);
            int id = idField.getInt(null);
            text = context.getResources().getString(id);
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Same lookup as getTextFromKey, but returns the id itself, and 0 when no field matches.
     */
    public static int getTextIdFromKey(Context context, String key){
        int result = 0;
        try {
            String replaceKey = key.replace(" ", "_");
            if(replaceKey.equals("false")){
                replaceKey = "str_off";
            }else if(replaceKey.equals("true")){
                replaceKey = "str_on";
            }
            Field idField = R.string.class.getField(replaceKey);
            result = idField.getInt(null);
        } catch (Exception e) {
        }
        return result;
    }

}
