/*
 * Binds setting entries as either section headers or setting rows in a ListView. Entries whose
 * isData is "N" use the header layout and show only their name. All others use the item layout
 * with an icon, a title and a trailing image chosen from detailName. Each layout's holder is
 * stored under its own layout resource id, so a recycled view is reused only if it was built for
 * the same kind of row.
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
import com.melviro.maydiary.view.entity.SettingEntity;

import java.util.List;

@SuppressLint("InflateParams")
public class SettingListViewAdapter extends ArrayAdapter<SettingEntity> {

	public SettingListViewAdapter(Context context, int textViewResourceId,
			List<SettingEntity> objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Returning false makes the ListView check isEnabled for each row instead of treating all rows
	 * as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SettingEntity data = getItem(position);
		if (data.getIsData().equals("N")) {

			TagViewHolder tagViewHolder;
			// A recycled setting row has no tag under the header layout key, so it fails this
			// check and a fresh header view is inflated.
			if (convertView != null
					&& convertView.getTag(R.layout.item_setting_header) != null) {
				tagViewHolder = (TagViewHolder) convertView
						.getTag(R.layout.item_setting_header);
			} else {
				tagViewHolder = new TagViewHolder();

				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_setting_header, null);
				tagViewHolder.titleHeaderText = (TextView) convertView
						.findViewById(R.id.setting_header_title_text);

				convertView.setTag(R.layout.item_setting_header, tagViewHolder);
			}

			tagViewHolder.titleHeaderText.setText(data.getSettingName());

		} else {
			DataViewHolder dataViewHolder;
			if (convertView != null
					&& convertView.getTag(R.layout.item_setting) != null) {
				dataViewHolder = (DataViewHolder) convertView
						.getTag(R.layout.item_setting);
			} else {
				dataViewHolder = new DataViewHolder();

				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_setting, null);
				dataViewHolder.titleText = (TextView) convertView
						.findViewById(R.id.setting_title_text);
				dataViewHolder.iconImage = (ImageView) convertView
						.findViewById(R.id.setting_icon_img);
				dataViewHolder.moreImage = (ImageView) convertView
						.findViewById(R.id.setting_more_img);

				convertView.setTag(R.layout.item_setting, dataViewHolder);
			}

			// getIconName is passed as a drawable resource id, so it must hold a valid one.
			dataViewHolder.iconImage.setImageResource(data.getIconName());
			dataViewHolder.titleText.setText(data.getSettingName());

			// detailName "D" shows the more arrow, "Y" a checked box and any other value an
			// unchecked box; for example, "N" falls to the last branch. The value must be
			// non-null.
			if (data.getDetailName().equals("D")) {
				dataViewHolder.moreImage
						.setBackgroundResource(R.drawable.setting_more);
			} else if (data.getDetailName().equals("Y")) {
				dataViewHolder.moreImage
						.setBackgroundResource(R.drawable.setting_check_yes);
			} else {
				dataViewHolder.moreImage
						.setBackgroundResource(R.drawable.setting_check_no);
			}
		}
		return convertView;
	}

	static class DataViewHolder {
		public TextView titleText;
		public ImageView iconImage;
		public ImageView moreImage;
	}

	static class TagViewHolder {
		public TextView titleHeaderText;
	}
}
