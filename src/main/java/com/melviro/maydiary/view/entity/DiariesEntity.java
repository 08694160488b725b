/*
 * Mutable holder of twenty-one values, each private behind a getter and setter that store and
 * return it unchanged, with no validation. Nothing is derived between fields: showYM, showWeek,
 * showDay and showTime are not computed from createYm or calendarInt here. Whatever fills the
 * object has to keep them consistent with each other.
 */
package com.melviro.maydiary.view.entity;

public class DiariesEntity {
	private int _id;
	/**
	 * isData and isFirst are Strings, not booleans; until set they are null rather than a false
	 * value.
	 */
	private String isData;
	private String showYM;
	private String sumInfo;
	private String isFirst;
	/**
	 * The int fields (_id, calendarInt, weather, sticker, diaryFace) read 0 until set, so 0 cannot
	 * be told apart from never assigned.
	 */
	private int calendarInt;
	private String createYm;
	private String showWeek;
	private String showDay;
	private String weatherName;
	private String showTime;
	private String tagName;
	private String context;
	/**
	 * weather is numeric here, while DiaryWallEntity keeps weather as a String and the Diary
	 * record read by TenYearsDiaryActivity holds it as an image-name string.
	 */
	private int weather;
	private int sticker;
	private int diaryFace;
	/**
	 * imagePath is stored whole; nothing here splits it into separate paths.
	 */
	private String imagePath;
	private String soundPath;
	private String categoryId;
	private String friend;
	private String addressName;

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

	public String getShowYM() {
		return showYM;
	}

	public void setShowYM(String showYM) {
		this.showYM = showYM;
	}

	public String getSumInfo() {
		return sumInfo;
	}

	public void setSumInfo(String sumInfo) {
		this.sumInfo = sumInfo;
	}

	public String getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}

	public int getCalendarInt() {
		return calendarInt;
	}

	public void setCalendarInt(int calendarInt) {
		this.calendarInt = calendarInt;
	}

	public String getCreateYm() {
		return createYm;
	}

	public void setCreateYm(String createYm) {
		this.createYm = createYm;
	}

	public String getShowWeek() {
		return showWeek;
	}

	public void setShowWeek(String showWeek) {
		this.showWeek = showWeek;
	}

	public String getShowDay() {
		return showDay;
	}

	public void setShowDay(String showDay) {
		this.showDay = showDay;
	}

	public String getWeatherName() {
		return weatherName;
	}

	public void setWeatherName(String weatherName) {
		this.weatherName = weatherName;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public int getWeather() {
		return weather;
	}

	public void setWeather(int weather) {
		this.weather = weather;
	}

	public int getSticker() {
		return sticker;
	}

	public void setSticker(int sticker) {
		this.sticker = sticker;
	}

	public int getDiaryFace() {
		return diaryFace;
	}

	public void setDiaryFace(int diaryFace) {
		this.diaryFace = diaryFace;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

}
