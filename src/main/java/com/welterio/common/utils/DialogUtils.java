/*
 * Builds spinner-style ProgressDialog instances that differ only in where the message comes from,
 * whether the user can cancel them, and whether an owner Activity is set; none is shown here, so
 * callers must call show() and later dismiss them.
 */
package com.welterio.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.welterio.common.R;

public final class DialogUtils {
	/**
	 * 创建通用的不含任何事件的Dialog
	 */
	public static Dialog CreateDataLoadDialog(Context ctx) {
		ProgressDialog dg = new ProgressDialog(ctx);
		dg.setMessage(ctx.getString(R.string.dataLoadMsg));
		dg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the back key does not close it and the caller must dismiss it when
		// loading ends.
		dg.setCancelable(false);
		return dg;
	}
	
	/**
	 * 创建归属于指定 Activity 的数据加载Dialog
	 */
	public static Dialog CreateDataLoadDialogForActivity(Activity aty) {
		Dialog result = CreateDataLoadDialog(aty);
		result.setOwnerActivity(aty);
		return result;
	}
	
	/**
	 * 创建进度条样式的、可进行「Cancel」操作的Dialog
	 * @param ctx
	 * @param msgStr
	 */
	public static Dialog CreateProgressCancelableDialog(Context ctx, String msgStr) {
		ProgressDialog dg = new ProgressDialog(ctx);
		dg.setMessage(msgStr);
		dg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so the back key can dismiss it without the caller's involvement.
		dg.setCancelable(true);
		return dg;
	}
	
	/**
	 * 创建进度条样式的、不可进行「Cancel」操作的Dialog
	 * @param ctx
	 * @param msgStr
	 */
	public static Dialog CreateProgressUnCancelableDialog(Context ctx, String msgStr) {
		ProgressDialog dg = new ProgressDialog(ctx);
		dg.setMessage(msgStr);
		dg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dg.setCancelable(false);
		return dg;
	}
}
