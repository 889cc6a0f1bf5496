/*
 * Lists search-history strings one per row, reusing row views through a ViewHolder kept as each
 * view's tag.
 */
package com.ralnovio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnovio.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	public LayoutInflater layoutInflater;
	Context con;
	List<String> items;

	/**
	 * The list is kept by reference, so changes the caller makes show after notifyDataSetChanged.
	 */
	public SearchHistoryAdapter(Context c, ArrayList<String> items) {
		this.con = c;
		this.items = items;
		layoutInflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getItemFromList(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		final String item = items.get(position);
		ViewHolder holder;
		// Only a new row is inflated; the text is set on every call so a recycled row never keeps
		// the previous entry's text.
		if (convertView == null) {
			vi = layoutInflater.inflate(R.layout.row_search_history_list, null);
			holder = new ViewHolder();

			holder.tvItemName = (TextView) vi
					.findViewById(R.id.row_search_history_list_tvTitle);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.tvItemName.setText(item);

		return vi;
	}

	public static class ViewHolder {
		TextView tvItemName;
		ImageView ivIcon;
	}
}
