/*
 * Lists letter-paper images by drawable name: each row shows the drawable whose resource name is
 * the string at that position and checks only the row equal to letterpaperName. Views are recycled
 * through a ViewHolder stored as the row's tag, the same pattern as the font color list.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.ImageNameUtil;

@SuppressLint("InflateParams")
public class LetterPaperListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;
	/**
	 * Public like letterpaperName, so callers can swap the data or the chosen name and then call
	 * notifyDataSetChanged; letterpaperName must not be null when getView runs.
	 */
	public String[] letterpaperList = null;
	public String letterpaperName;

	public LetterPaperListViewAdapter(String[] letterpaperList,Context c,String letterpaperName){
		this.letterpaperName = letterpaperName;
		this.letterpaperList = letterpaperList;
		layoutInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return letterpaperList == null ? 0 : letterpaperList.length;
	}

	@Override
	public Object getItem(int position) {
		return letterpaperList == null ? null : letterpaperList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		String paperName = (String)getItem(position);

		if(convertView == null){
			// Inflating with a null parent, as the lint suppression allows, drops the layout_
			// attributes set on the item's root view.
			convertView = layoutInflater.inflate(R.layout.item_letter_paper, null);
			holder = new ViewHolder();
			holder.paperImage = (ImageView)convertView.findViewById(R.id.item_letter_paper_image);
			holder.paperCheckImage = (ImageView)convertView.findViewById(R.id.item_letter_paper_check_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resolved by reflection on R.drawable; a name with no matching field yields 0.
		int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", paperName);
		holder.paperImage.setImageResource(iid);

		if(letterpaperName.equals(paperName)){
			holder.paperCheckImage.setVisibility(View.VISIBLE);
		}else{
			holder.paperCheckImage.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class ViewHolder{
		public ImageView paperImage;
		public ImageView paperCheckImage;
	}
}
