/*
 * Shows tag entries as rows with a fixed tag icon, the tag's name, its count text and an arrow. A
 * null list is treated as empty: getCount returns 0 and getItem returns null. getView inflates a
 * row once, keeps its child views in a ViewHolder set as the view's tag, and rebinds that holder
 * on reuse.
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
import com.melviro.maydiary.view.entity.TagEntity;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SearchTagListViewAdapter extends BaseAdapter{
	private ArrayList<TagEntity> tagList = null;
	private LayoutInflater layoutInflater;

	static class ViewHolder {
		public ImageView tagImage;
		public TextView tagName;
		public TextView tagNum;
		public ImageView arrow;
	}

	public SearchTagListViewAdapter(ArrayList<TagEntity> tags, Context context){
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
	 * The position doubles as the id, so an id follows the row's position when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		TagEntity tag = (TagEntity) getItem(position);
		ViewHolder holder;
		
		// There is only one row layout, so any recycled view already carries a ViewHolder tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.search_tag_list_item, null);
			holder = new ViewHolder();
			
			holder.tagImage = (ImageView) convertView.findViewById(R.id.search_tag_list_item_icon);
			holder.tagName = (TextView) convertView.findViewById(R.id.search_tag_list_item_name);
			holder.tagNum = (TextView) convertView.findViewById(R.id.search_tag_list_item_num_text);
			holder.arrow = (ImageView) convertView.findViewById(R.id.search_tag_list_item_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tagImage.setImageResource(R.drawable.tag);
		holder.tagName.setText(tag.getTagName());
		holder.tagNum.setText(tag.getTagNum());
		holder.arrow.setImageResource(R.drawable.arrow);
		
		return convertView;
	}

}
