/*
 * Draws an animated circular gauge: a full background ring, a coloured arc sized by the value and
 * starting at the top, a filled inner disc and centred text. Each init overload sets progress,
 * capped at max, and some also set the colours and blood-pressure text mode. The overload then
 * starts BarAnimation for two seconds. Every animation frame recomputes the sweep angle and the
 * formatted number in msg and requests a redraw, and onDraw lays everything out from the measured
 * size using those fields. All state lives in instance fields shared by init, the animation and
 * onDraw, so the latest init call decides what is drawn.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BloodSugarCircle extends View {
	private Paint pathPaint = null; // 画笔
	private Paint innerPaint = null;
	private Paint innerPaint2 = null;
	private Paint textPaint = null;
	private Paint textPaint2 = null;

	private RectF oval;

	private Paint fillArcPaint = null;

	private int width; // 控件宽度
	private int height; // 控件高度
	/**
	 * Both entries are the same colour, so the sweep gradient paints the arc in a single uniform
	 * colour.
	 */
	private int[] arcColors = { 0xff00b259, 0xff00b259 };
	private int pathColor = 0xffe05f38;
	private int pathBgColor = 0xffe05f38;

	/**
	 * Field initializers run after View's constructor has stored the context, so getContext()
	 * already works here.
	 */
	private int pathWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			5, getContext().getResources().getDisplayMetrics()); // 圆圈宽度

	private BarAnimation anim; // 动画函数
	
	/**
	 * 进度条默认的半径
	 */
	private int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			40, getContext().getResources().getDisplayMetrics());
	
	private float mSweepAnglePer; // 进度的圆弧角度
	private float mShownValue;
	private float progress = 0; // 当前记数 0
	/**
	 * Default scale for sugar values. The blood-pressure init raises it to 270 and nothing sets it
	 * back, so sugar values passed afterwards are scaled against 270.
	 */
	private int max = 23; // 最大值
	/**
	 * When this equals BLOOD_PRESSURE_RESULT, onDraw shows smsg in place of the number and unit.
	 */
	private String mark = "";
	/**
	 * Must stay parseable as a float, because onDraw compares it against 10 to choose the text
	 * offset.
	 */
	private String msg = "0.0"; // 圆内显示的数值
	private String smsg = "";

	public BloodSugarCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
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

		innerPaint2 = new Paint();
		innerPaint2.setAntiAlias(true);
		innerPaint2.setFlags(Paint.ANTI_ALIAS_FLAG);
		innerPaint2.setStyle(Paint.Style.FILL);
		innerPaint2.setDither(true); // 防抖
		innerPaint2.setStrokeJoin(Paint.Join.ROUND); // 用于设置结合处的样式
		innerPaint2.setColor(Color.rgb(236, 236, 237));	

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setDither(true);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setColor(0xffffffff);

		int textSize  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, getContext().getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);

		textPaint2 = new Paint();
		textPaint2.setAntiAlias(true);
		textPaint2.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint2.setStyle(Paint.Style.FILL);
		textPaint2.setDither(true);
		textPaint2.setStrokeJoin(Paint.Join.ROUND);
		textPaint2.setColor(0xffffffff);

		textSize  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getContext().getResources().getDisplayMetrics());
		textPaint2.setTextSize(textSize);
	}

	/**
	 * 处理绘图消息
	 */
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();

		// The ring fits the width. With pathWidth at 15px, a 300px-wide view gets a radius of 135.
		radius = this.getMeasuredWidth() / 2 - pathWidth;
		pathPaint.setColor(pathBgColor);
		pathPaint.setStrokeWidth(pathWidth);
		canvas.drawCircle(width / 2, height / 2, radius, pathPaint);

		SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2,
				arcColors, null);
		fillArcPaint.setShader(sweepGradient);

		fillArcPaint.setStrokeWidth(pathWidth);

		oval.set(width / 2 - radius, height / 2 - radius, width / 2 + radius,
				height / 2 + radius);
		// Starts at -90 degrees, the top of the circle, and sweeps clockwise by the animated
		// angle.
		canvas.drawArc(oval, -90, mSweepAnglePer, false, fillArcPaint);

		// The stroke is centred on the radius, so this disc stops at the inner edge of the ring.
		canvas.drawCircle(width / 2, height / 2, (float) (radius - 0.5 * pathWidth),
				innerPaint2);

		// innerPaint stays null until an init overload that takes isNormal runs. Until then the
		// smaller coloured disc, 20dp inside the ring, is not drawn.
		if (innerPaint != null) {
			canvas.drawCircle(width / 2, height / 2, radius
					- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
							getContext().getResources().getDisplayMetrics()),
							innerPaint);
		}
		if ("BLOOD_PRESSURE_RESULT".equals(mark)) {
			textPaint2.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
					getContext().getResources().getDisplayMetrics()));

			// The left shift only approximates centring: 58dp for three-character text, 40dp
			// otherwise.
			canvas.drawText(
					smsg,
					width
							/ 2
							- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									smsg.length() == 3 ? 58 : 40, getContext()
											.getResources().getDisplayMetrics()),
											height / 2 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0 , getContext().getResources().getDisplayMetrics()), textPaint2);
		} else {

			// A value below 10 has one integer digit, such as 9.5, so it gets a 35dp shift; 12.3
			// gets 50dp.
			if (Float.parseFloat(msg) < 10) {
				canvas.drawText(
						msg,
						width
						/ 2
						- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								35, getContext().getResources()
								.getDisplayMetrics()), height / 2 +  0, textPaint);
			}
			else {
				canvas.drawText(
						msg,
						width
						/ 2
						- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								50, getContext().getResources()
								.getDisplayMetrics()), height / 2 + 0, textPaint);
			}
			canvas.drawText(
					"mmol/L",
					width
							/ 2
							- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									35, getContext().getResources()
											.getDisplayMetrics()),
											height / 2 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30 , getContext().getResources().getDisplayMetrics()), textPaint2);
		}
	}

	/**
	 * Blood-pressure mode: the scale becomes 0 to 270 and the info text replaces the number.
	 * isNormal picks the arc and inner colour and sets the background ring to the other colour.
	 */
	public void init(String info, boolean isNormal, float bloodPressureValue) {

		max = 270;
		mark = "BLOOD_PRESSURE_RESULT";
		smsg = info;
		if (bloodPressureValue > max) {
			progress = max;
		} else {
			progress = bloodPressureValue;
		}
		if (isNormal) { // 正常
			arcColors = new int[] { 0xff00b259, 0xff00b259 };
			pathColor = 0xff00b259;
			pathBgColor = 0xffe05f38;
		} else { // 异常高血压
			arcColors = new int[] { 0xffe05f38, 0xffe05f38 };
			pathColor = 0xffe05f38;
			pathBgColor = 0xff00b259;
		}
		innerPaint = new Paint();
		innerPaint.setAntiAlias(true);
		innerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setDither(true); // 防抖
		innerPaint.setStrokeJoin(Paint.Join.ROUND); // 用于设置结合处的样式
		innerPaint.setColor(pathColor);

		anim.setDuration(2000);
		startAnimation(anim);
	}
	
	public void init(float bloodSugarValue, boolean isNormal) {
		

		// Only the upper bound is capped: 30 with max 23 fills the whole ring.
		if (bloodSugarValue > max) {
			progress = max;
		} else {
			progress = bloodSugarValue;
		}
		if (isNormal) { // 正常
			arcColors = new int[] { 0xff00b259, 0xff00b259 };
			pathColor = 0xff00b259;
			pathBgColor = 0xffe05f38;
		} else { // 异常血糖
			arcColors = new int[] { 0xffe05f38, 0xffe05f38 };
			pathColor = 0xffe05f38;
			pathBgColor = 0xff00b259;
		}
		innerPaint = new Paint();
		innerPaint.setAntiAlias(true);
		innerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setDither(true); // 防抖
		innerPaint.setStrokeJoin(Paint.Join.ROUND); // 用于设置结合处的样式
		innerPaint.setColor(pathColor);

		anim.setDuration(2000);
		startAnimation(anim);
	}
	
	/**
	 * Changes only the value; colours, mode and scale stay as the last call left them.
	 */
	public void init(float bloodSugarValue) {
		if (bloodSugarValue > max) {
			progress = max;
		} else {
			progress = bloodSugarValue;
		}
		anim.setDuration(2000);
		startAnimation(anim);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as given, whatever the measure mode, so the view fills the space
		// the parent offers.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * 动画类
	 */
	class BarAnimation extends Animation {

		/**
		 * 创建一个动画
		 */
		public BarAnimation() {
		}

		/**
		 * 动画里面的按百分比的中间变化函数
		 */
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Mid-animation, the angle and number grow linearly. Progress 11.5 over max 23 at time
			// 0.5 gives 90 degrees and 5.8, which is 5.75 rounded half-even. At the end they use
			// progress exactly: 180 degrees and 11.5.
			if (interpolatedTime < 1.0f) {
				mSweepAnglePer = (progress * interpolatedTime) * 360 / max;
				mShownValue = (progress * interpolatedTime);
				// Locale.US keeps a dot as the decimal separator, so Float.parseFloat in onDraw
				// can read msg back.
				msg = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(mShownValue);
			} else {
				mSweepAnglePer = progress * 360 / max;
				msg = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(progress);
			}
			// postInvalidate queues a redraw and can be called from any thread.
			postInvalidate(); // 强制重绘
		}
	}

	interface OnProgressListener {
		void onProgress(int progress);
		void onComplete(int progress);
	}

	private OnProgressListener mAbOnProgressListener = null;

	OnProgressListener getOnProgressListener() {
		return mAbOnProgressListener;
	}

	void setOnProgressListener(OnProgressListener mOnProgressListener) {
		this.mAbOnProgressListener = mOnProgressListener;
	}
}
