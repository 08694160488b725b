/*
 * Supplies a fixed grid of 144 stickers identified by drawable name: each position maps to a group
 * prefix plus a 1-based index, the name is resolved to a resource id, and the cell whose name
 * equals selectPaperName shows a selection frame. Cells reuse views through a ViewHolder kept as
 * the view tag.
 */
package com.melviro.maydiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.ImageNameUtil;

public class DiaryPaperGridViewAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Name of the chosen sticker, compared by equals with each cell's generated name, so it must
	 * be non-null; being public, it can be reassigned from outside before the grid redraws.
	 */
	public String selectPaperName;

	public DiaryPaperGridViewAdapter(Context context,String selectPaper){
		this.context = context;
		selectPaperName = selectPaper;
	}
	
	@Override
	public int getCount() {
		// Eight groups of 18 stickers each, matching the ranges in getView.
		return 144;
	}

	@Override
	public Object getItem(int position) {
		// The item is just the position index; the sticker name is derived only in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.diary_paper_grid_item, null);
			viewHolder.diaryPaperImage = (ImageView) convertView.findViewById(R.id.diary_paper_grid_image);
			viewHolder.diarySelectPaperImage = (ImageView) convertView.findViewById(R.id.diary_paper_select_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String imageName = "";
		// Each group of 18 is numbered from 1: position 20 gives "two3" and position 110 gives
		// "women_face3".
		if(position <18){
			imageName = "one"+(position+1);
		}else if(position >=18 && position <36){
			imageName = "two"+(position-17);
		}else if(position >=36 && position <54){
			imageName = "three"+(position-35);
		}else if(position >=54 && position <72){
			imageName = "four"+(position-53);
		}else if(position >=72 && position <90){
			imageName = "five"+(position-71);
		}else if(position >=90 && position <108){
			imageName = "six"+(position-89);
		}else if(position>=108 && position <126){
			imageName = "women_face"+(position - 107);
		}else if(position>=126 && position <144){
			imageName = "man_face"+(position - 125);
		}
		
		// Resolves the generated name to a drawable id in the app's package through ImageNameUtil.
		int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", imageName);
		viewHolder.diaryPaperImage.setImageResource(iid);
		
		// The else branch hides the frame with GONE so a recycled cell does not keep an earlier
		// selection mark.
		if(selectPaperName.equals(imageName)){
			viewHolder.diarySelectPaperImage.setVisibility(View.VISIBLE);
			viewHolder.diarySelectPaperImage.setBackgroundResource(R.drawable.paper_select);
		}else {
			viewHolder.diarySelectPaperImage.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		/** 贴纸表情图标 */
		public ImageView diaryPaperImage;
		public ImageView diarySelectPaperImage;
	}

}
