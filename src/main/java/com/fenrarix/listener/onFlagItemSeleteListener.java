/*
 * A callback from a selection box: what is the flag the caller supplied, and obj is the chosen
 * item.
 */
package com.fenrarix.listener;

import android.os.Message;

/**
 * 选择框选中一项后回调：what为调用方给的flag，obj为选中的数据
 */
public interface onFlagItemSeleteListener {
	void onItemSelete(Message msg);
}
