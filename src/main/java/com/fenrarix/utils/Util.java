/*
 * Static helpers for version lookup, MD5 and random strings, time stamps, assembling the signing
 * string, composing a QR-code poster, and building province and city lists from string arrays. The
 * only state is appUrl, a process-wide address set with setAppUrl and read by NotificationUpdate.
 * It lives only in memory and is null until set.
 */
package com.fenrarix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.db.SpinnerType;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 常用工具
 */
public class Util {
	/**
	 * 62 characters, each with an equal chance of being picked by nextInt.
	 */
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static String appUrl;

	public static String getVerName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns an empty string, or 0 in getVerCode, when the package lookup fails.
		return info == null ? "" : info.versionName;
	}

	public static int getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 记下待下载安装包的名称 */
	public static void setAppUrl(String url) {
		// NotificationUpdate.startDownLoad reads this as the full download address and does
		// nothing while it is null or empty.
		appUrl = url;
	}

	public static String getAppUrl() {
		return appUrl;
	}

	/** 小写十六进制MD5 */
	public static String calcMD5(String str) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns the signed byte into 0–255, so -1 prints as ff. %02x pads 10
			// to 0a, so the result is always 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 字母与数字组成的随机串 */
	public static String getRandomStr(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		// A length of zero or less returns an empty string.
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/** 数字随机串 */
	public static String GetRdom(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Digits are drawn independently, so the result may start with 0, e.g. "0427".
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public static String getSystemTime() {
		// Formats device-local time with a 24-hour clock.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 用作订单号的时间串 */
	public static String getSystemFormatTime() {
		// Gives 14 digits at one-second resolution, so two calls within the same second return the
		// same string.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** 按参数名排序拼成key=value&...的签名串 */
	public static String assemblyJson(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys by String comparison, where uppercase sorts before lowercase. {b=2,
		// a=1} becomes "a=1&b=2". A null value prints as "null", and a null key makes the TreeMap
		// throw.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/** 设备信息：品牌、型号、系统版本、应用版本 */
	public static String collectDeviceInfo(Context context) {
		return Build.BRAND + "," + Build.MODEL + ",Android " + Build.VERSION.RELEASE + ","
				+ getVerName(context);
	}

	/** 把二维码画在背景图中间，下方写上商户名 */
	public static Bitmap creatOemWaterMaskImage(Context context, Bitmap code, Bitmap background,
			String name) {
		// The background is copied as mutable ARGB_8888, so the caller's bitmap is not drawn on.
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// The code is centred in the copy. When it is larger than the background, the offsets go
		// negative and its edges are cropped.
		int left = (result.getWidth() - code.getWidth()) / 2;
		int top = (result.getHeight() - code.getHeight()) / 2;
		canvas.drawBitmap(code, left, top, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		// The text is a tenth of the code's height, and its baseline sits 1.5 text sizes below the
		// code. A 400 px code gives 40 px text with its baseline 60 px below the code.
		paint.setTextSize(code.getHeight() / 10f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(name == null ? "" : name, result.getWidth() / 2f,
				top + code.getHeight() + paint.getTextSize() * 1.5f, paint);
		return result;
	}

	/** 省份列表（arrays_reg.xml的province，每项"编号,名称"） */
	public static void getProvince(List<SpinnerType> list, Context context) {
		list.clear();
		for (String item : context.getResources().getStringArray(R.array.province)) {
			// An item without a comma makes parts[1] throw, and a name containing a comma is cut
			// at that comma.
			String[] parts = item.split(",");
			list.add(spinnerType(parts[0], parts[1]));
		}
	}

	/** 把list就地换成该省的城市（city每项"省编号,城市编号,名称"） */
	public static void updateCity(Context context, String provinceCode, List<SpinnerType> list) {
		list.clear();
		for (String item : context.getResources().getStringArray(R.array.city)) {
			String[] parts = item.split(",");
			// The province code is matched by exact string equality, so an unknown code leaves the
			// list empty.
			if (parts[0].equals(provinceCode)) {
				list.add(spinnerType(parts[1], parts[2]));
			}
		}
	}

	public static SpinnerType spinnerType(String code, String name) {
		SpinnerType type = new SpinnerType();
		type.setCode(code);
		type.setName(name);
		return type;
	}
}
