// Stand-in for the iFlytek speech SDK (MSC): the text-to-speech synthesizer. There is no
// audio engine here: it keeps its parameters and the last text it was asked to speak.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private static SpeechSynthesizer synthesizer;
	private Map<String, String> params = new HashMap<String, String>();
	private String lastText;

	/** listener为初始化回调，这里不用 */
	public static SpeechSynthesizer createSynthesizer(Context context, Object listener) {
		if (synthesizer == null) {
			synthesizer = new SpeechSynthesizer();
		}
		return synthesizer;
	}

	public static SpeechSynthesizer getSynthesizer() {
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	/** listener为合成回调，这里不用；返回0表示成功 */
	public int startSpeaking(String text, Object listener) {
		lastText = text;
		return 0;
	}

	public String getLastText() {
		return lastText;
	}
}
