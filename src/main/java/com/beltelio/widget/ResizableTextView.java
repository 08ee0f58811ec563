package com.beltelio.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shrinks its text, down to a third of the size it was given, so that a long
 * text fits its width; a shorter text gets the full size back.
 */
public class ResizableTextView extends AppCompatTextView {

    // 0 until the constructor has read the size from the layout
    private float maxTextSize;

    public ResizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size given in the layout becomes the upper limit. Later shrinking never raises it.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitText(width);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        if (maxTextSize == 0 || available <= 0) {
            return;
        }
        // Measuring happens on a copy so the loop does not change the view's own paint.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Shrinks 1 px at a time with a floor of a third. With a 60 px maximum it stops at 20 px
        // even if the text is still too wide.
        while (size > maxTextSize / 3 && paint.measureText(getText().toString()) > available) {
            size--;
            paint.setTextSize(size);
        }
        // Pixels, because getTextSize returned pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
