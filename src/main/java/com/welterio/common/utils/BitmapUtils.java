/*
 * Decodes an image file at a power-of-two sample size chosen from its bounds, which a first pass
 * reads without loading pixels.
 */
package com.welterio.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * 按目标尺寸采样解码图片，解码失败返回null
	 */
	public static Bitmap DecodeBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example: 4000x3000 requested at 1000x700 doubles to 4, since 1000x750 still covers the
		// request but 500x375 would not; a zero or negative request keeps full size.
		while (reqWidth > 0 && reqHeight > 0
				&& opts.outWidth / (sample * 2) >= reqWidth
				&& opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
