/*
 * Shows one diary-wall post passed in the "diarywall" extra and loads its comment list from the
 * server. reviewList is shared by the comment adapter and by showReviewCount, which keeps the
 * count text and the no-comment notice in step with it. Tapping the comment buttons or a comment
 * opens AddReviewActivity with request 102; the returned comment is appended locally without a
 * reload. The author of the post can delete it after a confirm dialog, and RESULT_OK then tells
 * the caller it is gone.
 */
package com.melviro.maydiary.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.DWCommentListViewAdapter;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.utils.JsonUtil;
import com.melviro.maydiary.view.entity.DWReviewEntity;
import com.melviro.maydiary.view.entity.DiaryWallEntity;
import com.melviro.maydiary.view.entity.QueryCommonResultEntity;
import com.melviro.maydiary.view.entity.QueryDWReviewEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 日记墙详情：日记内容、评论列表，发表评论，删除自己的日记
 */
public class DiaryWallDetailActivity extends BaseActivity {
	private DWCommentListViewAdapter commentListViewAdapter;
	/**
	 * The same list object is given to the adapter, so it is refilled in place and never replaced.
	 */
	private List<DWReviewEntity> reviewList = new ArrayList<DWReviewEntity>();
	private DiaryWallEntity diarywall;
	private String userId;
	private TextView reviewText;
	private TextView warningText;

	/**
	 * Index i names the weather stored as newweather(i + 1).png; index 0 is the fallback for any
	 * other value.
	 */
	private static final String[] WEATHER_NAMES = { "晴", "多云", "阴", "雨", "雷雨", "雪", "雾霾" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diarywall_detail);

		// The intent must carry extras holding a serialized DiaryWallEntity under "diarywall".
		diarywall = (DiaryWallEntity) getIntent().getExtras().getSerializable("diarywall");
		userId = SystemHelper.getUserId(this);

		ImageButton gobackButton = (ImageButton) findViewById(R.id.dw_detail_goback_button);
		gobackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 只有自己发表的日记可以删除
		ImageButton moreButton = (ImageButton) findViewById(R.id.dw_detail_more_button);
		// Only the post's author sees the more button; everyone else has it removed.
		if (userId.equals(diarywall.getUser_id())) {
			moreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmDelete();
				}
			});
		} else {
			moreButton.setVisibility(View.GONE);
		}

		// A reply to the post itself: no floor, addressed to the post's author.
		View.OnClickListener reviewListener = new View.OnClickListener() {
			public void onClick(View v) {
				addReview(null, diarywall.getUser_id());
			}
		};
		Button addReviewButton = (Button) findViewById(R.id.dw_detail_add_review_button);
		addReviewButton.setOnClickListener(reviewListener);
		ImageButton reviewButton = (ImageButton) findViewById(R.id.dw_detail_review_button);
		reviewButton.setOnClickListener(reviewListener);
		reviewText = (TextView) findViewById(R.id.dw_detail_review_text);
		// Starts with the count carried in the entity; showReviewCount replaces it with the loaded
		// list's size.
		reviewText.setText(diarywall.getComment_count());

		ImageView letterpaperImage = (ImageView) findViewById(R.id.dw_detail_letterpaper);
		// Wall letter papers use a "dw_" prefix: "paper-2.jpg" becomes dw_paper-2, and drawableId
		// turns that into dw_paper_2.
		letterpaperImage.setBackgroundResource(drawableId("dw_" + diarywall.getLatter_paper().replace(".jpg", "")));
		TextView timeText = (TextView) findViewById(R.id.dw_detail_time_text);
		timeText.setText(diarywall.getCreate_time());
		String weather = diarywall.getWeather();
		ImageView weatherImage = (ImageView) findViewById(R.id.dw_detail_weather_image);
		weatherImage.setImageResource(drawableId(weather));
		TextView weatherText = (TextView) findViewById(R.id.dw_detail_weather_text);
		weatherText.setText(WEATHER_NAMES[0]);
		// Example: "newweather3.png" matches at i = 2 and shows WEATHER_NAMES[2]; an unknown value
		// keeps WEATHER_NAMES[0].
		for (int i = 1; i < WEATHER_NAMES.length; i++) {
			if (("newweather" + (i + 1) + ".png").equals(weather)) {
				weatherText.setText(WEATHER_NAMES[i]);
			}
		}
		ImageView faceImage = (ImageView) findViewById(R.id.dw_detail_face_image);
		faceImage.setImageResource(drawableId(diarywall.getDiary_face()));
		ImageView stickerImage = (ImageView) findViewById(R.id.dw_detail_stiker_image);
		stickerImage.setImageResource(drawableId(diarywall.getSticker()));

		View header = LayoutInflater.from(this).inflate(R.layout.diarywall_detail_header, null);
		TextView contextText = (TextView) header.findViewById(R.id.dw_detail_context);
		contextText.setText(diarywall.getContext());
		warningText = (TextView) header.findViewById(R.id.dw_detail_warning_text);

		ListView listView = (ListView) findViewById(R.id.dw_detail_listview);
		// The header is added as not selectable, so item clicks come only from the comment rows
		// below it.
		listView.addHeaderView(header, null, false);
		commentListViewAdapter = new DWCommentListViewAdapter(this,
				android.R.layout.simple_expandable_list_item_1, reviewList);
		// Set before the list is attached, so the adapter knows both the viewer and the post
		// author when it first draws rows.
		commentListViewAdapter.userId = userId;
		commentListViewAdapter.dwUserId = diarywall.getUser_id();
		listView.setAdapter(commentListViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// 减1的原因是List列表上面本身有一个header
				DWReviewEntity review = reviewList.get(index - 1);
				// Replying to a comment passes its floor and sends the reply to that commenter.
				addReview(review.getFloor(), review.getUser_id());
			}
		});
		getData();
	}

	private int drawableId(String name) {
		if (name == null || name.length() == 0) {
			return 0;
		}
		// A name like "face-3.png" gives the drawable face_3; null or empty gives 0, which shows
		// no image.
		return ImageNameUtil.getDrawableId("com.melviro.maydiary", name.replace("-", "_").replace(".png", ""));
	}

	private void addReview(String floor, String toUserId) {
		Intent intent = new Intent(this, AddReviewActivity.class);
		intent.putExtra("dwDiaryId", diarywall.getDw_diary_id());
		intent.putExtra("toUserId", toUserId);
		intent.putExtra("floor", floor);
		// Request code 102 is matched in onActivityResult to append the new comment.
		startActivityForResult(intent, 102);
	}

	private void showReviewCount() {
		reviewText.setText(String.valueOf(reviewList.size()));
		// The no-comment notice shows only while the list is empty.
		warningText.setVisibility(reviewList.size() > 0 ? View.GONE : View.VISIBLE);
	}

	public void getData() {
		RequestParams reqparams = SystemHelper.getCommonParams(this);
		reqparams.addBodyParameter("dwDiaryId", diarywall.getDw_diary_id());
		HttpUtils http = new HttpUtils();
		// Sends the shared request parameters plus the post id; a result of "0" means success, and
		// any other result shows the server's message.
		http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/c/diarywall/getCommentList31",
				reqparams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						QueryDWReviewEntity result = JsonUtil.json2Object(responseInfo.result,
								QueryDWReviewEntity.class);
						if ("0".equals(result.getResult())) {
							// Records the server's clock from this response before the create
							// times are rewritten below.
							SystemHelper.setServerDate(DateFormatHelper.StrToDate(result.getServerTime()));
							// Gson不经过setter，这里把时间换成"几分钟前"的形式
							for (DWReviewEntity review : result.getCommentList()) {
								review.setCreate_time(review.getCreate_time());
							}
							// Replaces rather than appends, so a repeated load leaves no duplicate
							// rows.
							reviewList.clear();
							reviewList.addAll(result.getCommentList());
							commentListViewAdapter.notifyDataSetChanged();
							showReviewCount();
						} else {
							Toast.makeText(DiaryWallDetailActivity.this, result.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(DiaryWallDetailActivity.this, "服务器异常，评论加载失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除提醒");
		builder.setMessage("您确定要删除这篇日记吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteDiary();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void deleteDiary() {
		// Dismissed in both callbacks, so it never stays on screen after the request ends.
		final ProgressDialog proDialog = ProgressDialog.show(this, "", "删除中...");
		RequestParams reqparams = SystemHelper.getCommonParams(this);
		reqparams.addBodyParameter("dwDiaryId", diarywall.getDw_diary_id());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ConstentCommon.serverAddress() + "/u/diarywall/deleteDwDiary",
				reqparams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						proDialog.dismiss();
						QueryCommonResultEntity result = JsonUtil.json2Object(responseInfo.result,
								QueryCommonResultEntity.class);
						if ("0".equals(result.getResult())) {
							// The caller learns the post is gone; on a non-zero result the screen
							// stays open with the server's message.
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(DiaryWallDetailActivity.this, result.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						proDialog.dismiss();
						Toast.makeText(DiaryWallDetailActivity.this, "服务器异常，删除失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is checked because the new comment's fields come only from its extras.
		if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
			// Builds the comment locally from what AddReviewActivity returned, with the viewer as
			// author, instead of loading the list again.
			DWReviewEntity review = new DWReviewEntity();
			review.setComment_id(data.getStringExtra("reviewId"));
			review.setUser_id(userId);
			review.setDw_diary_id(diarywall.getDw_diary_id());
			review.setContext(data.getStringExtra("context"));
			review.setFloor(data.getStringExtra("floor"));
			review.setCreate_time(data.getStringExtra("createTime"));
			// Appended at the end, after the comments already shown.
			reviewList.add(review);
			commentListViewAdapter.notifyDataSetChanged();
			showReviewCount();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
