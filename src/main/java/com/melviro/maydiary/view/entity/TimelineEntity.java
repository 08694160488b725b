/*
 * Gathers every value a single timeline row may need, from diary text, media paths and album
 * details to counts and colours, in one mutable bean of forty-one public fields that each also
 * have a plain getter and setter. Nothing links the fields: setting a has* marker does not fill or
 * clear the value it sits next to, and no accessor checks, converts or copies its argument. Ints
 * default to 0 and Strings to null, so code that fills a row must set everything its reader will
 * use. Direct field writes bypass the setters entirely.
 */
package com.melviro.maydiary.view.entity;

/**
 * 标签页实体类
 */
public class TimelineEntity {
	/**
	 * An int, while serId and categoryId are Strings, so comparing these ids needs parsing or
	 * formatting first.
	 */
	public int _id;
	/**
	 * Text rather than a boolean; nothing here restricts it, so compare with equals and allow for
	 * null.
	 */
	public String isData;
	//抬头显示
	public String showTime;
	// 创建日期
	public String createYmd;
	// 日记内容
	public String context;
	// 日记详细日期显示
	public String showMM;
	/**
	 * Kept separate from showMM; both are stored already formatted and nothing here derives one
	 * from the other.
	 */
	public String showDay;
	//场景文字
	public String sceneName;
	//场景图片
	public int sceneImg;
	//日记的条数
	public String sumDiaryInfo1;
	/**
	 * Counts are Strings, so arithmetic on this or sumDiaryInfo1 needs parsing, and
	 * Integer.parseInt throws on null or non-numeric text.
	 */
	public String sumDiaryInfo2;
	//动态条数
	public String sumMomentInfo;
	//信纸
	public int letterPaper;
	//大图路径
	public String imagePath;
	//天气
	public int diaryFace;
	//声音路径
	public String soundPath;
	//声音时长
	public String soundCount;
	//人物信息
	public String friend;
	//地点
	public String addressName;
	//日记存在的哪些
	public String hasDiary;
	/**
	 * Each has* marker is a String set independently of its matching value field, so a marker and
	 * its value can disagree; readers must compare text and handle null.
	 */
	public String hasSound;
	public String hasAlert;
	public String hasDiaryFace;
	public String hasFa;
	public String hasContext;
	public String hasImage;
	public String hasSceneName;
	//日记内容
	public String diaryContext;
	
	//提醒的局部变量
	public int alertTypeInt;
	
	//月
	public int monthImageInt;
	//地点
	public String hasAddress;
	//人物
	public String hasFriend;
	//相册表
	public String categoryId;
	/**
	 * Plain Strings like categoryId above them; none is tied to imagePath or imagePaths, so each
	 * must be set on its own.
	 */
	public String albumName;
	public String albumDetail;
	public String albumPath;
	public String serId;
	//字体颜色
	public int contextColor;
	/**
	 * An int like contextColor; both read 0 until set.
	 */
	public int detailColor;
	/**
	 * A second image field beside imagePath; the two are independent, and setting one leaves the
	 * other unchanged.
	 */
	public String imagePaths;
	//声音LOGO
	public int soundImage;

	/**
	 * Accessors follow no field order; each pair reads or writes only its own field.
	 */
	public int getSoundImage() {
		return soundImage;
	}

	public void setSoundImage(int soundImage) {
		this.soundImage = soundImage;
	}

	public int getContextColor() {
		return contextColor;
	}

	public void setContextColor(int contextColor) {
		this.contextColor = contextColor;
	}

	public int getDetailColor() {
		return detailColor;
	}

	public void setDetailColor(int detailColor) {
		this.detailColor = detailColor;
	}

	public String getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(String imagePaths) {
		this.imagePaths = imagePaths;
	}

	public String getHasFriend() {
		return hasFriend;
	}

	public void setHasFriend(String hasFriend) {
		this.hasFriend = hasFriend;
	}

	public String getHasAddress() {
		return hasAddress;
	}

	public void setHasAddress(String hasAddress) {
		this.hasAddress = hasAddress;
	}

	public int getMonthImageInt() {
		return monthImageInt;
	}

	public void setMonthImageInt(int monthImageInt) {
		this.monthImageInt = monthImageInt;
	}

	public int getAlertTypeInt() {
		return alertTypeInt;
	}

	public void setAlertTypeInt(int alertTypeInt) {
		this.alertTypeInt = alertTypeInt;
	}

	public String getHasSceneName() {
		return hasSceneName;
	}

	public void setHasSceneName(String hasSceneName) {
		this.hasSceneName = hasSceneName;
	}

	public String getHasImage() {
		return hasImage;
	}

	public void setHasImage(String hasImage) {
		this.hasImage = hasImage;
	}

	public String getHasContext() {
		return hasContext;
	}

	public void setHasContext(String hasContext) {
		this.hasContext = hasContext;
	}

	public String getHasFa() {
		return hasFa;
	}

	public void setHasFa(String hasFa) {
		this.hasFa = hasFa;
	}

	public String getHasDiaryFace() {
		return hasDiaryFace;
	}

	public void setHasDiaryFace(String hasDiaryFace) {
		this.hasDiaryFace = hasDiaryFace;
	}

	public String getHasSound() {
		return hasSound;
	}

	public void setHasSound(String hasSound) {
		this.hasSound = hasSound;
	}

	public String getHasAlert() {
		return hasAlert;
	}

	public void setHasAlert(String hasAlert) {
		this.hasAlert = hasAlert;
	}

	public String getHasDiary() {
		return hasDiary;
	}

	public void setHasDiary(String hasDiary) {
		this.hasDiary = hasDiary;
	}

	public String getDiaryContext() {
		return diaryContext;
	}

	public void setDiaryContext(String diaryContext) {
		this.diaryContext = diaryContext;
	}

	public String getCreateYmd() {
		return createYmd;
	}

	public void setCreateYmd(String createYmd) {
		this.createYmd = createYmd;
	}

	/**
	 * set_id and a direct write to _id reach the same slot, so either may have set the value read
	 * here.
	 */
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

	public String getSumMomentInfo() {
		return sumMomentInfo;
	}

	public void setSumMomentInfo(String sumMomentInfo) {
		this.sumMomentInfo = sumMomentInfo;
	}

	public String getSumDiaryInfo1() {
		return sumDiaryInfo1;
	}

	public void setSumDiaryInfo1(String sumDiaryInfo1) {
		this.sumDiaryInfo1 = sumDiaryInfo1;
	}

	public String getSumDiaryInfo2() {
		return sumDiaryInfo2;
	}

	public void setSumDiaryInfo2(String sumDiaryInfo2) {
		this.sumDiaryInfo2 = sumDiaryInfo2;
	}

	public String getShowMM() {
		return showMM;
	}

	public void setShowMM(String showMM) {
		this.showMM = showMM;
	}

	public String getShowDay() {
		return showDay;
	}

	public void setShowDay(String showDay) {
		this.showDay = showDay;
	}

	public int getLetterPaper() {
		return letterPaper;
	}

	public void setLetterPaper(int letterPaper) {
		this.letterPaper = letterPaper;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public int getSceneImg() {
		return sceneImg;
	}

	public void setSceneImg(int sceneImg) {
		this.sceneImg = sceneImg;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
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

	public int getDiaryFace() {
		return diaryFace;
	}

	public void setDiaryFace(int diaryFace) {
		this.diaryFace = diaryFace;
	}

	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public String getSoundCount() {
		return soundCount;
	}

	public void setSoundCount(String soundCount) {
		this.soundCount = soundCount;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumDetail() {
		return albumDetail;
	}

	public void setAlbumDetail(String albumDetail) {
		this.albumDetail = albumDetail;
	}

	public String getAlbumPath() {
		return albumPath;
	}

	public void setAlbumPath(String albumPath) {
		this.albumPath = albumPath;
	}

	/**
	 * Held as a String, so two ids compare by text, not by number: "10" and "010" are unequal.
	 */
	public String getSerId() {
		return serId;
	}

	public void setSerId(String serId) {
		this.serId = serId;
	}
	
	
	
}
