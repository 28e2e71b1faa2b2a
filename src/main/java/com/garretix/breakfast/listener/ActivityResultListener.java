/*
 * Callback through which the frame activity passes an activity result on to the current tab page.
 */
package com.garretix.breakfast.listener;

import android.content.Intent;

/**
 * 主框架收到的返回结果交给当前的tab页
 */
public interface ActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
