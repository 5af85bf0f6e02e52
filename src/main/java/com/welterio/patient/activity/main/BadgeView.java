/*
 * Red rounded "new" badge that places itself over a target view: the constructor swaps the target
 * for a FrameLayout holding the target and the badge, and show and hide then toggle the badge's
 * visibility.
 */
package com.welterio.patient.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读提示角标：把目标控件包进一个 FrameLayout，角标显示在其右上角，默认隐藏。
 */
public class BadgeView extends TextView {

	private GradientDrawable bg = new GradientDrawable();
	private FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
			Gravity.TOP | Gravity.RIGHT);

	public BadgeView(Context context, View target) {
		super(context);
		float d = getResources().getDisplayMetrics().density;
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * d);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setText("new");
		setPadding((int) (4 * d), 0, (int) (4 * d), 0);
		setVisibility(View.GONE);

		// The target must already sit in a parent ViewGroup; the frame takes over its index and
		// layout params, so siblings keep their order and the slot keeps its size.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetLp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, targetLp);
		frame.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added last so it draws above the target, at the top-right corner that lp sets.
		frame.addView(this, lp);
	}

	/**
	 * Margins are in pixels, measured from the frame's right and top edges.
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		lp.rightMargin = horizontal;
		lp.topMargin = vertical;
		setLayoutParams(lp);
	}

	public void setBadgeBackgroundColor(int color) {
		bg.setColor(color);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
