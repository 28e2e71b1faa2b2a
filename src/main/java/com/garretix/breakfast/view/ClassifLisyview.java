/*
 * A ListView that adds nothing; its constructor only passes the context and attributes up.
 */
package com.garretix.breakfast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分类页的列表
 */
public class ClassifLisyview extends ListView {

	public ClassifLisyview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
