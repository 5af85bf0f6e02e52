/*
 * Draws a circular status badge for a device binding: an outer ring, an arc swept from the top, a
 * light disk inside the ring, a smaller colored disk, a title line and a state line. init sets the
 * title and one of three states. The state picks the state text, the inner disk color, and whether
 * BarAnimation runs. While it runs, BarAnimation writes the sweep angle into mSweepAnglePer and
 * requests a redraw, and onDraw reads that field on each frame. All geometry is recomputed in
 * onDraw from the measured size.
 */
package com.welterio.patient.activity.blood;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BluetoothBloodBind extends View implements Animation.AnimationListener {

	public static final String PRESSURE_TEST = "血压测量", SUGAR_TEST = "血糖测量";

	private String msg, boundMsg, unboundMsg, measuringMsg, showMsg;

	// 画笔对象
	private Paint pathPaint, textPaint, textPaint2, innerPaint, innerPaint2,
			fillArcPaint;

	// 圆的半径
	private int radius,grayInnerColor,boundInnerColor;
	/**
	 * progress and max together fix the final sweep: at 100 of 100 the arc closes to a full 360
	 * degrees.
	 */
	private float progress;
	// 圆环的宽度
	private int pathWidth;
	// 圆环的颜色
	private int[] arcColors;
	private int pathColor;
	private int pathBorderColor;
	// 最大进度
	private int max;

	private int width, height;
	// 弧形的矩阵区域
	private RectF oval;
	/**
	 * The current arc angle in degrees, written by BarAnimation and read by onDraw. It starts at
	 * 0, so no arc is drawn until an animation has run.
	 */
	private float mSweepAnglePer;
	private int showInnerColor;

	private BarAnimation anim;
	interface OnProgressListener {
		/**
		 * 当进度改变的时候触发
		 * 
		 * @param progress
		 */
		void onProgress(int progress);

		/**
		 * 当进度完成的时候触发
		 * 
		 * @param maxProgress
		 */
		void onComplete(int maxProgress);
	}

	/**
	 * 进度监听器
	 */
	private OnProgressListener mAbOnProgressListener = null;

	public BluetoothBloodBind(Context context, AttributeSet attrs) {
		super(context, attrs);

		msg = "";
		showMsg = "";
		boundMsg = "已绑定";
		unboundMsg = "未绑定";
		measuringMsg = "测量中...";
		progress = 100;
		 grayInnerColor = 0xFFA3A3A3;
		 boundInnerColor = 0xFFE05F38;
		max = 100;
		pathColor = 0xFFE05F38;
		pathBorderColor = 0xFFD2D1C4;
		// Both gradient stops are the same color, so the swept arc is drawn in one solid color.
		arcColors = new int[] { 0xFF00B259, 0xFF00B259 };
		pathPaint = null;
		textPaint = null;
		textPaint2 = null;
		innerPaint = null;
		innerPaint2 = null;
		mAbOnProgressListener = null;
		// 圆环的宽度
		pathWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, getContext().getResources().getDisplayMetrics());
		// 半径
		radius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, getContext().getResources().getDisplayMetrics());

		/*
		 * path
		 */
		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		pathPaint.setStyle(Paint.Style.STROKE);

		fillArcPaint = new Paint();
		fillArcPaint.setAntiAlias(true);
		fillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillArcPaint.setStyle(Paint.Style.STROKE);

		oval = new RectF();
		anim = new BarAnimation();
		/*
		 * inner
		 */
		innerPaint = new Paint();
		innerPaint.setAntiAlias(true);
		innerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setDither(true);
		innerPaint.setStrokeJoin(Paint.Join.ROUND);
		
		innerPaint2= new Paint();
		innerPaint2.setAntiAlias(true);
		innerPaint2.setFlags(Paint.ANTI_ALIAS_FLAG);
		innerPaint2.setStyle(Paint.Style.FILL);
		innerPaint2.setDither(true);
		innerPaint2.setStrokeJoin(Paint.Join.ROUND);
		innerPaint2.setColor(Color.rgb(236, 236,237));
		
		
		/*
		 * text
		 */
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setDither(true);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize( (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				30, getContext().getResources().getDisplayMetrics()));
		
		
		textPaint2 = new Paint();
		textPaint2.setAntiAlias(true);
		textPaint2.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint2.setStyle(Paint.Style.FILL);
		textPaint2.setDither(true);
		textPaint2.setStrokeJoin(Paint.Join.ROUND);
		textPaint2.setColor(Color.WHITE);
		textPaint2.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getContext().getResources().getDisplayMetrics()));

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		// Keeps the ring stroke inside the view. With a measured width of 200 px and a pathWidth
		// of 10 px, the radius is 90 and the stroke's outer edge reaches 95. Height is not used,
		// so a view taller than it is wide still takes its radius from the width.
		radius = getMeasuredWidth()/2 - pathWidth;
		//画圆环
		pathPaint.setColor(pathColor);
		pathPaint.setStrokeWidth(pathWidth);
		canvas.drawCircle(width / 2, height / 2, radius, pathPaint);
		pathPaint.setColor(pathBorderColor);
		SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2,
				arcColors, null);
		fillArcPaint.setShader(sweepGradient);
		fillArcPaint.setStrokeWidth(pathWidth);
		oval.set(width / 2 - radius, height / 2 - radius, width / 2 + radius,
				height / 2 + radius);
		// Starts at -90 degrees, the top of the circle, and sweeps clockwise by mSweepAnglePer.
		canvas.drawArc(oval, -90, mSweepAnglePer, false,
				fillArcPaint);
		//画圆
		canvas.drawCircle(width / 2, height / 2, (float) (radius-0.5*pathWidth), innerPaint2);
		innerPaint.setColor(showInnerColor);
		// The colored disk sits 20 dp inside the ring radius, and its color is the showInnerColor
		// chosen by init.
		canvas.drawCircle(
				width / 2,
				height / 2,
				radius
						- (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								20, getContext().getResources().getDisplayMetrics()),
				innerPaint);
		//写字
		canvas.drawText(
				msg,
				width
						/ 2
						-(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								58, getContext().getResources().getDisplayMetrics()),
				height / 2 + 0, textPaint);
		canvas.drawText(
				showMsg,
				width
						/ 2
						- (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								29, getContext().getResources().getDisplayMetrics()),
				height / 2
						+ (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								30, getContext().getResources().getDisplayMetrics()),
				textPaint2);
	}

	/**
	 * 初始化
	 * 
	 * @param bindState
	 * @param title
	 */
	public void init(int bindState, String title) {
		// -1 shows the unbound text on gray and stops the animation. 0 shows the measuring text on
		// gray and starts the looping sweep. 1 shows the bound text in the accent color and stops
		// the animation. Any other value changes only the title and queues no redraw.
		msg = title;
		if (bindState == -1) {// 未绑定
			// postInvalidate only queues the redraw, so when init runs on the UI thread, the
			// fields set after it are already in place when onDraw runs.
			postInvalidate();
			showMsg = unboundMsg;
			showInnerColor = grayInnerColor;
			// clearAnimation stops further updates but leaves mSweepAnglePer at its last value, so
			// the arc stays as far as it had swept.
			clearAnimation();
		} else if (bindState == 0) {// 正在测量
			postInvalidate();
			showMsg = measuringMsg;
			showInnerColor = grayInnerColor ;
			// Each pass sweeps the arc from 0 to full over 4 seconds, and the pass repeats 1000
			// times.
			anim.setDuration(4000);
			anim.setRepeatCount(1000);
			startAnimation(anim);
		} else if (bindState == 1) {// 已绑定
			postInvalidate();
			showMsg = boundMsg;
			showInnerColor = boundInnerColor;
			clearAnimation();
		}
	}

	class BarAnimation extends Animation {

		public BarAnimation() {

		}

		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// Partway through a pass, the angle grows in step with time. With progress 100 and max
			// 100, an interpolatedTime of 0.5 gives 100 × 0.5 × 360 / 100 = 180 degrees, and the
			// final frame sets the full value.
			if (interpolatedTime < 1.f) {
				mSweepAnglePer = progress * interpolatedTime * 360 / max;
			} else {
				mSweepAnglePer = 360 * progress / max;
			
			}
			postInvalidate();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 获取View的尺寸
		
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Uses the spec sizes as they come, whatever the measure mode, with no size of its own.
		setMeasuredDimension(width, height);
	}

	OnProgressListener getOnProgressListener() {
		return mAbOnProgressListener;
	}

	void setOnProgressListener(OnProgressListener mOnProgressListener) {
		this.mAbOnProgressListener = mOnProgressListener;
	}

}
