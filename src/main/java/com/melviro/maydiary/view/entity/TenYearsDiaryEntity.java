/*
 * Holds one diary row as a mutable bean of twelve public fields, each also reachable through a
 * getter and setter that neither checks nor converts its value. Every field except _id is a
 * String, so dates, weekdays and paths are stored exactly as given, null included. Because the
 * fields are public, direct writes skip the setters but land in the same place.
 */
package com.melviro.maydiary.view.entity;

/**
 * 10年日记实体类
 */
public class TenYearsDiaryEntity {
	/**
	 * Text rather than a boolean; no allowed values are fixed here, so compare it with equals and
	 * allow for null.
	 */
	public String isData;
	/**
	 * Reads 0 until set_id runs, so an unset id looks the same as an id of 0.
	 */
	public int _id;
	// 心情
	public String context;
	// 天气图片
	public String weatherImage;
	// 天气文字
	public String weatherText;
	// 当前时间
	public String updateTime;
	// 几年
	public String yearText;
	// 周几
	public String weekText;
	// 农历日期
	public String chineseText;
	// 日记大图
	public String imagePath;
	// 声音路径
	public String soundPath;
	// 心情类型
	public String category;

	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getIsData() {
		return isData;
	}

	public void setIsData(String isData) {
		this.isData = isData;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getWeatherImage() {
		return weatherImage;
	}

	public void setWeatherImage(String weatherImage) {
		this.weatherImage = weatherImage;
	}

	public String getWeatherText() {
		return weatherText;
	}

	public void setWeatherText(String weatherText) {
		this.weatherText = weatherText;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getYearText() {
		return yearText;
	}

	public void setYearText(String yearText) {
		this.yearText = yearText;
	}

	public String getWeekText() {
		return weekText;
	}

	public void setWeekText(String weekText) {
		this.weekText = weekText;
	}

	public String getChineseText() {
		return chineseText;
	}

	public void setChineseText(String chineseText) {
		this.chineseText = chineseText;
	}

}
