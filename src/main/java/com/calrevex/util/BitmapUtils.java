/*
 * Bitmap helpers: decoding a file at a power-of-two sample size, scaling to an exact size,
 * encoding to JPEG bytes or a JPEG file at quality 90, and formatting bytes as uppercase hex.
 */
package com.calrevex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩放、转换和保存
 */
public class BitmapUtils {

	/** 读取图片文件，按2的倍数缩小到不超过width*height（长边对长边），读取失败返回null */
	public static Bitmap scaleFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the image size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file leaves the sizes at zero or below, so null is returned
		// before the real decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Sides are compared long to long and short to short, so a portrait image against a
		// landscape target still matches.
		int maxSide = Math.max(width, height);
		int minSide = Math.min(width, height);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		// Sample doubles while the next halving keeps both sides at least as large as the target.
		// For a 4000x3000 image and a 800x600 target: 2 gives 2000x1500, 4 gives 1000x750, and 8
		// would give 500 < 800, so the result is sample 4 and 1000x750.
		while (longSide / (sample * 2) >= maxSide && shortSide / (sample * 2) >= minSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 缩放到width*height，bitmap为null时返回null */
	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Filtering is on, and the exact width and height are used, so the aspect ratio is not
		// kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** JPEG字节 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** 大写十六进制字符串 */
	public static String byte2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns negative bytes into 0..255. For example, -1 gives "ff" and
			// 10 gives "a", which is padded to "0a"; the final result is uppercased.
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString().toUpperCase();
	}

	/** 以JPEG保存到path，需要时创建目录 */
	public static void bitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// Missing parent directories are created first so FileOutputStream can create the file.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing happens in finally, so the stream is released even when compress or flush
			// fails.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
