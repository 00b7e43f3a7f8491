// Stand-in for the "xnfc" NFC card library's AppConfig (com.jc.xnfc.config): the card tool's shared
// state (the operator's login and session, the card read last, the data of the assignment under way)
// and its small helpers: reading the card server's JSON answers, the data that the main card
// authorises (SHA-1 of random + operator + card or template, in hex) and the tool's key sound.
package com.jc.xnfc.config;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppConfig {
	public static String userName;
	public static String userPassword;
	public static String sessionId;
	/** 最近读到的卡号（16位） */
	public static String cardNumber;
	/** 最近一次读卡或授权的数据（十六进制） */
	public static String cardData;
	/** 分配金额（分） */
	public static String amount;
	public static String randomNumber;
	/** 主卡对授权数据算出的MAC（48位十六进制） */
	public static String mac;
	public static String templateId;
	private static AudioManager audio;

	/** 取服务器JSON应答里的一项，并记到同名的字段上（如sessionId）；没有这项时为null */
	public static String parseValue(String json, String key) throws JSONException, IllegalAccessException {
		JSONObject object = new JSONObject(json);
		String value = object.isNull(key) ? null : object.getString(key);
		try {
			AppConfig.class.getField(key).set(null, value);
		} catch (NoSuchFieldException e) {
			// 不是配置项，只返回值
		}
		return value;
	}

	/** 服务器应答的JSON数组，每项一个HashMap；不是JSON数组时为空表 */
	public static List<Map<String, String>> parseList(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = item.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, item.getString(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 交给主卡授权的数据：SHA-1摘要的十六进制 */
	public static String computeAuthData(String data) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(data.getBytes())) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static void initAudio(Object audioManager) {
		audio = (AudioManager) audioManager;
	}

	/** 提示音：响铃模式为正常时响一声（sound为调用方的声音资源，本库只有这一种） */
	public static void playSound(Context context, int sound) {
		if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		}
	}
}
