/*
 * A CScaleSeekBar for speed whose scale is set to 10 divisions.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.util.AttributeSet;

public class CSpeedSeekBar extends CScaleSeekBar {
    public CSpeedSeekBar(Context context) {
        super(context);
        init();
    }

    public CSpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CSpeedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        // The base setup runs first, so the 10 below is the value left in place.
        super.init();

        mScaleDivisions = 10;
    }
}
