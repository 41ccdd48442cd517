/*
 * Gathers the settings for a multi-page steps dialog and turns them into one
 * QBU_DialogDef.DialogStepsData. It offers the same button, title, message and listener options as
 * the message-image builder, plus a list of step pages and three paging flags. Setters only assign
 * a field and return this for chaining, with no validation or ordering requirement.
 * createDialogStepsData, also reached through the getDialogData override, reads every field at
 * call time and passes them all to the data constructor. Unset values stay at Java defaults: null
 * references, false flags and zero resource ids.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerWithDot;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

import java.util.List;

public class DialogStepsDataBuilder extends QBU_DialogBuilderBase
{
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnKeyListener onKeyListener;
    private String message;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private int positiveBtnStringResId;
    private int negativeBtnStringResId;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    private boolean showNegativeBtn;
    private boolean showPositiveBtn;
    private View customView;
    private int neutralBtnStringResId;
    private DialogInterface.OnClickListener neutralBtnClickListener;
    private boolean showNeutralBtn;
    private int iconResID;
    private String title;
    private String negativeBtnString;
    private String positiveBtnString;
    /**
     * Holds the caller's list reference, not a copy, so additions or removals made to that list
     * after setStepsPageInfoList but before the data is built are included. It stays null if the
     * setter is never called.
     */
    private List<QBU_ViewpagerWithDot.StepsPageInfo> stepsPageInfoList;
    /**
     * showSkip, singleStep and autoSlideshow are only stored and forwarded, with all three false
     * by default. How they change paging is decided by DialogStepsData and its consumers.
     */
    private boolean showSkip;
    private boolean singleStep;
    private boolean autoSlideshow;

    /**
     * Context, callback class and manager interface go straight to the base class; this class
     * keeps none of them itself.
     */
    public DialogStepsDataBuilder(Context context, Class callback, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface)
    {
        super(context, callback, dialogManagerInterface);
    }

    public DialogStepsDataBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public DialogStepsDataBuilder setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public DialogStepsDataBuilder setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
        return this;
    }

    public DialogStepsDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
    {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * This is a resource id label; a String label can also be given through setPositiveBtnString.
     * Both are forwarded, and no choice between them is made here.
     */
    public DialogStepsDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId)
    {
        this.positiveBtnStringResId = positiveBtnStringResId;
        return this;
    }

    public DialogStepsDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId)
    {
        this.negativeBtnStringResId = negativeBtnStringResId;
        return this;
    }

    public DialogStepsDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener)
    {
        this.positiveBtnClickListener = positiveBtnClickListener;
        return this;
    }

    public DialogStepsDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener)
    {
        this.negativeBtnClickListener = negativeBtnClickListener;
        return this;
    }

    public DialogStepsDataBuilder setShowPositiveBtn(boolean showPositiveBtn)
    {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    public DialogStepsDataBuilder setShowNegativeBtn(boolean showNegativeBtn)
    {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }

    public DialogStepsDataBuilder setCustomView(View customView)
    {
        this.customView = customView;
        return this;
    }

    public DialogStepsDataBuilder setNeutralBtnStringResId(int neutralBtnStringResId)
    {
        this.neutralBtnStringResId = neutralBtnStringResId;
        return this;
    }

    public DialogStepsDataBuilder setNeutralBtnClickListener(DialogInterface.OnClickListener neutralBtnClickListener)
    {
        this.neutralBtnClickListener = neutralBtnClickListener;
        return this;
    }

    public DialogStepsDataBuilder setCancelListener(DialogInterface.OnCancelListener cancelListener)
    {
        this.cancelListener = cancelListener;
        return this;
    }

    public DialogStepsDataBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener)
    {
        this.onKeyListener = onKeyListener;
        return this;
    }

    public DialogStepsDataBuilder setShowNeutralBtn(boolean showNeutralBtn)
    {
        this.showNeutralBtn = showNeutralBtn;
        return this;
    }

    public DialogStepsDataBuilder setIconResID(int iconResID)
    {
        this.iconResID = iconResID;
        return this;
    }

    public DialogStepsDataBuilder setPositiveBtnString(String positiveBtnString)
    {
        this.positiveBtnString = positiveBtnString;
        return this;
    }

    public DialogStepsDataBuilder setNegativeBtnString(String negativeBtnString)
    {
        this.negativeBtnString = negativeBtnString;
        return this;
    }

    /**
     * A null or empty list is accepted and forwarded unchanged.
     */
    public DialogStepsDataBuilder setStepsPageInfoList(List<QBU_ViewpagerWithDot.StepsPageInfo> stepsPageInfoList)
    {
        this.stepsPageInfoList = stepsPageInfoList;
        return this;
    }

    /**
     * Arguments are positional. The generic dialog settings come first, in the same order the
     * message-image builder uses up to negativeBtnString, followed by the three paging flags and
     * lastly the page list. Several neighbours share a type (int ids, boolean flags), so a
     * reordered argument compiles but lands in the wrong slot. A new object is created on each
     * call, reflecting the fields at that moment.
     */
    public QBU_DialogDef.DialogStepsData createDialogStepsData()
    {
        return new QBU_DialogDef.DialogStepsData(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId,
                positiveBtnClickListener, negativeBtnClickListener, showPositiveBtn, showNegativeBtn, customView, neutralBtnStringResId, neutralBtnClickListener,
                cancelListener, onKeyListener, showNeutralBtn, iconResID, positiveBtnString, negativeBtnString,
                showSkip, singleStep, autoSlideshow, stepsPageInfoList);
    }

    /**
     * Hook from QBU_DialogBuilderBase. It delegates, so the base class receives the same steps
     * data as a direct createDialogStepsData call.
     */
    @Override
    protected QBU_DialogDef.DialogData getDialogData()
    {
        return createDialogStepsData();
    }

    public DialogStepsDataBuilder setShowSkip(boolean showSkip)
    {
        this.showSkip = showSkip;
        return this;
    }

    public DialogStepsDataBuilder setSingleStep(boolean singleStep)
    {
        this.singleStep = singleStep;
        return this;
    }

    /**
     * Setting this after a build has no effect on data already created; only the next
     * createDialogStepsData call sees it.
     */
    public DialogStepsDataBuilder setAutoSlideshow(boolean autoSlideshow)
    {
        this.autoSlideshow = autoSlideshow;
        return this;
    }

}
