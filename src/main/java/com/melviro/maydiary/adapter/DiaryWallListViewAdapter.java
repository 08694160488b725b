/*
 * Shows diary wall entries as rows: a letter-paper background, the text, and the love and comment
 * counts. Rows are recycled through a ViewHolder.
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
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.view.entity.DiaryWallEntity;

import java.util.List;

@SuppressLint("InflateParams")
public class DiaryWallListViewAdapter extends ArrayAdapter<DiaryWallEntity> {

	public DiaryWallListViewAdapter(Context context, int resource, List<DiaryWallEntity> diaryList) {
		super(context, resource, diaryList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiaryWallEntity data = getItem(position);
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the layout's own root is the row.
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_diary_wall, null);
			viewHolder = new ViewHolder();
			viewHolder.paperImage = (ImageView) view.findViewById(R.id.dw_imageview);
			viewHolder.contextText = (TextView) view.findViewById(R.id.dw_context);
			viewHolder.loveCountText = (TextView) view.findViewById(R.id.dw_love_count_text);
			viewHolder.reviewCountText = (TextView) view.findViewById(R.id.dw_review_count_text);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// "letter-paper7.jpg" is shown with the drawable "dw_letter_paper7".
		int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", "dw_" + data.getLatter_paper().replace(".jpg", "").replace("-", "_"));
		// Set as the background, so the paper image sits behind the row's content.
		viewHolder.paperImage.setBackgroundResource(iid);
		viewHolder.contextText.setText(data.getContext());
		viewHolder.loveCountText.setText(data.getLove_count());
		viewHolder.reviewCountText.setText(data.getComment_count());

		return view;
	}

	static class ViewHolder {
		public ImageView paperImage;
		public TextView contextText;
		public TextView loveCountText;
		public TextView reviewCountText;
	}

}
