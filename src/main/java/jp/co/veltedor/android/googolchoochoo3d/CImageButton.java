/*
 * Image button that fires its click listener as soon as a finger touches it, not on release, and
 * dims itself while pressed or disabled. onTouchEvent tracks the press in mTouchDown and forces a
 * redraw. onDraw turns that flag and the enabled state into full or half image alpha. A disabled
 * button passes touches to the default ImageView handling.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

//---------------------------------------------------------------------------------------
/**
 * define Image button class.
 *
 */
public class CImageButton extends ImageView {

    private static final String TAG = "CImageButton";
    private boolean mTouchDown = false;
    private View.OnClickListener mOnClickListener = null;

    //---------------------------------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param context	: Context Information
     */
    //---------------------------------------------------------------------------------------
    public CImageButton(Context context) {
        super(context);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param context	: Context Information
     * @param attrs	: Attribute Set
     */
    //---------------------------------------------------------------------------------------
    public CImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param context	: Context Information
     * @param attrs	: Attribute Set
     * @param defStyle	: Style
     */
    //---------------------------------------------------------------------------------------
    public CImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha is chosen on every draw from the current state: 255 when enabled and not pressed,
        // and 128, about half opacity, otherwise.
        if (isEnabled() && !mTouchDown) {
            setAlpha(255);
        }else {
            setAlpha(128);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clears the press flag so a button disabled mid-press does not keep the pressed look once
        // re-enabled.
        mTouchDown = false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // A copy is kept because onTouchEvent calls the listener itself on touch-down instead of
        // relying on the framework's click on release.
        mOnClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (isEnabled()) {
            int action = ev.getAction();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    mTouchDown = true;
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mTouchDown = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mTouchDown = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                default:
                    break;
            }
            // Every event while enabled, including moves, forces a redraw and is consumed by
            // returning true; moving outside the button does not end the press.
            invalidate();
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

}
