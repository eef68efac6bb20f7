package com.seldevel.niduscontrol.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits inside its width and height. The size given with
 * setTextSize is the largest one used; the text never grows above it.
 */
public class AutoResizeTextView extends TextView {

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    /**
     * Steps down from the largest size, one pixel at a time, to the first size at which the wrapped
     * text is no taller than the box and no word is wider than it. Before the view has a size the
     * largest size is kept.
     */
    private void resizeText() {
        if (maxTextSize == 0)
            return; // still inside TextView's constructor
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        float size = maxTextSize;
        if (width > 0 && height > 0 && text.length() > 0) {
            TextPaint paint = new TextPaint(getPaint());
            for (; size > 1; size--) {
                paint.setTextSize(size);
                float widestWord = 0;
                for (String word : text.toString().split("\\s+"))
                    widestWord = Math.max(widestWord, paint.measureText(word));
                StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                        getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
                if (widestWord <= width && layout.getHeight() <= height)
                    break;
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
