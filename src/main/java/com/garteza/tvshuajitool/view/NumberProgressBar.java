/*
 * Draws a progress bar in one pass: a reached segment from the left padding, the percent text
 * right after it, and an unreached segment from the end of the text to the right padding.
 * setProgress stores the value and invalidates, so onDraw recomputes every position from the
 * current size.
 */
package com.garteza.tvshuajitool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with its percent number drawn where the reached part ends.
 */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = 0xFF3498DB;
    private static final int UNREACHED_COLOR = 0xFFCCCCCC;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text is 16 scaled pixels, so it follows the user's font scale.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 16);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        // The text's width is taken out of the bar's length so the text still fits at 100%; a 500
        // px view with no padding and 40 px of text gives a 460 px bar.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        // Progress over 100 is capped; at 50 the reached part ends at 230, the text spans 230 to
        // 270 and the unreached part starts at 270.
        float reachedEnd = getPaddingLeft() + barWidth * Math.min(progress, 100) / 100f;
        float centerY = getHeight() / 2f;
        // Both segments span centerY plus or minus height/6, a third of the view's height.
        float barHeight = getHeight() / 6f;

        paint.setColor(REACHED_COLOR);
        canvas.drawRect(getPaddingLeft(), centerY - barHeight, reachedEnd, centerY + barHeight, paint);
        // Subtracting half of descent plus ascent centres the glyphs vertically on centerY.
        canvas.drawText(text, reachedEnd, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(UNREACHED_COLOR);
        canvas.drawRect(reachedEnd + textWidth, centerY - barHeight, getWidth() - getPaddingRight(), centerY + barHeight, paint);
    }
}
