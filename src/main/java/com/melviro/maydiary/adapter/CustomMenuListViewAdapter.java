/*
 * List adapter for CustomMenu records. Each row shows an icon, the menu name, and a check image
 * when the name equals menuName. The icon's drawable id is resolved at bind time from the stored
 * image file name. The row views are cached in a ViewHolder tag.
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
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.db.entity.CustomMenu;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CustomMenuListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;  
	private ArrayList<CustomMenu> menuList = null;
	public String menuName;

	public CustomMenuListViewAdapter(ArrayList<CustomMenu> menuList,Context c,String menuName){
		this.menuName = menuName;
		this.menuList = menuList;
		layoutInflater = LayoutInflater.from(c);  
	}

	@Override
	public int getCount() {
		// A null list gives an empty list rather than an exception.
		return menuList == null ? 0 : menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList == null ? null : menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		CustomMenu customMenu = (CustomMenu)getItem(position);

		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.custom_menu_list_item, null);
			holder = new ViewHolder();
			holder.menuImage = (ImageView)convertView.findViewById(R.id.custom_menu_image);
			holder.menuSelectImage = (ImageView)convertView.findViewById(R.id.custom_menu_select);
			holder.menuName = (TextView)convertView.findViewById(R.id.custom_menu_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Turns the stored file name into a resource name, because Android resource names cannot
		// contain hyphens or extensions. Example: "custom-menu3.png" becomes "custom_menu3", which
		// ImageNameUtil.getDrawableId looks up.
		int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", customMenu.menuImage.replace(".png", "").replace("-", "_"));
		holder.menuImage.setBackgroundResource(iid);
		holder.menuName.setText(customMenu.menuName);
		
		// menuName is the receiver of equals, so it must be non-null; the match is on name, not on
		// any id.
		if(menuName.equals(customMenu.menuName)){
			holder.menuSelectImage.setVisibility(View.VISIBLE);
			holder.menuSelectImage.setBackgroundResource(R.drawable.checkbox_yes);
		}else{
			// INVISIBLE, unlike GONE, keeps the check's space, so rows stay aligned whether or not
			// they are selected.
			holder.menuSelectImage.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class ViewHolder{
		public ImageView menuImage;
		public ImageView menuSelectImage;
		public TextView menuName;
	}
}
