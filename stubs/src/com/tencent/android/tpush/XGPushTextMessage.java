// Stand-in for the XG push SDK (Tencent XGPush): a delivered (pass-through) text message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private String title;
	private String content;
	private String customContent;

	public XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
