/*
 * Wraps an AlertDialog around one of three inflated layouts, with a title, an optional content
 * layout and button callbacks that subclasses supply. The constructor builds the whole view tree
 * and ends by calling the init hook. show attaches the root view and displays the dialog. A click
 * on the positive or negative button dismisses the dialog first, then calls onPosClick or
 * onNegClick.
 */
package com.welterio.patient.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welterio.patient.R;

public abstract class MyAlertDialog implements View.OnClickListener {
	
	private AlertDialog alertDialog;
	
	private View root;
	
	private TextView titleTV;
	private TextView contentTV;
	private TextView posTV;
	private TextView negTV;
	
	public abstract void onNegClick();
	public abstract void onPosClick();
	
	/**
	 * Keeps every instance going through the full constructor, which subclasses must call.
	 */
	private MyAlertDialog() {}
	
	public MyAlertDialog(Context context, AlertType type, String title, int contentLayoutID) {
		alertDialog = new AlertDialog.Builder(context).create();
		// Places the dialog near the top, sized to its content, 150 pixels down.
		alertDialog.getWindow().setGravity(Gravity.TOP);
		alertDialog.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
		alertDialog.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		alertDialog.getWindow().getAttributes().y = 150;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Only POS_NEG inflates and wires a negative button; for the other types negTV stays null.
		if(type.equals(AlertType.POS_NEG)) {
			root = inflater.inflate(R.layout.alert_dialog, null);
			negTV = (TextView) root.findViewById(R.id.negative);
			negTV.setOnClickListener(this);
		} else if(type.equals(AlertType.POS)) {
			root = inflater.inflate(R.layout.alert_dialog_pos, null);
		} else {
			root = inflater.inflate(R.layout.alert_dialog_from_to, null);
		}
		
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.content);
		
		// A zero layout id leaves the content area empty and contentTV null, so setContentText
		// then does nothing.
		if(contentLayoutID != 0) {
			View contentView = inflater.inflate(contentLayoutID, null);
			contentTV = (TextView) contentView.findViewById(R.id.content);
			layout.addView(contentView);
		}
		titleTV = (TextView) root.findViewById(R.id.title);
		titleTV.setText(title);
		posTV = (TextView) root.findViewById(R.id.positive);
		posTV.setOnClickListener(this);
		
		// init runs inside this constructor, before a subclass's own field initializers, so
		// overrides cannot rely on subclass fields being set.
		init();
	}
	
	public void init() {
		
	}

	@Override
	public void onClick(View currentBtn) {
		switch(currentBtn.getId()) {
			case R.id.positive:
				dismiss();
				onPosClick();
				break;
			case R.id.negative:
				dismiss();
				onNegClick();
				break;
			default:
				break;
		}
	}

	public void setContentText(String text) {
		if(contentTV != null) {
			contentTV.setText(text);
		}
	}
	
	public void show() {
		// The root is attached only here, so its views can still be changed between construction
		// and show.
		alertDialog.setView(root);
		alertDialog.show();
	}
	
	public void dismiss() {
		alertDialog.dismiss();
	}
	
	public boolean isShowing() {
		return alertDialog.isShowing();
	}
	
	public View getRootView() {
		return root;
	}
	
	public void setPosText(String text) {
		posTV.setText(text);
	}
	
	/**
	 * Needs a POS_NEG dialog, the only type that sets negTV.
	 */
	public void setNegText(String text) {
		negTV.setText(text);
	}
	
	public static enum AlertType {
		POS_NEG,
		POS,
		FROM_TO,
	}

}
