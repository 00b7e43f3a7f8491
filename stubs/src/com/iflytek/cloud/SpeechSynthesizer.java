// Stand-in for the iFlytek speech SDK (MSC): the text-to-speech synthesizer. It hands the text to
// Android's own TextToSpeech: speed ("0"-"100", 50 normal) sets the speech rate and volume
// ("0"-"100") the volume; the voice and engine parameters have no counterpart there. Text given
// before the engine is ready is spoken once it is.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer implements TextToSpeech.OnInitListener {
	private static SpeechSynthesizer synthesizer;
	private final Context context;
	private final TextToSpeech tts;
	private final Map<String, String> params = new HashMap<String, String>();
	private final List<String> waiting = new ArrayList<String>();
	private boolean ready;

	private SpeechSynthesizer(Context context) {
		this.context = context;
		tts = new TextToSpeech(context, this);
	}

	/** listener为初始化回调，这里不用；每个应用一个合成器 */
	public static SpeechSynthesizer createSynthesizer(Context context, Object listener) {
		if (synthesizer == null || synthesizer.context != context.getApplicationContext()) {
			synthesizer = new SpeechSynthesizer(context.getApplicationContext());
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	@Override
	public void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		if (ready) {
			for (String text : waiting) {
				speak(text);
			}
			waiting.clear();
		}
	}

	/** listener为合成回调，这里不用；返回0表示成功 */
	public int startSpeaking(String text, Object listener) {
		if (!ready) {
			waiting.add(text);
			return 0;
		}
		return speak(text);
	}

	private int speak(String text) {
		Bundle bundle = new Bundle();
		if (params.containsKey(SpeechConstant.SPEED)) {
			tts.setSpeechRate(Integer.parseInt(params.get(SpeechConstant.SPEED)) / 50f);
		}
		if (params.containsKey(SpeechConstant.VOLUME)) {
			bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(params.get(SpeechConstant.VOLUME)) / 100f);
		}
		return tts.speak(text, TextToSpeech.QUEUE_ADD, bundle, text) == TextToSpeech.SUCCESS ? 0 : -1;
	}
}
