// Stand-in for the XG push SDK (Tencent XGPush): a notification the SDK has shown. The app reads nothing from it.
package com.tencent.android.tpush;

/**
 * Empty in this stub, whereas the SDK's class carries the shown notification's title and content.
 */
public class XGPushShowedResult {
}
