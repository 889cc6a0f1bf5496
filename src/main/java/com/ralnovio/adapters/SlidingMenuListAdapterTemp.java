/*
 * Fills the sliding menu with one row per Category, showing its name and the drawable whose
 * resource id getImageid returns; rows are recycled through a ViewHolder kept as the view's tag.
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
import com.ralnovio.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a Sliding Menu list adapter
 */
public class SlidingMenuListAdapterTemp extends BaseAdapter {
	public LayoutInflater layoutInflater;
	Context con;
	List<Category> items;

	/**
	 * The list is used by reference, not copied.
	 */
	public SlidingMenuListAdapterTemp(Context c, ArrayList<Category> items) {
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
		// Returns the position; getItemFromList returns the Category.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Category getItemFromList(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		final Category model = items.get(position);
		ViewHolder holder;
		// Both views are rebound on every call, since a recycled row still shows the previous
		// category's name and icon.
		if (convertView == null) {
			vi = layoutInflater.inflate(R.layout.sliding_menu_list_row, null);
			holder = new ViewHolder();

			holder.tvItemName = (TextView) vi.findViewById(R.id.row_title);
			holder.ivIcon = (ImageView) vi.findViewById(R.id.row_icon);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.tvItemName.setText(model.getName());
		// getImageid must give a drawable resource id, since setImageResource takes a resource id,
		// not an image.
		holder.ivIcon.setImageResource(model.getImageid());

		return vi;
	}

	public static class ViewHolder {
		TextView tvItemName;
		ImageView ivIcon;
	}
}
