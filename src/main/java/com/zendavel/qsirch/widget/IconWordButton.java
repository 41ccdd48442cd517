package com.zendavel.qsirch.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageButton;

import com.zendavel.qsirch.util.UIUtils;

/**
 * An icon control that writes its word, its content description, beside the icon, so a user can tell what it does.
 * To the code that finds it, it stays an ImageView (and an ImageButton), and a tap on the word is a tap on the control.
 * The word's colour is android:textColor (a colour or a state list), or the theme's primary text colour.
 */
public class IconWordButton extends AppCompatImageButton {

    private final TextPaint wordPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final ColorStateList wordColors;
    private final int endPadding;

    public IconWordButton(Context context, AttributeSet attrs) {
        // No button style: the control looks as the icon it was, and a list row around it still takes its own clicks.
        super(context, attrs, 0);
        setFocusable(false);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        ColorStateList colors = a.getColorStateList(0);
        wordColors = colors != null ? colors : ColorStateList.valueOf(UIUtils.resolvedColorAttr(android.R.attr.textColorPrimary, context));
        a.recycle();
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        endPadding = getPaddingEnd();
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPaddingRelative(getPaddingStart(), getPaddingTop(), endPadding + gap + (int) Math.ceil(wordPaint.measureText(word())), getPaddingBottom());
    }

    private String word() {
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        wordPaint.setColor(wordColors.getColorForState(getDrawableState(), wordColors.getDefaultColor()));
        float x = getWidth() - endPadding - wordPaint.measureText(word());
        float y = (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2f;
        canvas.drawText(word(), x, y, wordPaint);
    }
}
