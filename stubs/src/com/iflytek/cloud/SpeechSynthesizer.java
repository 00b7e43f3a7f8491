// Stand-in for the iFlytek speech SDK (MSC): the text-to-speech synthesizer. There is no
// speech engine here: it takes the parameters and the text and speaks nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {
	private static SpeechSynthesizer synthesizer;

	/** listener为初始化回调，这里不用 */
	public static SpeechSynthesizer createSynthesizer(Context context, Object listener) {
		if (synthesizer == null) {
			synthesizer = new SpeechSynthesizer();
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	/** listener为合成回调，这里不用；返回0表示成功 */
	public int startSpeaking(String text, Object listener) {
		return 0;
	}
}
