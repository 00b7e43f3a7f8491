// Stand-in for the XG push SDK (Tencent XGPush): the result of a registration. The app reads nothing from it.
package com.tencent.android.tpush;

/**
 * Empty in this stub, whereas the SDK's class carries the device token that was registered.
 */
public class XGPushRegisterResult {
}
