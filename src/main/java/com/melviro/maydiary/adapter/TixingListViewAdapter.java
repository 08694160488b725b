/*
 * Shows a list of strings as title/detail rows. The title is fixed by position: "是否提醒" (whether to
 * remind) at 0 and "提醒时间" (reminder time) at 1. The detail is the item string itself. Child views
 * are reused through a holder tagged under the item layout id.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melviro.maydiary.R;

import java.util.List;

@SuppressLint("InflateParams")
public class TixingListViewAdapter extends ArrayAdapter<String> {

	public TixingListViewAdapter(Context context,
			int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String data = getItem(position);

		DataViewHolder dataViewHolder;
		// Any recycled view is read as an item_tixing row, since this adapter inflates only that
		// layout.
		if (convertView != null) {
			dataViewHolder = (DataViewHolder) convertView
					.getTag(R.layout.item_tixing);
		} else {
			dataViewHolder = new DataViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_tixing, null);
			dataViewHolder.titleText = (TextView) convertView.findViewById(R.id.tixing_title_text);
			dataViewHolder.detailText = (TextView) convertView.findViewById(R.id.tixing_detail_text);
			convertView.setTag(R.layout.item_tixing,
					dataViewHolder);
		}
		
		
		// Positions past 1 get no title set here.
		if (position == 0)
			dataViewHolder.titleText.setText("是否提醒");
		else if (position == 1)
			dataViewHolder.titleText.setText("提醒时间");
		dataViewHolder.detailText.setText(data);

		return convertView;
	}

	static class DataViewHolder {
		public  TextView titleText;
		public  TextView detailText;

	}
}
