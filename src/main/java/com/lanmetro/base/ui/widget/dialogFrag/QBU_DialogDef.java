/*
 * Holds immutable dialog descriptions. DialogData carries the texts, button switches and labels,
 * listeners, icon and optional custom view. Two subclasses add an image resource or a list of step
 * pages with paging switches. Every field is final and set once by a constructor that takes every
 * value positionally, so a subclass passes all base values through super before setting its own.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerWithDot;

import java.util.List;

/** The dialog kinds QBU_DialogMgr creates. */
public class QBU_DialogDef {

    public static final int MessageDialog = 0;

    /** What every dialog shows: texts, buttons and their listeners, icon and custom view. */
    public static class DialogData {
        /**
         * Positive and negative labels exist both as strings here and as resource ids below, while
         * the neutral button has only a resource id.
         */
        public final String title, message, positiveBtnString, negativeBtnString;
        /**
         * The show flags are kept apart from the listeners, so a button can be shown with a null
         * listener or hidden with one set.
         */
        public final boolean cancelable, canceledOnTouchOutside, showPositiveBtn, showNegativeBtn, showNeutralBtn;
        public final int positiveBtnStringResId, negativeBtnStringResId, neutralBtnStringResId, iconResID;
        public final DialogInterface.OnClickListener positiveBtnClickListener, negativeBtnClickListener, neutralBtnClickListener;
        public final View customView;
        public final DialogInterface.OnCancelListener cancelListener;
        public final DialogInterface.OnKeyListener keyListener;

        /**
         * The parameters are positional and many neighbours share a type (four booleans in a row
         * near the end, several ints, three click listeners), so swapped arguments still compile.
         * The order differs from the field order: for example, neutralBtnStringResId comes after
         * customView.
         */
        public DialogData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside,
                          int positiveBtnStringResId, int negativeBtnStringResId,
                          DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener,
                          boolean showPositiveBtn, boolean showNegativeBtn, View customView, int neutralBtnStringResId,
                          DialogInterface.OnClickListener neutralBtnClickListener, DialogInterface.OnCancelListener cancelListener,
                          DialogInterface.OnKeyListener keyListener, boolean showNeutralBtn, int iconResID,
                          String positiveBtnString, String negativeBtnString) {
            // Each field takes the parameter of the same name with no check, so null texts,
            // listeners and views are stored as given.
            this.title = title; this.message = message; this.cancelable = cancelable; this.canceledOnTouchOutside = canceledOnTouchOutside;
            this.positiveBtnStringResId = positiveBtnStringResId; this.negativeBtnStringResId = negativeBtnStringResId;
            this.positiveBtnClickListener = positiveBtnClickListener; this.negativeBtnClickListener = negativeBtnClickListener;
            this.showPositiveBtn = showPositiveBtn; this.showNegativeBtn = showNegativeBtn; this.customView = customView;
            this.neutralBtnStringResId = neutralBtnStringResId; this.neutralBtnClickListener = neutralBtnClickListener;
            this.cancelListener = cancelListener; this.keyListener = keyListener; this.showNeutralBtn = showNeutralBtn;
            this.iconResID = iconResID; this.positiveBtnString = positiveBtnString; this.negativeBtnString = negativeBtnString;
        }
    }

    /** A message with an image above it. */
    public static class DialogMessageImageData extends DialogData {
        /**
         * Image resource shown above the message, kept apart from the base iconResID.
         */
        public final int imageResId;

        /**
         * Takes the 19 base values in the base constructor's order, followed by imageResId.
         */
        public DialogMessageImageData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside,
                                      int positiveBtnStringResId, int negativeBtnStringResId,
                                      DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener,
                                      boolean showPositiveBtn, boolean showNegativeBtn, View customView, int neutralBtnStringResId,
                                      DialogInterface.OnClickListener neutralBtnClickListener, DialogInterface.OnCancelListener cancelListener,
                                      DialogInterface.OnKeyListener keyListener, boolean showNeutralBtn, int iconResID,
                                      String positiveBtnString, String negativeBtnString, int imageResId) {
            // Java requires the super call first, so the base fields are set before imageResId.
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener,
                    negativeBtnClickListener, showPositiveBtn, showNegativeBtn, customView, neutralBtnStringResId, neutralBtnClickListener,
                    cancelListener, keyListener, showNeutralBtn, iconResID, positiveBtnString, negativeBtnString);
            this.imageResId = imageResId;
        }
    }

    /** Pages of steps, paged with dots. */
    public static class DialogStepsData extends DialogData {
        /**
         * Switches for the step pager: whether a skip control shows, whether there is a single
         * step, and whether pages advance on their own.
         */
        public final boolean showSkip, singleStep, autoSlideshow;
        /**
         * Pages in display order. The list reference is kept as passed, so later changes the
         * caller makes to that list show through here.
         */
        public final List<QBU_ViewpagerWithDot.StepsPageInfo> stepsPageInfoList;

        /**
         * Takes the same 19 base values in base order, then showSkip, singleStep, autoSlideshow
         * and the page list.
         */
        public DialogStepsData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside,
                               int positiveBtnStringResId, int negativeBtnStringResId,
                               DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener,
                               boolean showPositiveBtn, boolean showNegativeBtn, View customView, int neutralBtnStringResId,
                               DialogInterface.OnClickListener neutralBtnClickListener, DialogInterface.OnCancelListener cancelListener,
                               DialogInterface.OnKeyListener keyListener, boolean showNeutralBtn, int iconResID,
                               String positiveBtnString, String negativeBtnString, boolean showSkip, boolean singleStep,
                               boolean autoSlideshow, List<QBU_ViewpagerWithDot.StepsPageInfo> stepsPageInfoList) {
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener,
                    negativeBtnClickListener, showPositiveBtn, showNegativeBtn, customView, neutralBtnStringResId, neutralBtnClickListener,
                    cancelListener, keyListener, showNeutralBtn, iconResID, positiveBtnString, negativeBtnString);
            this.showSkip = showSkip;
            this.singleStep = singleStep;
            this.autoSlideshow = autoSlideshow;
            this.stepsPageInfoList = stepsPageInfoList;
        }
    }
}
