/*
 * Draws a round speedometer dial: a half-transparent white disc, a black "Km/h" label and hub, and
 * a needle turned by the angle from ChooChooIF.TrainGetSpeedHandAngle(). Each constructor calls
 * init to build the single Paint, which onDraw then recolors before each drawing step.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CSpeedMater extends ImageView {
    private Paint mPaint = null;

    public CSpeedMater(Context context) {
        super(context);
        init();
    }

    public CSpeedMater(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CSpeedMater(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();

        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(1.5f);
        mPaint.setAntiAlias(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        final float width = getWidth();
        final float height = getHeight();

        mPaint.setColor(Color.WHITE);
        mPaint.setARGB(128, 255, 255, 255);
        canvas.drawCircle(width/2f, height/2f, width/2f, mPaint);

        mPaint.setARGB(255, 0, 0, 0);
        canvas.drawText("Km/h", width/2f-width/8f, height-height/4f, mPaint);
        canvas.drawCircle(width/2f, height/2f, width/16f, mPaint);

        // A hand angle of 90 gives 0, leaving the needle straight up from centre to height/8; a
        // hand angle of 0 gives 90, turning it clockwise to point right.
        final float angle = -ChooChooIF.TrainGetSpeedHandAngle() + 90.0f;
        // Rotation comes after the disc, label and hub, so only the needle is turned.
        canvas.rotate(angle, width/2f, height/2f);
        canvas.drawLine(width/2f, height/2f, width/2f, height/8f, mPaint);
    }
}
