package com.garretix.breakfast.view;

/**
 * 分享的图片类型
 */
public class BarShare {
	/** 分享的图片是网络地址 */
	public static final String IMG_TYPE_WEB = "web";
}
