package com.zendavel.deviceicon;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.deviceicon.imp.Setting;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NAS model icons. An icon is a file "<model>.png" (model name in lower case) in the app's
 * "deviceicon" folder; a model without one has no path, and callers show their generic NAS image.
 * Icons are tinted with the colour of the current style (light or dark).
 */
public class QnapDeviceIcon {
    private static Context sContext;
    private static String sStyle = "light";
    private static int sIconCount = -1;
    private static final List<IDeviceIcon.DataChangeCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setColorStyle(String style) {
        sStyle = style;
    }

    public static String getCurrentStyleColorString() {
        return "dark".equals(sStyle) ? "#E0E0E0" : "#5F6368";
    }

    private static File getIconDir() {
        return sContext == null ? null : new File(sContext.getFilesDir(), "deviceicon");
    }

    public static IconPath getPath(String model) {
        File dir = getIconDir();
        if (dir == null || model == null) return null;
        File icon = new File(dir, model.toLowerCase(Locale.ROOT) + ".png");
        return icon.isFile() ? new IconPath(icon.getAbsolutePath()) : null;
    }

    /**
     * Looks at the icon folder again and tells the observers when the number of icons changed.
     */
    public static void checkUpdate(int type) {
        File dir = getIconDir();
        String[] names = dir == null ? null : dir.list();
        int count = names == null ? 0 : names.length;
        boolean changed = sIconCount != -1 && sIconCount != count;
        sIconCount = count;
        if (changed) {
            for (IDeviceIcon.DataChangeCallback callback : sCallbacks) {
                callback.onDeviceIconDataChanged();
            }
        }
    }

    /**
     * The callback is called while the owner is started.
     */
    public static void observeDataChange(LifecycleOwner owner, final IDeviceIcon.DataChangeCallback callback) {
        sCallbacks.add(callback);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    if (!sCallbacks.contains(callback)) sCallbacks.add(callback);
                } else if (event == Lifecycle.Event.ON_STOP) {
                    sCallbacks.remove(callback);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    sCallbacks.remove(callback);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    /**
     * The icon folder when the icon debug mode is on, else null.
     */
    public static File getDebugConfig() {
        return Setting.isNASIconDebugMode(sContext) ? getIconDir() : null;
    }
}
