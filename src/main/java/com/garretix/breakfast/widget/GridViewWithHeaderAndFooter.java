/*
 * A GridView whose adapter is wrapped so that footer views fill the cells after the data.
 * setAdapter builds a FooterAdapter over the given adapter, and the footers list is shared with
 * it. Adding or removing a footer notifies that adapter so the grid lays itself out again.
 */
package com.garretix.breakfast.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可以在数据后面加底部View的GridView，底部View排在最后的格子里
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private ArrayList<View> footers = new ArrayList<View>();
	private FooterAdapter footerAdapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A footer added before setAdapter is kept and is counted once an adapter is set.
	 */
	public void addFooterView(View v) {
		footers.add(v);
		if (footerAdapter != null) {
			footerAdapter.notifyDataSetChanged();
		}
	}

	public boolean removeFooterView(View v) {
		boolean removed = footers.remove(v);
		if (removed && footerAdapter != null) {
			footerAdapter.notifyDataSetChanged();
		}
		return removed;
	}

	public int getFooterViewCount() {
		return footers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(footerAdapter);
	}

	private class FooterAdapter extends BaseAdapter {
		private final ListAdapter data;

		FooterAdapter(ListAdapter data) {
			this.data = data;
			// Changes in the wrapped adapter are relayed so the grid refreshes when the data
			// changes.
			data.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount() {
			// Data positions come first: 5 items and 2 footers give 7 cells, and positions 5 and 6
			// are footers.
			return data.getCount() + footers.size();
		}

		public Object getItem(int position) {
			return position < data.getCount() ? data.getItem(position) : null;
		}

		public long getItemId(int position) {
			return position < data.getCount() ? data.getItemId(position) : -1;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < data.getCount() && data.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return data.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE keeps footers out of view recycling, so a footer view is never handed back as
			// a convertView for data.
			return position < data.getCount() ? data.getItemViewType(position) : ITEM_VIEW_TYPE_IGNORE;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < data.getCount()) {
				return data.getView(position, convertView, parent);
			}
			return footers.get(position - data.getCount());
		}
	}
}
