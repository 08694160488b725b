/*
 * Lists tag names so one can be chosen, and marks with a checkbox the row whose name equals the
 * public field tagName. A null list counts as empty. Rows are inflated once and rebound through a
 * ViewHolder kept as the view's tag.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class TagListViewAdapter extends BaseAdapter {
	private ArrayList<String> tagList = null;
	private LayoutInflater layoutInflater;
	/**
	 * Name of the selected tag, public so callers can replace it; the checkmark follows the new
	 * value on the next bind. It must be non-null because getView calls equals on it.
	 */
	public String tagName;

	static class ViewHolder {
		public ImageView tagImage;
		public TextView tagName;
		public ImageView tagSelectImage;
	}

	public TagListViewAdapter(ArrayList<String> tags, Context context,
			String tagName) {
		this.tagName = tagName;
		tagList = tags;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return tagList == null ? 0 : tagList.size();
	}

	public Object getItem(int position) {
		return tagList == null ? null : tagList.get(position);
	}

	/**
	 * The position doubles as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		String singalTagName = (String) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.custom_menu_list_item, null);
			holder = new ViewHolder();

			holder.tagImage = (ImageView) convertView
					.findViewById(R.id.custom_menu_image);
			holder.tagSelectImage = (ImageView) convertView
					.findViewById(R.id.custom_menu_select);
			holder.tagName = (TextView) convertView
					.findViewById(R.id.custom_menu_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tagImage.setImageResource(R.drawable.tag);
		holder.tagName.setText(singalTagName);
		// Only an exact, case-sensitive match is checked. Other rows are hidden with INVISIBLE
		// rather than GONE, so the name keeps its place and a reused row loses any earlier
		// checkmark.
		if (tagName.equals(singalTagName)) {
			holder.tagSelectImage.setVisibility(View.VISIBLE);
			holder.tagSelectImage.setImageResource(R.drawable.checkbox_yes);
		} else {
			holder.tagSelectImage.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
