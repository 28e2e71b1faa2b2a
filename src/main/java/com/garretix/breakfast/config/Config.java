/*
 * Fixed top-level category names whose order must match the category images.
 */
package com.garretix.breakfast.config;

public class Config {
	/** 一级分类名称，与数组classify的图片一一对应 */
	public static final String[] CLASSIFY_DATA = { "营养粥品", "包子馒头", "蛋类早餐", "面条米粉", "豆浆饮品", "西式早餐" };
}
