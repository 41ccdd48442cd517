/*
 * Turns a filter key into localized text by looking up a string resource field of the same name,
 * returning the given default when no field matches.
 */
package com.zendavel.qsirch.util;

import android.content.Context;

import com.zendavel.mobile.R;

import java.lang.reflect.Field;

public class FilterStringUtils {
	public static  String getTextFromKey(Context context,String key,String defaultKey){
		try {
			// Spaces become underscores, so "sort by" looks up sort_by; a null key throws, and the
			// default is returned.
			String remaming=key.replace(" ","_");
			if (remaming.equals("false")){
				remaming="str_off";
			}else if (remaming.equals("true")){
				remaming="str_on";
			}
			Class res = R.string.class;
			Field field = res.getField(remaming);
			int str_id = field.getInt(null);
			defaultKey=context.getResources().getString(str_id);
		}catch (Exception ex){

		}
		return defaultKey;
	}
}
