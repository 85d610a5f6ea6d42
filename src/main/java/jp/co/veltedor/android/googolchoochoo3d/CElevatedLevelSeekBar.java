package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * This is a seek bar with the appearance of levels.<br>
 */
public class CElevatedLevelSeekBar extends CScaleSeekBar {

    /**
     * Constructor.
     *
     * @param context	: Context Information
     */
    public CElevatedLevelSeekBar(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     *
     * @param context	: Context Information
     * @param attrs		: Attribute set.
     */
    public CElevatedLevelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor.
     *
     * @param context	: Context Information
     * @param attrs		: Attribute set.
     * @param defStyle  : Style
     */
    public CElevatedLevelSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the superclass constructor in every constructor. super.init runs first so the 4
     * divisions and the opaque black paint override its defaults.
     */
    @Override
    protected void init() {
        super.init();
        mScaleDivisions = 4;
        mPaint.setColor(Color.argb(255,0,0,0));
    }
}
