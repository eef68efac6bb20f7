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
     * Picks the largest size, down to 1 px, at which the wrapped text is no taller than the box and
     * no word is wider than it. Before the view has a size the largest size is kept.
     */
    private void resizeText() {
        if (maxTextSize == 0)
            return; // still inside TextView's constructor
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        float size = maxTextSize;
        if (width > 0 && height > 0 && getText().length() > 0 && !fits(size, width, height)) {
            int low = 1, high = (int) maxTextSize;
            while (low < high) {
                int middle = (low + high + 1) / 2;
                if (fits(middle, width, height))
                    low = middle;
                else
                    high = middle - 1;
            }
            size = low;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean fits(float size, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        for (String word : getText().toString().split("\\s+"))
            if (paint.measureText(word) > width)
                return false;
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
