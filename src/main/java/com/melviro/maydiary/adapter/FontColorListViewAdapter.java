/*
 * Feeds a list of color swatches: each row paints its image with the color string at that position
 * and shows a check mark only on the row whose string equals fontColorName. Rows reuse recycled
 * views through a ViewHolder kept in the view's tag, so findViewById runs once per inflated row.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melviro.maydiary.R;

@SuppressLint("InflateParams")
public class FontColorListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;
	private String[] fontColorList = null;
	/**
	 * Public so a caller can move the check mark by assigning a new name and calling
	 * notifyDataSetChanged; it must not be null, since getView calls equals on it.
	 */
	public String fontColorName;

	public FontColorListViewAdapter(String[] fontColorList,Context c,String fontColorName){
		this.fontColorName = fontColorName;
		this.fontColorList = fontColorList;
		layoutInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return fontColorList == null ? 0 : fontColorList.length;
	}

	@Override
	public Object getItem(int position) {
		return fontColorList == null ? null : fontColorList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		String colorName = (String)getItem(position);

		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_font_color, null);
			holder = new ViewHolder();
			holder.colorImage = (ImageView)convertView.findViewById(R.id.item_font_color_image);
			holder.colorCheckImage = (ImageView)convertView.findViewById(R.id.item_font_color_check_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
		// one that is neither a #-prefixed hex value nor a color name it knows.
		holder.colorImage.setBackgroundColor(Color.parseColor(colorName));

		if(fontColorName.equals(colorName)){
			holder.colorCheckImage.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the check image's space, so the row layout is the
			// same for checked and unchecked rows.
			holder.colorCheckImage.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class ViewHolder{
		public ImageView colorImage;
		public ImageView colorCheckImage;
	}
}
