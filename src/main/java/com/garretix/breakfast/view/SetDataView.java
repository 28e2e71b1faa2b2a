/*
 * Lays an adapter's items into a TableLayout grid, starting a new row every column items. It binds
 * optional click callbacks through setClick, which hands back the position and the bound view.
 */
package com.garretix.breakfast.view;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * 用adapter的数据按列数填充TableLayout
 */
public class SetDataView {

	public interface ClickFunc {
		void click(int position, View view);
	}

	/**
	 * @param column 每行的个数
	 * @param clickIds 每项中响应点击的View的id，与clicks一一对应；为null时整项响应clicks[0]
	 * @param clicks 点击事件，可为null
	 * @param width 每项的宽
	 * @param height 每项的高
	 */
	public static void view(TableLayout table, int column, BaseAdapter adapter, int[] clickIds, ClickFunc[] clicks, int width, int height) {
		table.removeAllViews();
		TableRow row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows open at multiples of column: with column 3 and 7 items, the rows hold items
			// 0–2, 3–5 and 6.
			if (i % column == 0) {
				row = new TableRow(table.getContext());
				table.addView(row);
			}
			// No convertView is passed, so each item view is created fresh.
			View view = adapter.getView(i, null, row);
			TableRow.LayoutParams lp = new TableRow.LayoutParams(width, height);
			if (column > 1) {
				// Weight 1 lets the items in a row share its width evenly.
				lp.weight = 1;
			}
			row.addView(view, lp);
			if (clicks != null && clickIds == null) {
				setClick(view, clicks[0], i);
			} else if (clicks != null) {
				for (int j = 0; j < clicks.length; j++) {
					setClick(view.findViewById(clickIds[j]), clicks[j], i);
				}
			}
		}
	}

	private static void setClick(final View view, final ClickFunc click, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.click(position, view);
			}
		});
	}
}
