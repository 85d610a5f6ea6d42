/*
 * Draws a white ruler under a standard seek bar: a horizontal line at mid-height and
 * mScaleDivisions+1 ticks from the top down to that line, inset 16 px at each end.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CScaleSeekBar extends SeekBar {
	protected Paint mPaint;
	protected int mScaleDivisions = 10;

	public CScaleSeekBar(Context context) {
		super(context);
		init();
	}

	public CScaleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CScaleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.argb(255, 255, 255, 255));
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		final float inset = 16;
		float width = this.getWidth() - inset * 2;
		float height = this.getHeight();
        
		// Example: a 232 px wide view gives a 200 px span and ticks every 20 px for 10 divisions;
		// zero divisions would divide by zero.
		float divinterval = width / mScaleDivisions;
		
		canvas.drawLine(inset, height / 2, inset + width, height / 2, mPaint);
		for(int i = 0; i <= mScaleDivisions; ++i) {
			canvas.drawLine(inset + i * divinterval, 0, inset + i * divinterval, height / 2, mPaint);
		}

		// Drawn last, so the bar and thumb appear over the scale.
		super.onDraw(canvas);
		
	}

}
