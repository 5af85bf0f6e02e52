/*
 * Index strip of # and A to Z drawn top to bottom in equal slots. Touch down or move maps the
 * finger's y to a slot, highlights it and calls the listener once per change of letter; any other
 * action clears the highlight.
 */
package com.welterio.patient.activity.drug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的 #、A-Z 索引条，手指按下或滑过某个字母时回调 OnAlphaChanged。
 */
public class AlphaView extends View {

	private static final String[] ALPHAS = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnAlphaChangedListener listener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = (float) getHeight() / ALPHAS.length;
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < ALPHAS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			canvas.drawText(ALPHAS[i], getWidth() / 2f, h * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a 540px tall view gives 20px slots, so y = 45 maps to index 2, B; a y just
		// above the top truncates toward zero and still gives #, while further out the range check
		// below drops it.
		int index = (int) (event.getY() / getHeight() * ALPHAS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != choose && index >= 0 && index < ALPHAS.length) {
				choose = index;
				if (listener != null)
					listener.OnAlphaChanged(ALPHAS[index]);
				invalidate();
			}
			break;
		default:
			choose = -1;
			invalidate();
			break;
		}
		// Consuming every event keeps the move events coming after the first down.
		return true;
	}

	public interface OnAlphaChangedListener {
		void OnAlphaChanged(String s);
	}
}
