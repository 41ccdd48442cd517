/*
 * Keeps the user's theme choice as one of three strings in the qsirch_preferences store and
 * applies it through AppCompat's default night mode. Callers read or write the stored string with
 * the getter and setter and pass it to applyTheme themselves, since saving a choice does not apply
 * it.
 */
package com.zendavel.qsirch.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.zendavel.login.naslogin.ServerLogin
import kotlin.jvm.JvmStatic

class ThemeHelper {
    companion object {
        const val LIGHT_MODE_INDEX = "LIGHT"
        const val DARK_MODE_INDEX = "DARK"
        const val DEFAULT_MODE_INDEX = "DEFAULT"
        @JvmField
        val THEME_INDEX = arrayOf(LIGHT_MODE_INDEX, DARK_MODE_INDEX, DEFAULT_MODE_INDEX)
        const val PREFERENCE_THEME_SETTINGS = "PREFERENCE_THEME_SETTINGS"

        @JvmStatic
        fun applyTheme(themeIndex: String) {
            // Matching ignores case, and DEFAULT or any unknown string follows the system setting.
            when (themeIndex.uppercase()) {
                LIGHT_MODE_INDEX -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                DARK_MODE_INDEX -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
            ServerLogin.UPDATE_SERVERLIST = true
        }

        @JvmStatic
        fun getSelectedThemeIndex(context: Context): String? {
            // Mode 0 is Context.MODE_PRIVATE. With nothing saved, the result is DEFAULT on API 29
            // and later and LIGHT on earlier versions.
            val sharedPreferences: SharedPreferences = context.getSharedPreferences("qsirch_preferences", 0)
            return if (isSupportNightMode()) {
                sharedPreferences.getString(PREFERENCE_THEME_SETTINGS, DEFAULT_MODE_INDEX)
            } else {
                sharedPreferences.getString(PREFERENCE_THEME_SETTINGS, LIGHT_MODE_INDEX)
            }
        }

        @JvmStatic
        fun setSelectedThemeIndex(context: Context, themeIndex: String){
            // The value is stored as given without being checked against THEME_INDEX, and apply()
            // writes it asynchronously.
            context.getSharedPreferences("qsirch_preferences", 0)
                .edit().putString(PREFERENCE_THEME_SETTINGS, themeIndex).apply()
        }

        @JvmStatic
        fun isSupportNightMode(): Boolean{
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        }
    }
}
