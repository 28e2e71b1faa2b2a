package com.garretix.breakfast.ui.more;

import java.util.ArrayList;

/**
 * 已选择的图片
 */
public class ChooseImage {
	/** 已选图片的路径 */
	public static ArrayList<String> listAllChoosedUrl = new ArrayList<String>();
}
