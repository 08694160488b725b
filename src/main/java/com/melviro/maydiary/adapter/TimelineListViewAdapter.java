/*
 * Binds a list of timeline entries to two row layouts. Entries whose data flag is "N" become date
 * header rows showing day, month, counts and an optional diary excerpt; all others become moment
 * rows with a scene, an optional photo, text, friend, address, mood face and voice note. Each row
 * kind caches its child views in its own holder, stored as the view tag under that row's layout
 * id. Tapping a photo opens a pager activity over the entry's comma-separated image list. Tapping
 * a voice note drives one shared MediaPlayer through the playFlag/pauseFlag state that every row
 * shares.
 */
package com.melviro.maydiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melviro.maydiary.R;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.ui.activity.ImagePagerActivity;
import com.melviro.maydiary.view.entity.TimelineEntity;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class TimelineListViewAdapter extends ArrayAdapter<TimelineEntity> {
	/**
	 * Used for every photo load: it sets placeholders for loading, for an empty URI and for
	 * failure, and turns off both memory and disk caching.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_stub) // 照片加载时候的图片
			.showImageForEmptyUri(R.drawable.ic_empty) // 没有图片资源的时候显示的照片
			.showImageOnFail(R.drawable.ic_error) // 照片加载失败的时候显示的照片
			.cacheInMemory(false) // 是否缓存到内存
			.cacheOnDisc(false) // 是否缓存到磁盘
			.build();

	/**
	 * Fades a photo in only the first time its URI is shown; see AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private MediaPlayer mPlayer = null;
	/**
	 * Directory prefix joined to an entry's sound path to form the file path handed to the player.
	 */
	private String audioPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/maydiary/audio/";
	/**
	 * Sound path and icon of the row clicked before the current click. They are used to stop that
	 * row's recording when a different one is tapped; an empty name means nothing has been clicked
	 * yet.
	 */
	private String lastClickSoundName = "";
	private ImageView lastClickSound = null;
	/**
	 * Row of the latest sound click; playNowComplete restores this row's icon.
	 */
	private String nowPlayingSoundName = "";
	private ImageView nowPlayingSound = null;
	/**
	 * Player state shared by all rows: both false is idle, playFlag alone is playing, and both
	 * true is paused. pausePlaySound is only reached with playFlag set, so pauseFlag is never true
	 * on its own.
	 */
	private boolean playFlag = false;
	private boolean pauseFlag = false;
	
	/**
	 * Drawable ids for the play and stop icons, and text colors for main and detail text, all set
	 * from outside. The colors are applied only when a moment row is first inflated, so rows built
	 * before they are set keep the earlier values.
	 */
	public int playSound;
	public int stopSound;
	public int detailColor;
	public int contextColor;
	
	private Context mContext;
	public TimelineListViewAdapter(Context context,
			int textViewResourceId, List<TimelineEntity> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
	}

	/**
	 * Returning false makes the list ask isEnabled for each position, and every position answers
	 * true.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TimelineEntity data = getItem(position);

		// An "N" data flag marks a date header row; any other value is a moment row.
		if (data.getIsData().equals("N")) {
			TagViewHolder tagViewHolder;
			// A recycled view is reused only if it carries a TagViewHolder under this layout's
			// key. A recycled moment row has no such tag, so it is replaced by a fresh inflation.
			if (convertView == null
					|| convertView.getTag(R.layout.timeline_list_item_tag) == null) {
				tagViewHolder = new TagViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.timeline_list_item_tag, null);

				tagViewHolder.dayView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_calendar_day);
				tagViewHolder.monthView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_calendar_month);
				tagViewHolder.sumMomentView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_sum_info_sum_moment);
				tagViewHolder.sumDiaryView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_sum_info_sum_diary);
				tagViewHolder.sumDiary2View = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_sum_diary);
				tagViewHolder.diaryRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.timeline_list_tag_diary);
				tagViewHolder.diaryContextView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_diary_diary_context);
				tagViewHolder.monthImage = (ImageView) convertView
						.findViewById(R.id.timeline_list_tag_calendar_img);
				convertView.setTag(R.layout.timeline_list_item_tag,
						tagViewHolder);
			} else {
				tagViewHolder = (TagViewHolder) convertView
						.getTag(R.layout.timeline_list_item_tag);
			}
			 
			tagViewHolder.dayView.setText(data.getShowDay());
			tagViewHolder.monthView.setText(data.getShowMM());
			tagViewHolder.sumMomentView.setText(data.getSumMomentInfo());
			tagViewHolder.sumDiaryView.setText(data.getSumDiaryInfo1());
			tagViewHolder.monthImage.setBackgroundResource(data.getMonthImageInt());
			// Both diary views are hidden again for entries without a diary, because a recycled
			// header may have shown them.
			if (data.getHasDiary().equals("Y")) {
				tagViewHolder.sumDiary2View.setVisibility(View.VISIBLE);
				tagViewHolder.diaryRelativeLayout.setVisibility(View.VISIBLE);
				tagViewHolder.sumDiary2View.setText(data.getSumDiaryInfo2());
				tagViewHolder.diaryContextView.setText(data.getDiaryContext());
				tagViewHolder.diaryContextView.setBackgroundResource(data.getLetterPaper());
			} else {
				tagViewHolder.sumDiary2View.setVisibility(View.GONE);
				tagViewHolder.diaryRelativeLayout.setVisibility(View.GONE);
			}

		} else {
			DataViewHolder dataViewHolder;
			// Same key check as for headers: a recycled header row lacks a DataViewHolder under
			// this key, so a new moment row is inflated.
			if (convertView == null
					|| convertView.getTag(R.layout.timeline_list_item) == null) {
				dataViewHolder = new DataViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.timeline_list_item, null);

				dataViewHolder.sceneImageView = (ImageView) convertView
						.findViewById(R.id.timeline_list_scene_img);
				dataViewHolder.sceneTextView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_scene_name);
				dataViewHolder.momentRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.timeline_list_data_moment);
				dataViewHolder.momentImageView = (ImageView) convertView
						.findViewById(R.id.timeline_list_data_mommet_img);
				dataViewHolder.momentContextView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_mommet_context);
				dataViewHolder.faLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.timeline_list_data_mommet_fa);
				dataViewHolder.friendtView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_mommet_friend);
				dataViewHolder.addressView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_mommet_address);
				dataViewHolder.diaryFaceImageView = (ImageView) convertView
						.findViewById(R.id.timeline_list_data_mommet_face);
				dataViewHolder.soundRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.timeline_list_data_mommet_sound);
				dataViewHolder.soundImageView = (ImageView) convertView
						.findViewById(R.id.timeline_list_data_mommet_sound_img);
				dataViewHolder.soundTextView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_mommet_sound_context);
				convertView.setTag(R.layout.timeline_list_item,
						dataViewHolder);
				
				// Colors are set once per inflation, not on each bind.
				dataViewHolder.sceneTextView.setTextColor(contextColor);
				dataViewHolder.momentContextView.setTextColor(contextColor);
				dataViewHolder.addressView.setTextColor(detailColor);
				dataViewHolder.friendtView.setTextColor(detailColor);
				dataViewHolder.soundTextView.setTextColor(contextColor);
			} else {
				dataViewHolder = (DataViewHolder) convertView
						.getTag(R.layout.timeline_list_item);
				
			}
			
			dataViewHolder.sceneImageView.setImageResource(data.getSceneImg());
			if (data.getHasSceneName().equals("Y")) {
				dataViewHolder.sceneTextView.setVisibility(View.VISIBLE);
				dataViewHolder.sceneTextView.setText(data.getSceneName());
			} else {
				dataViewHolder.sceneTextView.setVisibility(View.GONE);
			}
			
			// Without an alert, the moment block is hidden and none of the fields below are bound.
			if (data.getHasAlert().equals("Y")) {
				dataViewHolder.momentRelativeLayout.setVisibility(View.VISIBLE);
				dataViewHolder.momentRelativeLayout.setBackgroundResource(data.getAlertTypeInt());
				if (data.getHasImage().equals("Y")) {
					dataViewHolder.momentImageView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(
							data.getImagePath(),
							dataViewHolder.momentImageView, options,
							animateFirstListener);
					// The listener is replaced on every bind, so a recycled view opens the current
					// entry's images, always starting at index 0.
					dataViewHolder.momentImageView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									imageBrower(0, data.getImagePaths());
								}

							});
				} else {
					dataViewHolder.momentImageView.setVisibility(View.GONE);
				}
				
				if (data.getHasContext().equals("Y")) {
					dataViewHolder.momentContextView.setVisibility(View.VISIBLE);
					dataViewHolder.momentContextView.setText(data.getContext());
				} else {
					dataViewHolder.momentContextView.setVisibility(View.GONE);
				}
				
				if (data.getHasFa().equals("Y")) {
					dataViewHolder.faLinearLayout.setVisibility(View.VISIBLE);
					if (data.getHasFriend().equals("Y")) {
						dataViewHolder.friendtView.setVisibility(View.VISIBLE);
						dataViewHolder.friendtView.setText(data.getFriend());
					} else {
						dataViewHolder.friendtView.setVisibility(View.GONE);
					}
					
					if (data.getHasAddress().equals("Y")) {
						dataViewHolder.addressView.setVisibility(View.VISIBLE);
						dataViewHolder.addressView.setText(data.getAddressName());
					} else {
						dataViewHolder.addressView.setVisibility(View.GONE);
					}
				} else {
					dataViewHolder.faLinearLayout.setVisibility(View.GONE);
				}
				
				if (data.getHasDiaryFace().equals("Y")) {
					dataViewHolder.diaryFaceImageView.setVisibility(View.VISIBLE);
					dataViewHolder.diaryFaceImageView.setBackgroundResource(data.getDiaryFace());
				} else {
					dataViewHolder.diaryFaceImageView.setVisibility(View.GONE);
				}
				
				if (data.getHasSound().equals("Y")) {
					dataViewHolder.soundRelativeLayout.setVisibility(View.VISIBLE);
					// The icon is reset to play on every bind.
					dataViewHolder.soundImageView.setImageResource(playSound);
					final DataViewHolder holder = dataViewHolder;
					dataViewHolder.soundImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The action follows from the shared flags. When idle, it starts a new
							// player on this file. When playing, it pauses. When paused, it
							// resumes the existing player.
							nowPlayingSoundName = data.getSoundPath();
							nowPlayingSound = holder.soundImageView;
							
							// 点击了另一条录音时，先结束上一条的播放
							if (!lastClickSoundName.equals("")
									&& !lastClickSoundName
											.equals(nowPlayingSoundName)
									&& (playFlag || pauseFlag)) {
									// playComplete clears both flags, so the check below then
									// starts the newly tapped file from idle.
									playComplete(lastClickSound);
							}
							
							if ((!playFlag && !pauseFlag)) {
								startPlaySound(nowPlayingSound, audioPath
										+ data.getSoundPath());
							} else if (playFlag && !pauseFlag) {
								pausePlaySound(nowPlayingSound);
							} else if (playFlag && pauseFlag) {
								startPlaySound(nowPlayingSound, audioPath
										+ data.getSoundPath());
							}
							
							// These are remembered after the action so the next click can tell
							// whether a different recording was tapped.
							lastClickSound = holder.soundImageView;
							lastClickSoundName = data.getSoundPath();
						}

					});
					
					dataViewHolder.soundTextView.setText(data.getSoundCount());
				} else {
					dataViewHolder.soundRelativeLayout.setVisibility(View.GONE);
				}
				
			} else {
				dataViewHolder.momentRelativeLayout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * On the first successful load of a URI, it fades the image in over 500 ms and records the
	 * URI; later loads of that URI appear without animation. The list is static and synchronized,
	 * so all instances and threads share it, and it grows by one entry per distinct URI.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Child views of one moment row, looked up once when the row is inflated.
	 */
	static class DataViewHolder {
		public ImageView sceneImageView;
		public TextView sceneTextView;
		public RelativeLayout momentRelativeLayout;

		public ImageView momentImageView;
		public TextView momentContextView;
		public LinearLayout faLinearLayout;
		
		public TextView addressView;
		public TextView friendtView;
		public ImageView diaryFaceImageView;
		public RelativeLayout soundRelativeLayout;
		
		public ImageView soundImageView;
		public TextView soundTextView;
	}

	/**
	 * Child views of one date header row, looked up once when the row is inflated.
	 */
	static class TagViewHolder {

		public TextView dayView;
		public TextView monthView;
		public TextView sumMomentView;
		public TextView sumDiaryView;

		public TextView sumDiary2View;
		public RelativeLayout diaryRelativeLayout;
		public TextView diaryContextView;
		public ImageView monthImage;
	}

	/**
	 * Prefixes each comma-separated name with ConstentCommon.IMAGE_SD_URL_PATH, so "a.jpg,b.jpg"
	 * gives two entries that each begin with that prefix. It then opens ImagePagerActivity at the
	 * given index.
	 */
	private void imageBrower(int position, String imagepath) {

		String imageRealPaths[]  = imagepath.split(",");
		
		for (int i=0;i<imageRealPaths.length;i++) {
			imageRealPaths[i] = ConstentCommon.IMAGE_SD_URL_PATH + imageRealPaths[i]; 
		}
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageRealPaths);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * With both flags set, it resumes the paused player. Otherwise it creates a new player, loads
	 * and prepares the file synchronously, and starts it. playFlag is raised before loading, so a
	 * failure has to go through playComplete to clear it.
	 */
	private void startPlaySound(final ImageView soundImg , String audioPath) {
		if (playFlag && pauseFlag) {
			pauseFlag = false;
			soundImg.setImageResource(stopSound);
			mPlayer.start();
		} else {
			playFlag = true;
			soundImg.setImageResource(stopSound);
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(audioPath);
				mPlayer.prepare();
				mPlayer.start();
				// Both the natural end of playback and a playback error return the row to idle and
				// release the player.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						playComplete(soundImg);
					}
				});
				mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						playComplete(soundImg);
						return false;
					}
				});

			} catch (IOException e) {
				// A file that cannot be loaded ends here: the flags are cleared, the icon is
				// restored and the player is released.
				playComplete(soundImg);
			}
		}
	}

	/**
	 * It releases the player rather than stopping it, so any later start creates a new player. The
	 * icon is restored only when a player existed.
	 */
	private void playComplete(ImageView soundImg) {
		playFlag = false;
		pauseFlag = false;
		if (mPlayer != null) {
			soundImg.setImageResource(playSound);
			mPlayer.release();
		}
		mPlayer = null;
	}
	
	/**
	 * Only reached while playing. The player keeps its position, so startPlaySound can resume it.
	 */
	private void pausePlaySound(final ImageView soundImg) {
		pauseFlag = true;
		mPlayer.pause();
		soundImg.setImageResource(playSound);
	}
	
	/**
	 * Same reset as playComplete, but it applies to the row of the latest click and is callable
	 * from outside the adapter.
	 */
	public void playNowComplete() {
		playFlag = false;
		pauseFlag = false;
		if (mPlayer != null) {
			nowPlayingSound.setImageResource(playSound);
			mPlayer.release();
		}
		mPlayer = null;
	}
}
