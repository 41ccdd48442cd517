package com.lanmetro.base.ui.widget.dialogFrag;

/** The dialog kinds QBU_DialogMgr creates. */
public class QBU_DialogDef {

    public static final int MessageDialog = 0;
}
