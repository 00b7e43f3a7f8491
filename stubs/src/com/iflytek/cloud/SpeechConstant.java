// Stand-in for the iFlytek speech SDK (MSC): names of the synthesizer's parameters.
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String VOICE_NAME = "voice_name";
	public static final String SPEED = "speed";
	public static final String VOLUME = "volume";
	public static final String ENGINE_TYPE = "engine_type";
}
