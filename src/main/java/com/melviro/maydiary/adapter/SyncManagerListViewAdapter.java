/*
 * Shows the two sync options as rows, each with a title and a checked or unchecked image. Each
 * list item is a string flag, and the title comes from the row's position, not from the item.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;

import java.util.List;

@SuppressLint("InflateParams")
public class SyncManagerListViewAdapter extends ArrayAdapter<String> {

	public SyncManagerListViewAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String data = getItem(position);
		DataViewHolder dataViewHolder;
		// Only one row layout is used, so a recycled view always carries the holder stored under
		// that layout id.
		if (convertView != null) {
			dataViewHolder = (DataViewHolder) convertView
					.getTag(R.layout.item_sync_manager);
		} else {
			dataViewHolder = new DataViewHolder();

			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_sync_manager, null);
			dataViewHolder.syncTitleText = (TextView) convertView
					.findViewById(R.id.sync_manager_title_text);
			dataViewHolder.syncImage = (ImageView) convertView
					.findViewById(R.id.sync_manager_image);

			convertView.setTag(R.layout.item_sync_manager, dataViewHolder);
		}

		// Positions 0 and 1 get fixed titles; no other position sets a title.
		if (position == 0) {
			dataViewHolder.syncTitleText.setText("自动同步（建议开启）");
		} else if (position == 1) {
			dataViewHolder.syncTitleText.setText("仅在Wi-Fi下同步");
		}

		// Only "Y" shows the checked image; any other value, such as "N", shows unchecked, and a
		// null item throws here.
		if (data.equals("Y")) {
			dataViewHolder.syncImage
					.setBackgroundResource(R.drawable.setting_check_yes);
		} else {
			dataViewHolder.syncImage
					.setBackgroundResource(R.drawable.setting_check_no);
		}

		return convertView;
	}

	static class DataViewHolder {
		public TextView syncTitleText;
		public ImageView syncImage;
	}
}
