/*
 * Lists picked photos as rows, each with the image, an editable caption and a delete button. Typed
 * captions are written straight back into the row's entity. Subclasses change where images load
 * from through imageUrl and what deleting does through delete.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.melviro.maydiary.R;
import com.melviro.maydiary.view.entity.PhotoAndTextEntity;

import java.util.List;

@SuppressLint("InflateParams")
public class AddPhotoTextListViewAdapter extends ArrayAdapter<PhotoAndTextEntity> {

	/**
	 * Stub, empty and error drawables are shown while loading or on failure; images are cached
	 * neither in memory nor on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_stub)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory(false)
	.cacheOnDisc(false)
	.build();
	/**
	 * The listener class comes from AlbumGridViewAdapter; each adapter makes its own instance.
	 */
	private ImageLoadingListener animateFirstListener = new AlbumGridViewAdapter.AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public AddPhotoTextListViewAdapter(Context context, int textViewResourceId, List<PhotoAndTextEntity> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PhotoAndTextEntity data = getItem(position);
		final ViewHolder dataViewHolder;

		if(convertView!=null){
			dataViewHolder=(ViewHolder)convertView.getTag();
		}else
		{
			dataViewHolder=new ViewHolder();
			convertView= LayoutInflater.from(getContext()).inflate(R.layout.item_add_photo_text, null);
			dataViewHolder.photoImage = (ImageView)convertView.findViewById(R.id.add_photo_text_image);
			dataViewHolder.deleteButton = (Button)convertView.findViewById(R.id.add_photo_text_delete_button);
			dataViewHolder.contextText = (EditText)convertView.findViewById(R.id.add_photo_text_context);
			// Attached once per inflated row and kept across recycling, so it reads holder.data at
			// edit time instead of a captured item.
			dataViewHolder.contextText.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// Writes to the item the recycled row shows now.
					dataViewHolder.data.setPhotoDetail(s.toString());
				}
			});
			convertView.setTag(dataViewHolder);
		}

		// This must come before setText, because setText fires afterTextChanged. Done after it,
		// the new text would be written into the item the row showed before.
		dataViewHolder.data = data;
		dataViewHolder.contextText.setText(data.getPhotoDetail());
		imageLoader.displayImage(imageUrl(data), dataViewHolder.photoImage,options, animateFirstListener);
		// Replaced on every bind, so the button deletes the item shown now.
		dataViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delete(data);
			}
		});

		return convertView;
	}

	// photoName is the full path of the picked gallery image.
	protected String imageUrl(PhotoAndTextEntity data) {
		return "file://"+data.getPhotoName();
	}

	protected void delete(PhotoAndTextEntity data) {
		// ArrayAdapter.remove drops the item from the backing list and notifies the list view.
		remove(data);
	}

	static class ViewHolder
	{
		public PhotoAndTextEntity data;
		public ImageView photoImage;
		public Button deleteButton;
		public EditText contextText;
	}

}
