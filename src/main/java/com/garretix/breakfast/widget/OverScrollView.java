/*
 * A ScrollView that adds no behaviour; its constructor only forwards the context and attributes.
 */
package com.garretix.breakfast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 详情页的滚动容器
 */
public class OverScrollView extends ScrollView {

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
