/*
 * Makes a square layout by measuring with the width constraint for both dimensions.
 */
package com.lanmetro.base.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout as high as it is wide (grid cells).
 */
public class QBU_SquareRelativeLayout extends RelativeLayout {

    public QBU_SquareRelativeLayout(Context context) {
        super(context);
    }

    public QBU_SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height follow the width's
        // constraint. For example, an exact 120px width gives a 120px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
