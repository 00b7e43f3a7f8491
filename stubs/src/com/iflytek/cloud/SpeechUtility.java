// Stand-in for the iFlytek speech SDK (MSC): its set-up with the app id ("appid=..."). No
// speech engine is reached from here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
