/*
 * Collects the settings of a message dialog that also carries an image resource, then packs them
 * into one QBU_DialogDef.DialogMessageImageData. Each setter stores one value in a field and
 * returns this, so calls chain in any order, and nothing is checked or transformed on the way in.
 * The getDialogData override and the public createDialogMessageImageData both build the data
 * object from whatever the fields hold at that moment. Fields never set keep Java defaults: null
 * for strings, views and listeners, false for flags, and 0 for resource ids.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

public class DialogMessageImageDataBuilder extends QBU_DialogBuilderBase
{
    private DialogInterface.OnKeyListener keyListener;
    private View customView;
    private String title;
    private String message;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    /**
     * Button labels have two sources, a resource id here and a String in
     * positiveBtnString/negativeBtnString. Both are handed to the data object unchanged, and this
     * builder does not choose between them.
     */
    private int positiveBtnStringResId;
    private int negativeBtnStringResId;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    /**
     * The three show flags default to false, so a dialog built without calling setShowPositiveBtn,
     * setShowNegativeBtn or setShowNeutralBtn passes all three buttons as hidden.
     */
    private boolean showNegativeBtn;
    private boolean showPositiveBtn;
    private boolean showNeutralBtn;
    private int neutralBtnStringResId;
    private DialogInterface.OnClickListener neutralBtnClickListener;
    private DialogInterface.OnCancelListener cancelListener;
    private int iconResID;
    private String negativeBtnString;
    private String positiveBtnString;
    /**
     * Stays 0 unless setImageResId is called, and 0 is passed through as is.
     */
    private int imageResId;

    /**
     * Context, callback class and manager interface go straight to the base class; this class
     * keeps none of them itself.
     */
    public DialogMessageImageDataBuilder(Context context, Class callback, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface)
    {
        super(context, callback, dialogManagerInterface);
    }

    public DialogMessageImageDataBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public DialogMessageImageDataBuilder setMessage(String message)
    {
        this.message = message;
        return this;
    }

    /**
     * cancelable is false until this is called, so a builder left alone produces non-cancelable
     * data.
     */
    public DialogMessageImageDataBuilder setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
        return this;
    }

    public DialogMessageImageDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
    {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogMessageImageDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId)
    {
        this.positiveBtnStringResId = positiveBtnStringResId;
        return this;
    }

    public DialogMessageImageDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId)
    {
        this.negativeBtnStringResId = negativeBtnStringResId;
        return this;
    }

    public DialogMessageImageDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener)
    {
        this.positiveBtnClickListener = positiveBtnClickListener;
        return this;
    }

    public DialogMessageImageDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener)
    {
        this.negativeBtnClickListener = negativeBtnClickListener;
        return this;
    }

    public DialogMessageImageDataBuilder setCustomView(View customView)
    {
        this.customView = customView;
        return this;
    }

    public DialogMessageImageDataBuilder setNeutralBtnStringResId(int neutralBtnStringResId)
    {
        this.neutralBtnStringResId = neutralBtnStringResId;
        return this;
    }

    public DialogMessageImageDataBuilder setNeutralBtnClickListener(DialogInterface.OnClickListener neutralBtnClickListener)
    {
        this.neutralBtnClickListener = neutralBtnClickListener;
        return this;
    }

    public DialogMessageImageDataBuilder setPositiveBtnString(String positiveBtnString)
    {
        this.positiveBtnString = positiveBtnString;
        return this;
    }

    public DialogMessageImageDataBuilder setNegativeBtnString(String negativeBtnString)
    {
        this.negativeBtnString = negativeBtnString;
        return this;
    }

    /**
     * Overrides the base-class hook by delegating, so both paths produce identical data from the
     * same fields.
     */
    @Override
    protected QBU_DialogDef.DialogData getDialogData()
    {
        return createDialogMessageImageData();
    }

    public DialogMessageImageDataBuilder setIconResID(int iconResID)
    {
        this.iconResID = iconResID;
        return this;
    }

    public DialogMessageImageDataBuilder setShowPositiveBtn(boolean showPositiveBtn)
    {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    public DialogMessageImageDataBuilder setShowNegativeBtn(boolean showNegativeBtn)
    {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }

    public DialogMessageImageDataBuilder setShowNeutralBtn(boolean showNeutralBtn)
    {
        this.showNeutralBtn = showNeutralBtn;
        return this;
    }

    public DialogMessageImageDataBuilder setCancelListener(DialogInterface.OnCancelListener cancelListener)
    {
        this.cancelListener = cancelListener;
        return this;
    }

    public DialogMessageImageDataBuilder setKeyListener(DialogInterface.OnKeyListener keyListener)
    {
        this.keyListener = keyListener;
        return this;

    }

    /**
     * Arguments are positional and follow the DialogMessageImageData constructor, not the field
     * declaration order. Any added or moved field must match the constructor parameter list
     * exactly, because same-typed neighbours such as the int resource ids or the boolean flags
     * would swap without a compile error. Each call creates a new object, so the builder can be
     * reused and later setter calls affect only later builds.
     */
    public QBU_DialogDef.DialogMessageImageData createDialogMessageImageData()
    {
        return new QBU_DialogDef.DialogMessageImageData(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId,
                positiveBtnClickListener, negativeBtnClickListener, showPositiveBtn, showNegativeBtn, customView, neutralBtnStringResId,
                neutralBtnClickListener, cancelListener, keyListener, showNeutralBtn, iconResID, positiveBtnString, negativeBtnString, imageResId);
    }

    /**
     * Declared after the factory method but still picked up by it, since fields are read at build
     * time rather than when the setter runs.
     */
    public DialogMessageImageDataBuilder setImageResId(int imageResId)
    {
        this.imageResId = imageResId;
        return this;
    }
}
