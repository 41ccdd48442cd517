package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

/** Base of the dialog builders: the context, the callback class and the manager the dialog is for; subclasses make its data. */
public abstract class QBU_DialogBuilderBase {

    protected final Context context;
    protected final Class callback;
    protected final QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface;

    public QBU_DialogBuilderBase(Context context, Class callback, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface) {
        this.context = context;
        this.callback = callback;
        this.dialogManagerInterface = dialogManagerInterface;
    }

    protected abstract QBU_DialogDef.DialogData getDialogData();
}
