package com.lanmetro.base.ui.activity.viewpager;

/** Pages shown one at a time with a row of dots marking the current one. */
public class QBU_ViewpagerWithDot {

    /** One page of a steps dialog. */
    public static class StepsPageInfo {
    }
}
