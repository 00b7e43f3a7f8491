// Stand-in for the XG push SDK (Tencent XGPush): the callback of XGPushManager's operations.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
