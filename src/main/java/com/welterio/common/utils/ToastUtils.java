/*
 * Builds and shows Toasts either with the app's own layout, where the text goes into the view with
 * id content, or with the look of the platform's standard Toast.makeText.
 */
package com.welterio.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.R;

/**
 * Toast提示工具类
 */
public class ToastUtils {
	public static Toast MakeText(Context context, CharSequence text,int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        // Inflated without a parent; the view is attached only when setView hands it to the Toast.
        View v = inflate.inflate(R.layout.toast, null);
        TextView title = (TextView)v.findViewById(R.id.content);
        title.setText(text);
        toast.setDuration(duration);
        toast.setView(v);
        return toast;
	}
	
	public static void ShowText(Context context, CharSequence text,int duration) {
		// Shows immediately; use MakeText instead when the caller needs to keep the Toast to
		// change or cancel it later.
		Toast toast = MakeText(context, text, duration);
		toast.show();
	}

	public static Toast MakeTextBaseSys(Context context, CharSequence text,int duration) {
		return Toast.makeText(context, text, duration);
	}
	
	public static void ShowTextBaseSys(Context context, CharSequence text,int duration) {
		MakeTextBaseSys(context, text, duration).show();
	}
	
	public static void ShowTextBaseSysForShort(Context context, CharSequence text) {
		MakeTextBaseSys(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void ShowTextBaseSysForLong(Context context, CharSequence text) {
		MakeTextBaseSys(context, text, Toast.LENGTH_LONG).show();
	}
}
