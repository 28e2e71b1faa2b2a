package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the push SDK's manager (not the SDK; the push service is not rebuilt): registering
 * hands the callback a new device token at once, as the service does when it accepts a device.
 */
public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(UUID.randomUUID().toString().replace("-", ""), 0);
	}
}
