/*
 * Binds each review entity to a reused comment row showing a floor badge, creation time and text.
 * getView inflates the row only when no view is recycled, caches its three TextViews in a
 * ViewHolder stored as the view tag, then refills them from getItem on each call. The badge
 * depends on two public ids that callers must assign before the list is drawn: the poster's id and
 * the current user's id.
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
import com.melviro.maydiary.view.entity.DWReviewEntity;

import java.util.List;

/**
 *  点唯评论区自定义adapter
 */
@SuppressLint("InflateParams") public class DWCommentListViewAdapter extends ArrayAdapter<DWReviewEntity>{
	
	/** 用户标识 */
	public String userId;
	/** 点唯发布者标识 */
	public String dwUserId;

	/**
	 *  点唯评论区自定义adapter构造
	 *  
	 *  @param context 当前页面context
	 *  @param resource 资源文件或者view
	 *  @param reviewList 点唯评论区列表数据
	 */
	public DWCommentListViewAdapter(Context context, int resource,List<DWReviewEntity> reviewList) {
		super(context, resource, reviewList);
	}
	
	/**
	 *  使此adapter中的item都不可点击
	 *  
	 *  @return 是否所有的list中的item都可以点击,false为都不可以
	 */
	public boolean areAllItemsEnabled() {   
        // Returning false makes the list ask isEnabled for each position rather than treating
        // every row as selectable.
        return false;   
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DWReviewEntity data = getItem(position); 
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_dw_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.floorText = (TextView) view.findViewById(R.id.dw_review_floor_text);
			viewHolder.timeText = (TextView) view.findViewById(R.id.dw_review_time_text);
			viewHolder.reviewContext = (TextView) view.findViewById(R.id.dw_review_context);
			view.setTag(viewHolder); 
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		
		//设置楼层样式
		if (dwUserId.equals(data.getUser_id())) {
			viewHolder.floorText.setBackgroundResource(R.drawable.floor_admin);
			viewHolder.floorText.setText("楼主");
		}
		else if (userId.equals(data.getUser_id())){
			viewHolder.floorText.setBackgroundResource(R.drawable.floor_me);
			viewHolder.floorText.setText(data.getFloor() + "楼");
		} 
		else {
			viewHolder.floorText.setBackgroundResource(R.drawable.floor);
			viewHolder.floorText.setText(data.getFloor() + "楼");
		}
		
		viewHolder.timeText.setText(data.getCreate_time());
		viewHolder.reviewContext.setText(data.getContext());
		
		return view;
		
	}
	
	/**
	 *  点唯评论区中元数据静态类
	 */
	static class ViewHolder {  
        public TextView floorText;
        public TextView timeText;
        public TextView reviewContext;
    } 

}
