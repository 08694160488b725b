/*
 * Shows the images named in the "image_urls" extra one at a time, starting at "image_index". A
 * gesture detector on the pager turns a tap on the right or left half into next or previous, and a
 * mostly horizontal fling into the same moves. showImage bounds-checks the target, updates index
 * and the position indicator, and loads the image with ImageLoader while a loading view is shown.
 * When the "album" extra is present, the "image_detail" text is shown as a caption.
 */
package com.melviro.maydiary.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 图片浏览：一次一张，左右滑动或点击左右半边切换
 */
public class ImagePagerActivity extends BaseActivity {

	private String[] urls;
	private int index;
	private ImageView image;
	private View loading;
	private TextView indicator;
	/**
	 * Only a failure image is set, so nothing replaces the previous picture while the next one
	 * loads.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_error)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);

		urls = getIntent().getStringArrayExtra("image_urls");
		index = getIntent().getIntExtra("image_index", 0);
		indicator = (TextView) findViewById(R.id.indicator);
		// The caption appears only when the caller sets "album"; its text comes from
		// "image_detail".
		if (getIntent().getStringExtra("album") != null) {
			TextView detail = (TextView) findViewById(R.id.image_detail);
			detail.setVisibility(View.VISIBLE);
			detail.setText(getIntent().getStringExtra("image_detail"));
		}

		final ViewGroup pager = (ViewGroup) findViewById(R.id.pager);
		// The page layout is inflated straight into the pager, so the single ImageView is reused
		// for every image.
		View page = LayoutInflater.from(this).inflate(R.layout.image_detail_fragment, pager, true);
		image = (ImageView) page.findViewById(R.id.image);
		loading = page.findViewById(R.id.loading);

		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector receive the rest of the gesture, which
				// tap and fling need.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Example: on a 1080-pixel-wide pager, a tap at x = 700 is past 540 and moves to
				// the next image.
				showImage(e.getX() > pager.getWidth() / 2 ? index + 1 : index - 1);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings are ignored; a negative velocityX means a swipe to the
				// left, which moves forward.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					showImage(velocityX < 0 ? index + 1 : index - 1);
				}
				return true;
			}
		});
		pager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		showImage(index);
	}

	private void showImage(int i) {
		// Out-of-range moves do nothing, so the first and last images act as stops; index is left
		// unchanged.
		if (i < 0 || i >= urls.length) {
			return;
		}
		index = i;
		// The indicator is one-based: index 0 of 5 images is shown with 1 and 5.
		indicator.setText(getString(R.string.viewpager_indicator, index + 1, urls.length));
		ImageLoader.getInstance().displayImage(urls[index], image, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loading.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
