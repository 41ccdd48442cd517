/*
 * Text view that adds one overload of setOnClickListener, which registers the listener and at once
 * dismisses a given bottom-sheet dialog.
 */
package com.zendavel.qsirch.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView( Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The dialog is dismissed when the listener is registered, not when the view is clicked;
     * bottomSheetDialog must be non-null or dismiss throws a NullPointerException.
     */
    public void setOnClickListener(View.OnClickListener listener, BottomSheetDialog bottomSheetDialog) {
        setOnClickListener(listener);
        bottomSheetDialog.dismiss();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
    }
}
