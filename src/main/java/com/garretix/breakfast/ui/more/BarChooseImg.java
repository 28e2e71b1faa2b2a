package com.garretix.breakfast.ui.more;

/**
 * 选择图片的设置
 */
public class BarChooseImg {
	/** 最多可选的图片数 */
	public static int maxImg = 6;
	/** 相机拍摄的图片路径 */
	public static String cameraTakedImgUrl = "";
}
