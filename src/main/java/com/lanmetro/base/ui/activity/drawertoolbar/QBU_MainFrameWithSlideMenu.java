package com.lanmetro.base.ui.activity.drawertoolbar;

/**
 * A main frame whose pages are fragments stacked behind a slide menu: back leaves the page
 * instead of the activity.
 */
public abstract class QBU_MainFrameWithSlideMenu extends QBU_DrawerWithFixLeftRight {
}
