/*
 * Draws a line chart in a custom View. Each init overload packs its data into series, x labels,
 * limit values and optional series names and hands them to set, which also reads the screen
 * density and requests a redraw; onDraw then works only from those fields. The y scale has five
 * equal steps sized to cover the largest reading or limit, and readings of 0 or below get no
 * point. Before any init the view draws an empty grid from 0 to 5.
 */
package com.welterio.patient.activity.blood;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 折线图：一条（血糖）或两条（高压、低压）折线，外加上下限虚线。值为 0 表示没有读数，不画点也不连线。
 */
public class BloodSugarLine extends View {
	private static final int[] SERIES_COLORS = { 0xff1e90ff, 0xffe05f38 };
	private static final int UP_COLOR = 0xffff6347, DOWN_COLOR = 0xff00b259;

	private List<List<Float>> series = new ArrayList<List<Float>>();
	private List<String> xLabels = new ArrayList<String>();
	private float[] limits = new float[0];
	private String[] names;
	private float density = 1; // 像素密度
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BloodSugarLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Context context, List<Float> values, List<String> xLabels) {
		init(context, values, xLabels, 0, 0);
	}

	/** 血糖：一条折线，up / down 为上下限（0 表示无） */
	public void init(Context context, List<Float> values, List<String> xLabels, float up, float down) {
		List<List<Float>> s = new ArrayList<List<Float>>();
		s.add(values);
		set(context, s, xLabels, new float[] { up, down }, null);
	}

	/** 血压：series 依次为高压、低压，四条限值线（0 表示无） */
	public void init(Context context, Map<Integer, List<Float>> series, List<String> xLabels,
			float highUp, float highDown, float lowUp, float lowDown) {
		set(context, new ArrayList<List<Float>>(series.values()), xLabels,
				new float[] { highUp, highDown, lowUp, lowDown }, new String[] { "高压", "低压" });
	}

	/**
	 * Replaces all chart data at once; from the map overload the series arrive in the map's
	 * iteration order, and that order picks each series' colour and name.
	 */
	private void set(Context context, List<List<Float>> s, List<String> labels, float[] limits, String[] names) {
		density = context.getResources().getDisplayMetrics().density;
		series = s;
		xLabels = labels;
		this.limits = limits;
		this.names = names;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Plot area in pixels inside fixed dp margins: 36 on the left for y labels, 28 at the
		// bottom for x labels, 24 at the top for series names.
		float left = 36 * density, right = getWidth() - 16 * density, top = 24 * density, bottom = getHeight() - 28 * density;
		int n = xLabels.size();
		float max = 0;
		for (List<Float> list : series)
			for (Float v : list)
				max = Math.max(max, v);
		for (float l : limits)
			max = Math.max(max, l);
		// Example: a maximum of 180 gives ceil(198 / 5) = 40, so the axis reads 0 to 200 in steps
		// of 40; the 10% headroom keeps the top point off the border, and the floor of 1 keeps
		// yMax above zero for the divisions below.
		int step = Math.max(1, (int) Math.ceil(max * 1.1f / 5));
		float yMax = step * 5;

		// 网格与纵轴刻度
		paint.setTextSize(10 * density);
		// The paint is reused between frames, so the 2dp stroke left by the previous frame's
		// series pass is reset here.
		paint.setStrokeWidth(1);
		paint.setPathEffect(null);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= 5; i++) {
			float y = bottom - (bottom - top) * i / 5;
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(left, y, right, y, paint);
			paint.setColor(Color.GRAY);
			canvas.drawText(String.valueOf(step * i), left - 4 * density, y + 4 * density, paint);
		}
		canvas.drawLine(left, top, left, bottom, paint);

		// 横轴标签，过密时隔几个画一个
		paint.setTextAlign(Paint.Align.CENTER);
		float labelW = 0;
		for (String s : xLabels)
			labelW = Math.max(labelW, paint.measureText(s) + 6 * density);
		// Thins labels so the drawn ones are at least one label width apart: 31 labels 60px wide
		// over 600px sit 20px apart, so every third one is drawn.
		int every = n < 2 ? 1 : Math.max(1, (int) Math.ceil(labelW * (n - 1) / (right - left)));
		for (int i = 0; i < n; i += every)
			canvas.drawText(xLabels.get(i), x(i, n, left, right), bottom + 16 * density, paint);

		// 限值虚线：偶数下标为上限，奇数为下限
		paint.setPathEffect(new DashPathEffect(new float[] { 6 * density, 4 * density }, 0));
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < limits.length; i++) {
			if (limits[i] <= 0)
				continue;
			float y = bottom - (bottom - top) * limits[i] / yMax;
			paint.setColor(i % 2 == 0 ? UP_COLOR : DOWN_COLOR);
			canvas.drawLine(left, y, right, y, paint);
			// Whole limits print without a decimal, so 7.0 shows as 7 while 7.8 stays 7.8.
			canvas.drawText(limits[i] == (int) limits[i] ? String.valueOf((int) limits[i]) : String.valueOf(limits[i]), right, y - 2 * density, paint);
		}
		paint.setPathEffect(null);

		// 折线
		paint.setStrokeWidth(2 * density);
		for (int k = 0; k < series.size(); k++) {
			List<Float> list = series.get(k);
			paint.setColor(SERIES_COLORS[k % SERIES_COLORS.length]);
			float px = -1, py = -1;
			// Readings beyond the number of x labels are not drawn.
			for (int i = 0; i < list.size() && i < n; i++) {
				float v = list.get(i);
				// A skipped reading leaves px and py at the last drawn point, so the line joins
				// that point to the next positive reading across the gap.
				if (v <= 0)
					continue;
				float cx = x(i, n, left, right), cy = bottom - (bottom - top) * v / yMax;
				// px stays -1 until a point is drawn, and every x is at least the left margin, so
				// only the first drawn point gets no connecting line.
				if (px >= 0)
					canvas.drawLine(px, py, cx, cy, paint);
				canvas.drawCircle(cx, cy, 3 * density, paint);
				px = cx;
				py = cy;
			}
			// Each name is drawn in its series' colour in the top margin, 48dp further right per
			// series.
			if (names != null && k < names.length) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(names[k], left + k * 48 * density, top - 10 * density, paint);
			}
		}
	}

	private float x(int i, int n, float left, float right) {
		// A single label is centred; otherwise points are spread evenly with the first on the left
		// edge and the last on the right.
		return n < 2 ? (left + right) / 2 : left + (right - left) * i / (n - 1);
	}
}
