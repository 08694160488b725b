/*
 * Holds one review of a wall diary as strings, plus a float cellHeight that nothing in this class
 * derives. Only setCreate_time does real work: it turns a timestamp into a relative age label
 * measured against SystemHelper.getServerDate().
 */
package com.melviro.maydiary.view.entity;

import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.SystemHelper;

import java.util.Date;

/**
 * 精选墙评论列表解析entity类
 */
public class DWReviewEntity {
	private String comment_id;
	private String user_id;
	private String dw_diary_id;
	private String context;
	private String floor;
	private String create_time;
	private float cellHeight;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDw_diary_id() {
		return dw_diary_id;
	}

	public void setDw_diary_id(String dw_diary_id) {
		this.dw_diary_id = dw_diary_id;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * Stores a relative age label rather than the timestamp, so when parsing succeeds
	 * getCreate_time never returns the input. A deserializer that writes fields directly, as Gson
	 * does, bypasses this setter and keeps the raw string.
	 */
	public void setCreate_time(String create_time) {
		Date reviewDate = DateFormatHelper.StrToDate(create_time);
		if (reviewDate != null) {
			Date date = SystemHelper.getServerDate();
			long seconds = (date.getTime() - reviewDate.getTime()) / 1000;
			// Integer division truncates. For example, 7500 seconds falls in the hour branch:
			// 7500/3600 = 2, giving "2小时前". Exactly 3600 gives "60分钟前", and exactly 86400 gives
			// "24小时前".
			if (seconds <= 60) {
				this.create_time = "1分钟前";
			} else if (seconds > 60 && seconds <= 3600) {
				int minutes = (int) (seconds / 60);
				this.create_time = minutes + "分钟前";
			} else if (seconds > 3600 && seconds <= 86400) {
				int hours = (int) (seconds / 3600);
				this.create_time = hours + "小时前";
			} else {
				int days = (int) (seconds / 86400);
				this.create_time = days + "天前";
			}
		} else {
			// When StrToDate returns null, the input is kept unchanged, so the field can hold
			// either a label or the original text.
			this.create_time = create_time;
		}
	}

	public float getCellHeight() {
		return cellHeight;
	}

	public void setCellHeight(float cellHeight) {
		this.cellHeight = cellHeight;
	}

}
