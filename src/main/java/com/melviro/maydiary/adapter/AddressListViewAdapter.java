/*
 * List adapter over an array of address strings that marks the entry equal to addressName with a
 * checkbox image. getView inflates item_address only when no row is recycled and caches its two
 * views in a ViewHolder tag. Each bind sets the check's visibility either way, so a reused row
 * never keeps a stale mark.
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

@SuppressLint("InflateParams")
public class AddressListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;  
	private String[] addressList = null;
	public String addressName;

	public AddressListViewAdapter(String[] addrList,Context c,String addrName){
		addressName = addrName;
		this.addressList = addrList;
		layoutInflater = LayoutInflater.from(c);  
	}

	@Override
	public int getCount() {
		// A null array gives an empty list rather than an exception.
		return addressList == null ? 0 : addressList.length;
	}

	@Override
	public Object getItem(int position) {
		return addressList == null ? null : addressList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		String addrName = (String)getItem(position);

		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_address, null);
			holder = new ViewHolder();
			holder.addrSelectImage = (ImageView)convertView.findViewById(R.id.address_select);
			holder.addressName = (TextView)convertView.findViewById(R.id.address_name_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.addressName.setText(addrName);
		
		// addressName is the receiver of equals, so it must be non-null; changing this public
		// field and calling notifyDataSetChanged moves the mark.
		if(addressName.equals(addrName)){
			holder.addrSelectImage.setVisibility(View.VISIBLE);
			holder.addrSelectImage.setImageResource(R.drawable.checkbox_yes);
		}else{
			holder.addrSelectImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder{
		public ImageView addrSelectImage;
		public TextView addressName;
	}
}
