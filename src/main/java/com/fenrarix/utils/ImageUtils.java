/*
 * Converts a Bitmap to PNG bytes and decodes bytes back into a Bitmap.
 */
package com.fenrarix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片与字节数组互转
 */
public class ImageUtils {

	/** 按PNG压缩为字节数组 */
	public static byte[] bitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** 字节数组为空或不是图片时返回null */
	public static Bitmap byteToBitmap(byte[] bytes) {
		// Null or empty input returns null without calling the decoder.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
