/*
 * Holds one favorite dish as its code and the JSON text of its details, and neither can change
 * after construction.
 */
package com.garretix.breakfast.bean;

/**
 * 收藏的菜谱：编号和详情的json
 */
public class DishData {
	private String code;
	private String json;

	public DishData(String code, String json) {
		this.code = code;
		this.json = json;
	}

	public String getCode() {
		return code;
	}

	public String getJson() {
		return json;
	}
}
