package com.melvotec.nouno;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round share button: an icon above its word, on a circle in the theme colour.
 */
public class FloatingActionButton extends TextView {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setDrawableIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    /**
     * Keeps the button round: the colour fills a circle rather than the whole view.
     */
    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackgroundDrawable(circle);
    }
}
