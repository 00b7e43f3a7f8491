/*
 * A single callback through which fragments and dialogs pass events to their host Activity: what
 * names the event, and obj or data carries the payload.
 */
package com.fenrarix.listener;

import android.os.Message;

/**
 * Fragment通知所在Activity切换或处理事件
 */
public interface OnFragmentChangeListener {
	void onChange(Message message);
}
