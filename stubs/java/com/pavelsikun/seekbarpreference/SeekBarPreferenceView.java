/*
 * Stand-in for material-seekbar-preference's SeekBarPreferenceView (not served): a seek bar
 * whose current value is its progress, enabled as its layout says.
 */
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarPreferenceView extends SeekBar {

    public SeekBarPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The enabled state comes only from android:enabled, defaulting to true; attrs must not be
        // null.
        setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true));
    }

    /**
     * The value here is the raw progress, with none of the minimum or range handling of the
     * library's view.
     */
    public int getCurrentValue() {
        return getProgress();
    }

    public void setCurrentValue(int value) {
        setProgress(value);
    }
}
