package com.lanmetro.base.ui.activity.drawertoolbar;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * A toolbar activity whose side panels are fixed; fragments set its up and close icons through
 * the same action-bar calls as any QBU_Base host.
 */
public abstract class QBU_DrawerWithFixLeftRight extends QBU_Toolbar {
}
