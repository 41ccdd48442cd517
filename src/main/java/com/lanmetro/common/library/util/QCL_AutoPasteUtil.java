package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Lets a screen pick up a code the user copied elsewhere (e.g. a 2-step verification code from a mail):
 * remembers the clipboard when the screen pauses and tells on resume whether it changed.
 */
public class QCL_AutoPasteUtil {

    private ClipboardManager mClipboard;
    private String mTextOnPause = "";
    private String mText = "";

    public static QCL_AutoPasteUtil build(Activity activity) {
        QCL_AutoPasteUtil util = new QCL_AutoPasteUtil();
        util.mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return util;
    }

    public void activityOnPause() {
        mTextOnPause = readClipboard();
    }

    public void activityOnResume() {
        mText = readClipboard();
    }

    public boolean isClipboardChanged() {
        return !mText.isEmpty() && !mText.equals(mTextOnPause);
    }

    public String getClipboardText() {
        return mText;
    }

    private String readClipboard() {
        if (mClipboard == null || !mClipboard.hasPrimaryClip()) return "";
        ClipData clip = mClipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) return "";
        return clip.getItemAt(0).getText().toString().trim();
    }
}
