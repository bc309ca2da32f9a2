package com.melvotec.nouno;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round indeterminate progress view shown while the app lists load or an export runs.
 */
public class ProgressBarCircular extends ProgressBar {
    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
