/*
 * An editing variant of the photo list. It loads images from the app's own image folder, and
 * deleting a row also removes the photo's album link and stored resource from the database.
 */
package com.melviro.maydiary.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.melviro.maydiary.R;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.view.entity.PhotoAndTextEntity;

import java.util.List;

public class EditPhotoTextListViewAdapter extends AddPhotoTextListViewAdapter {

	/**
	 * Stored photo names are appended to this prefix.
	 */
	private String imageUrlPath = "file://"+Environment.getExternalStorageDirectory()+"/maydiary/images/";
	private DBManager dbManager;

	public EditPhotoTextListViewAdapter(Context context, int textViewResourceId, List<PhotoAndTextEntity> objects, DBManager dbManager) {
		super(context, textViewResourceId, objects);
		this.dbManager = dbManager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent binds the row and sets its listeners first; only the delete button's
		// visibility is changed here.
		View row = super.getView(position, convertView, parent);
		// The album keeps at least one photo: saving reads the first row for the cover.
		row.findViewById(R.id.add_photo_text_delete_button).setVisibility(getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
		return row;
	}

	@Override
	protected String imageUrl(PhotoAndTextEntity data) {
		return imageUrlPath+data.getPhotoName();
	}

	@Override
	protected void delete(PhotoAndTextEntity data) {
		// Database rows go first, then the list item; if a database call throws, the row stays in
		// the list.
		dbManager.deleteAlbumPhoto(data.getPhotoId());
		dbManager.deleteResourceByName(data.getPhotoName());
		remove(data);
	}
}
